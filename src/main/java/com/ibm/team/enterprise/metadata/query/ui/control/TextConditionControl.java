package com.ibm.team.enterprise.metadata.query.ui.control;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Condition control for a text or number value: a text field whose text is the selection. With a
 * converter (set through setConverter) the condition's value is the converted text, and the
 * value is shown converted back to text.
 */
public class TextConditionControl extends AbstractConditionControl {

	private TextControl textControl;
	private IValidator<?> validator;
	private TextControl.Options options;

	public TextConditionControl() {
		super();
	}

	/**
	 * Checks the text as typed; takes effect when the content is created.
	 */
	public void setValidator(IValidator<?> validator, TextControl.Options options) {
		this.validator = validator;
		this.options = options;
		if (textControl != null) {
			textControl.setValidator(validator, options);
		}
	}

	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		textControl = new TextControl(parent, getSite().getToolkit(), style);
		// Room on the left for the validation decoration.
		GridDataFactory.fillDefaults().grab(true, false).indent(8, 0).applyTo(textControl.getControl());
		if (validator != null) {
			textControl.setValidator(validator, options);
		}
		textControl.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				notifySelectionChanged(new StructuredSelection(textControl.getText()));
			}
		});
	}

	/**
	 * Shows the condition's value. It goes through the converting selection provider, which turns
	 * the value into text before setSelection receives it.
	 */
	@Override
	protected void inputChanged(Object input) {
		if (textControl == null || !(input instanceof ConditionControlInput)) {
			return;
		}
		Object value = ((ConditionControlInput) input).getValue();
		getSelectionProvider().setSelection(value != null ? new StructuredSelection(value) : StructuredSelection.EMPTY);
	}

	public void setSelection(ISelection selection) {
		if (textControl == null) {
			return;
		}
		String value = ""; //$NON-NLS-1$
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			if (first != null) {
				value = first.toString();
			}
		}
		textControl.setText(value);
	}

	public void setFocus() {
		textControl.setFocus();
	}

	/**
	 * The text as typed; an empty text means any value.
	 */
	@Override
	public List<String> getSelectDisplayValues() {
		List<String> values = new ArrayList<String>();
		if (textControl != null && textControl.getText().trim().length() > 0) {
			values.add(textControl.getText());
		}
		return values;
	}
}
