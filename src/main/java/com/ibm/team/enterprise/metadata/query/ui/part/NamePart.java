/*
 * Edits the query's name through a label and a bordered text field in a two-column grid. Each edit
 * checks the text with Util.verifyQueryName, shows or hides an error decoration, and writes the
 * name into the input's metadata query when it differs. setInput enables the field once there is
 * input and copies the stored name into it, except for a new query that still has the default
 * new-query name. The field exists only after createContent, which is why setInput and
 * updateTextEnablement both check for null text.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.internal.metadata.query.common.Util;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;
import com.ibm.team.enterprise.metadata.query.ui.util.AccessibleUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NamePart extends QueryEditorFormPart {
	
	public static final String PART_ID = "com.ibm.team.enterprise.metadata.query.ui.part.name"; //$NON-NLS-1$
	private Text text;
	private ControlDecoration errorDecoration;

	public NamePart() {
	}
	
	public void createContent(Composite parent) {
		
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
		
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		parent.setLayout(layout);
		
		Label label = toolkit.createLabel(parent, Messages.NamePart_NAME_LABEL);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,false));
		
		Composite container = toolkit.createBorder(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false));
		text = toolkit.createText(container, ""); //$NON-NLS-1$
		// Limits typing to 100 characters.
		text.setTextLimit(100);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				verifyName();
				String name = text.getText();
				// The equality test keeps an unchanged name from being written back, as when
				// setInput's setText fires this listener with the stored name.
				if (!getInput().getMetadataQuery().getName().equals(name)) {
					getInput().getMetadataQuery().setName(name);
				}
			}
		});
		AccessibleUtil.setAccessibleName(text, label.getText());
		
		// TODO: get a better graphics for the text border
		text.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		// The field stays disabled until input is set, because the listener dereferences
		// getInput().
		updateTextEnablement();
		
		addDecorations();
	}
	
	private void verifyName() {
		IStatus status = Util.verifyQueryName(text.getText());
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
		} else {
			setErrorMessage(null);
		}
	}

	@Override
	public void setInput(Object input) {
		super.setInput(input);
		updateTextEnablement();
		if (text != null && input instanceof QueryEditorInput) {
			// The condition comes down to: not new, or new with a name different from the default
			// new-query label; a fresh query therefore keeps the field blank.
			if (!((QueryEditorInput)input).isNew() || (((QueryEditorInput)input).isNew() && (!((QueryEditorInput)input).getName().equals(com.ibm.team.enterprise.metadata.query.ui.editor.Messages.QueryEditorInput_NEW_NAME)))) {
				text.setText(((QueryEditorInput)input).getMetadataQuery().getName());
			}
		}
	}
	
	private void updateTextEnablement() {
		if (text != null) {
			text.setEnabled(getInput() != null);
		}
	}
	
	@Override
	public boolean stretchHorizontally() {
		return true;
	}
	
	@Override
	public boolean stretchVertically() {
		return false;
	}

	@Override
	protected void update(WorkingCopyChangeEvent event) {
	}
	
	private void addDecorations() {
		// The decoration is attached to the border container at its left centre, starts hidden and
		// uses the standard error image.
		errorDecoration = new ControlDecoration(text.getParent(), SWT.CENTER | SWT.LEFT);
		errorDecoration.hide();
		errorDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());			
	}
	
	/**
	 * A null message hides the decoration; otherwise the message becomes its hover text and it is
	 * shown.
	 */
	private void setErrorMessage(String message) {
		if (message != null) {
			errorDecoration.setDescriptionText(message);
			errorDecoration.show();
		} else {
			errorDecoration.hide();
		}
	}

}
