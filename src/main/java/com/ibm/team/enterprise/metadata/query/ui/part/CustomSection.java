/*
 * A composite drawn with a rounded border and holding a title row, an optional status label and a
 * client area. The title row holds the title widget and a flat toolbar. The status label exists
 * only when STYLE_STATUS is passed in. setStatusText keeps one message per key and shows the
 * message of the newest key still present. Hovering over the status icon shows a tooltip built
 * from the selection provider set on the section. The popup menu manager is created on first
 * request and attached to the title.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.common.ui.EESharedImages;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.control.AbstractSelectionProvider;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.TooltipSupport;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

public class CustomSection extends Composite {

	/**
	 * Antialiasing is turned on and off around the border paint only when the platform is not
	 * win32.
	 */
	private static boolean WORK_AROUND_30701 = "win32".equals(SWT.getPlatform()); //$NON-NLS-1$

	/**
	 * Bit flag tested in createControls; the style also never reaches the Composite superclass,
	 * which always gets SWT.NONE.
	 */
	public static final int STYLE_STATUS = 1 << 1;

	/**
	 * Width and height of the corner arcs of the border.
	 */
	private static final int BORDER_RADIUS = 6;

	private CustomSectionTitle sectionTitle;
	private Composite titleComposite;
	private Composite clientComposite;

	private CLabel statusLabel;
	private Label titleLabel;

	private MenuManager menuManager;
	private ToolBarManager toolBarManager;

	private Color borderColor;

	private PaintListener borderPaintListener = new PaintListener() {
		public void paintControl(PaintEvent e) {
			onPaint(e);
		}
	};

	private DisposeListener disposeListener = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			onDispose(e);
		}
	};

    {
        // The instance initializer runs before the constructor body, so a default border colour is
        // in place before the first paint; setBorderColor replaces it.
        borderColor = Activator.getDefault().getMidShadow();
    }

	/**
	 * Message text per key; keyStack orders the keys by when they were first added, and the top
	 * one is displayed.
	 */
	private HashMap<String, String> messageMap = new HashMap<String, String>();
	private Stack<String> keyStack = new Stack<String>();

	private Image fInfoIcon;
	private AbstractSelectionProvider fSelectionProvider;


	public CustomSection(Composite parent, int style) {
		super(parent, SWT.NONE);

		// Children inherit this composite's background by default.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		addPaintListener(borderPaintListener);
		addDisposeListener(disposeListener);

		createControls(style);
	}

	private void createControls(int style) {
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		formLayout.marginWidth = 2;
		setLayout(formLayout);

		titleComposite = new Composite(this, SWT.NONE);
		FormData titleFormData = new FormData();
		titleFormData.left = new FormAttachment(0);
		titleFormData.right = new FormAttachment(100);
		titleFormData.top = new FormAttachment(0);
		titleComposite.setLayoutData(titleFormData);

		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 1, 1).applyTo(titleComposite);

		sectionTitle = new CustomSectionTitle(titleComposite, SWT.NONE);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(sectionTitle);

		toolBarManager = new ToolBarManager(SWT.FLAT);
		ToolBar toolBar = toolBarManager.createControl(titleComposite);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(toolBar);

		// Without the flag statusLabel stays null, which makes setStatusText do nothing and gives
		// the client area a 10 px bottom margin.
		if((style & STYLE_STATUS) != 0) {
			statusLabel = new CLabel(this, SWT.NO_FOCUS);
			fInfoIcon = EESharedImages.getInstance().getImage("IMG_INFO"); //$NON-NLS-1$
			new TooltipSupport(statusLabel, true, false) {
				protected Object mapElement(int x, int y) {
					// The hit test uses the image's own bounds, whose origin is 0,0, so only
					// points within the icon's size from that origin map to the selection
					// provider; every other point gives no tooltip element.
					if(statusLabel != null && !statusLabel.isDisposed() && statusLabel.getImage() != null){
						Rectangle bounds = statusLabel.getImage().getBounds();
						if(bounds.contains(x, y)){
							return fSelectionProvider;
						}
					}
					return null;
				}
	
				protected String getMarkup(Object element, boolean isFocus) {
					if (element == null) {
						return null;
					}
					Object finalElem = doResolve(element);
					if (finalElem == null) {
						return null;
					}
					IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(finalElem);
					if (adapter != null) {
						IDomainAdapter.Info info = new IDomainAdapter.Info();
						// The two flags are set as opposites, telling the adapter whether the
						// tooltip comes from a hover or from focus.
						info.isHoverTooltip = !isFocus;
						info.isFocusTooltip = isFocus;
						return getMarkupInBackground(adapter, finalElem, info, null);
	
					}
					return null;
				}
			}.setPreferredFocusSize(TooltipSupport.PREFERRED_SIZE);
			
			FormData statusFormData = new FormData();
			// Status line spans the width with 10 px insets and sits 7 px above the bottom edge.
			statusFormData.left = new FormAttachment(0, 10);
			statusFormData.right = new FormAttachment(100, -10);
			statusFormData.bottom = new FormAttachment(100, -7);
			statusLabel.setLayoutData(statusFormData);
		}

		clientComposite = new Composite(this, 1);
		clientComposite.setBackground(null);
		FormData clientFormData = new FormData();
		clientFormData.left = new FormAttachment(0, 10);
		clientFormData.right = new FormAttachment(100, -10);
		// The client area sits 10 px below the title, and its bottom is 4 px above the status
		// label when one exists or 10 px above the bottom edge otherwise.
		clientFormData.bottom = statusLabel != null ? new FormAttachment(statusLabel, -4) : new FormAttachment(100, -10);
		clientFormData.top = new FormAttachment(titleComposite, 10);

		clientComposite.setLayoutData(clientFormData);
	}

	public void setBorderColor(Color color){
		// Null is rejected because onPaint sets this colour on the GC.
		Assert.isNotNull(color);
		borderColor = color;
	}

	public void setTitleForegroundColor(Color color) {
		sectionTitle.setForeground(color);
	}

	public void setTitleBackgroundColor(Color color) {
		titleComposite.setBackground(color);
	}

	public void setTitle(String text){
		Assert.isNotNull(text);
		sectionTitle.setText(text);
	}

	public void setTitleToolTip(String toolTipText) {
		sectionTitle.setToolTipText(toolTipText);
	}

	public void setMenuHoverBackgroundColor(Color color) {
		sectionTitle.setMenuTextHoverBackground(color);
	}

	public void setMenuLabel(String label) {
		sectionTitle.setMenuText(label);
	}

	public void setSelectionProvider(AbstractSelectionProvider fSelectionProvider) {
		this.fSelectionProvider = fSelectionProvider;
	}

	/**
	 * If using this method there must be a STYLE_STATUS passed into the constructor.
	 * 
	 * @param key
	 *               The key for which the status text is associated.
	 * @param statusText
	 *               The text to be presented in the status bar. If this is null or an empty string,
	 *               the status text provided with the given key is removed.
	 */
	public void setStatusText(String key, String statusText) {
		if(statusLabel == null) {
			return;
		}

		// Example: setting "count" to "2 values" and then "err" to "x" shows "x"; clearing "err"
		// with "" shows "2 values" again. Updating an existing key changes its text but not its
		// place in the stack.
		if(statusText == null || "".equals(statusText)) { //$NON-NLS-1$
			messageMap.remove(key);
			keyStack.remove(key);
		} else {
			messageMap.put(key, statusText);
			if (!keyStack.contains(key)) {
				keyStack.push(key);
			}
		}

		// With no keys left, both the text and the info icon are cleared.
		if(keyStack.isEmpty()) {
			statusLabel.setText(""); //$NON-NLS-1$
			statusLabel.setImage(null);
		} else {
			statusLabel.setImage(fInfoIcon);
			statusLabel.setText(messageMap.get(keyStack.peek()));
		}
	}

	public IMenuManager getMenuManager() {
		// Created on first call and attached to the title widget as its menu; later calls return
		// the same manager.
		if(menuManager == null){
			menuManager = new MenuManager("#popup"); //$NON-NLS-1$
			Menu menu = menuManager.createContextMenu(sectionTitle);
			sectionTitle.setMenu(menu);
		}
		return menuManager;
	}

	public IToolBarManager getToolBarManager() {
		return toolBarManager;
	}

	public Composite getClientComposite() {
		return clientComposite;
	}

	private void onPaint(PaintEvent e) {
		GC gc = e.gc;
		Color foreground = getForeground();
		try {
			Rectangle clientArea = getClientArea();

			if (!WORK_AROUND_30701) {
				gc.setAntialias(SWT.ON);
			}
			gc.setForeground(borderColor);
			// Width and height minus one keep the one-pixel stroke inside the client area.
			gc.drawRoundRectangle(0, 0, clientArea.width - 1, clientArea.height - 1, BORDER_RADIUS, BORDER_RADIUS);

			// clear pixels at corners
			gc.setForeground(getBackground());
			gc.drawPoint(0, clientArea.height - 1);
			gc.drawPoint(clientArea.width - 1, clientArea.height - 1);
		} finally {
			// The finally block restores antialiasing and the foreground, so the GC state does not
			// carry over to other painting even if drawing throws.
			if(!WORK_AROUND_30701) {
				gc.setAntialias(SWT.OFF);
			}
			gc.setForeground(foreground);
		}
	}

	private void onDispose(DisposeEvent e) {

	}
}
