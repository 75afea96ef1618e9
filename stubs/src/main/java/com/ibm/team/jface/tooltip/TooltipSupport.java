/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface.tooltip;

import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Hover tool tips for a control. Subclasses map a mouse position to an element (mapElement) and
 * an element to HTML markup (getMarkup); the markup is shown as plain text.
 */
public class TooltipSupport {

	public static final Point PREFERRED_SIZE = new Point(400, 300);

	private Point preferredSize = PREFERRED_SIZE;

	/**
	 * @param hover whether tool tips are shown when the mouse rests over the control
	 * @param focus whether tool tips that take the focus are offered; this stand-in offers none
	 */
	public TooltipSupport(Control control, boolean hover, boolean focus) {
		if (hover) {
			new HoverToolTip(control);
		}
	}

	/** The element under the given point of the control, or null. */
	protected Object mapElement(int x, int y) {
		return null;
	}

	/** The HTML markup describing the element, or null for no tool tip. */
	protected String getMarkup(Object element, boolean isFocus) {
		return null;
	}

	/** The element that is described for a mapped element; by default the element itself. */
	protected Object doResolve(Object element) {
		return element;
	}

	/** The size a tool tip's text is wrapped to. */
	public void setPreferredFocusSize(Point size) {
		preferredSize = size;
	}

	/**
	 * The markup that the domain adapter generates for the element; null if it generates none.
	 */
	@SuppressWarnings("rawtypes")
	protected String getMarkupInBackground(IDomainAdapter adapter, Object element, IDomainAdapter.Info info, IProgressMonitor monitor) {
		StringBuffer body = new StringBuffer();
		adapter.generateContentAsHTML(new HashMap(), body, element, info);
		return body.length() > 0 ? body.toString() : null;
	}

	static String toPlainText(String markup) {
		String text = markup.replaceAll("(?i)<li>", "\n- ")
				.replaceAll("(?i)<br\\s*/?>|</?p>|</?ul>", "\n")
				.replaceAll("<[^>]*>", "")
				.replaceAll("&nbsp;?", " ")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		return text.replaceAll("\n\\s*\n", "\n").trim();
	}

	private class HoverToolTip extends ToolTip {

		private String text;

		HoverToolTip(Control control) {
			super(control, ToolTip.RECREATE, false);
		}

		@Override
		protected boolean shouldCreateToolTip(Event event) {
			text = null;
			if (!super.shouldCreateToolTip(event)) {
				return false;
			}
			Object element = mapElement(event.x, event.y);
			String markup = element != null ? getMarkup(element, false) : null;
			if (markup != null) {
				text = toPlainText(markup);
			}
			return text != null && !text.isEmpty();
		}

		@Override
		protected Composite createToolTipContentArea(Event event, Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(4, 4).applyTo(composite);
			composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			Label label = new Label(composite, SWT.WRAP);
			label.setText(text);
			label.setBackground(composite.getBackground());
			label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			int width = Math.min(label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, preferredSize.x);
			GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).applyTo(label);
			return composite;
		}
	}
}
