/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Site of the parts of one managed form: the form of a page or the shared header form of the
 * editor.
 */
class TeamFormPartSite implements ITeamFormPartSite {

	private final IManagedForm managedForm;

	TeamFormPartSite(IManagedForm managedForm) {
		this.managedForm = managedForm;
	}

	@Override
	public FormToolkit getToolkit() {
		return managedForm.getToolkit();
	}

	@Override
	public Object getAdapter(Class<?> adapter) {
		IEditorPart editor = getEditor();
		return editor != null ? editor.getAdapter(adapter) : null;
	}

	@Override
	public IWorkbenchPage getWorkbenchPage() {
		IEditorPart editor = getEditor();
		if (editor != null && editor.getSite() != null) {
			return editor.getSite().getPage();
		}
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** A page form's container is its page, the header form's container is the editor. */
	private IEditorPart getEditor() {
		Object container = managedForm.getContainer();
		if (container instanceof IFormPage) {
			return ((IFormPage) container).getEditor();
		}
		if (container instanceof IEditorPart) {
			return (IEditorPart) container;
		}
		return null;
	}
}
