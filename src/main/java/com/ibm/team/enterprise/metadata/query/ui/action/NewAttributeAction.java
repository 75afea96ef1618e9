/*
 * Opens a NewAttributeWizard, seeded with an existing attribute when one was given. It records
 * whether the user cancelled, so callers can ask isCancel afterwards.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.dialog.AttributeContentProvider;
import com.ibm.team.enterprise.metadata.query.ui.wizard.NewAttributeWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class NewAttributeAction extends Action {

	/**
	 * Set only by initWorkbench, which must be called before run because run takes its shell.
	 */
	private IWorkbenchWindow window;
	private AttributeContentProvider attributeContentProvider;
	private IAttribute attribute;
	/**
	 * Stays false until run sees Window.CANCEL; any other return code also sets it to false.
	 */
	private boolean isCancel;

	public NewAttributeAction(IAttribute attribute, AttributeContentProvider attributeContentProvider) {

		super("");
		this.attribute = attribute;
		this.attributeContentProvider = attributeContentProvider;
		this.isCancel = false;
	}

	/**
	 * Equivalent to passing a null attribute, which makes run use the wizard constructor that
	 * takes only the content provider.
	 */
	public NewAttributeAction(AttributeContentProvider attributeContentProvider) {

		this(null, attributeContentProvider);
	}

	public void initWorkbench(IWorkbenchWindow window) {

		this.window = window;
	}

	public void run() {

		NewAttributeWizard wizard;
		if (attribute != null) {
			wizard = new NewAttributeWizard(attribute, attributeContentProvider);
		} else {
			wizard = new NewAttributeWizard(attributeContentProvider);
		}
		WizardDialog dialog = new WizardDialog(window.getShell(), wizard);

		int returnCode = dialog.open();
		isCancel = returnCode == Window.CANCEL;

	}

	public boolean isCancel() {

		return isCancel;
	}
}
