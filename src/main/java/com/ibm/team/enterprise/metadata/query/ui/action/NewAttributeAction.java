package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.dialog.AttributeContentProvider;
import com.ibm.team.enterprise.metadata.query.ui.wizard.NewAttributeWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class NewAttributeAction extends Action {

	private IWorkbenchWindow workbench;
	private AttributeContentProvider attributeContentProvider;
	private IAttribute attribute;
	private boolean isCancel;

	/**
	 * Action text is empty. With a null attribute the wizard is opened for a new attribute,
	 * otherwise for the given one.
	 */
	public NewAttributeAction(IAttribute attribute, AttributeContentProvider attributeContentProvider) {

		super("");
		this.attribute = attribute;
		this.attributeContentProvider = attributeContentProvider;
		this.isCancel = false;
	}

	public NewAttributeAction(AttributeContentProvider attributeContentProvider) {

		this(null, attributeContentProvider);
	}

	/**
	 * Must be called before run, which takes its shell from this window.
	 */
	public void initWorkbench(IWorkbenchWindow workbench) {

		this.workbench = workbench;
	}

	public void run() {

		NewAttributeWizard wizard;
		if (attribute != null) {
			wizard = new NewAttributeWizard(attribute, attributeContentProvider);
		} else {
			wizard = new NewAttributeWizard(attributeContentProvider);
		}
		WizardDialog dialog = new WizardDialog(workbench.getShell(), wizard);

		int returnCode = dialog.open();
		// WizardDialog.open returns Window.CANCEL, which is 1, on cancel and Window.OK, which is
		// 0, on finish. Any other code counts as not cancelled.
		isCancel = returnCode == 1;

	}

	public boolean isCancel() {

		return isCancel;
	}
}
