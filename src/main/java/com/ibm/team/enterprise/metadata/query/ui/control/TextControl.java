package com.ibm.team.enterprise.metadata.query.ui.control;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A single line text field that checks its text with an optional validator on every change and
 * shows the validator's message in a decoration beside the field.
 */
public class TextControl {

	/**
	 * How a failed check is shown.
	 */
	public enum Options {
		/**
		 * The text is kept as typed, and a warning decoration shows the validator's message.
		 */
		VERIFY_WARN
	}

	private final Text text;
	private final ControlDecoration decoration;
	private IValidator<Object> validator;

	public TextControl(Composite parent, FormToolkit toolkit, int style) {
		text = toolkit.createText(parent, "", SWT.SINGLE | SWT.BORDER | style); //$NON-NLS-1$
		decoration = new ControlDecoration(text, SWT.TOP | SWT.LEFT);
		decoration.hide();
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void setValidator(IValidator<?> validator, Options options) {
		this.validator = (IValidator<Object>) validator;
		if (options == Options.VERIFY_WARN) {
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage());
		}
		validate();
	}

	/**
	 * Shows the decoration while the validator refuses the text.
	 */
	private void validate() {
		if (validator == null) {
			decoration.hide();
			return;
		}
		IStatus status = validator.validate(text.getText());
		if (status.isOK()) {
			decoration.hide();
		} else {
			decoration.setDescriptionText(status.getMessage());
			decoration.show();
		}
	}

	public String getText() {
		return text.getText();
	}

	/**
	 * Sets the text only when it differs, so no modify event is sent for the same text.
	 */
	public void setText(String value) {
		if (!text.getText().equals(value)) {
			text.setText(value);
		}
	}

	public void addModifyListener(ModifyListener listener) {
		text.addModifyListener(listener);
	}

	public void setFocus() {
		text.setFocus();
	}

	public Control getControl() {
		return text;
	}
}
