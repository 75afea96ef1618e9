/*
 * Opens the query editor on a new QueryEditorInput for the current project area, either as an
 * object contribution or as a plain action.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class NewMetadataQueryAction extends Action implements IObjectActionDelegate {


	private IWorkbenchPart part;
	/**
	 * Null from the no-argument constructor until a selection supplies a project area handle. It
	 * keeps its last value when a later selection holds something else.
	 */
	private IProjectAreaHandle projectArea;
	
	
	public NewMetadataQueryAction() {
		
		this(null);
	}
	
	public NewMetadataQueryAction(IProjectAreaHandle projectArea) {
		
		setText(Messages.NewMetadataQueryAction_LABEL);
		this.projectArea =  projectArea;
	}
	

	@Override
	public void setActivePart(IAction action, IWorkbenchPart part) {

		this.part = part;
	}
	

	/**
	 * Plain-action entry point; it passes null, and the result is the same because the IAction is
	 * never read.
	 */
	@Override
	public void run() {
		
		run(null);
	}

	@Override
	public void run(IAction action) {
	
		IWorkbenchPage page = null;
		// Without an active part, for example when the class is used as a plain action, the
		// workbench's active page is used instead.
		if (part != null) {
			page = part.getSite().getPage();
		}
		else {
			page = FoundationUIUtils.getActivePage();
		}
		try {
			
			QueryEditorInput input = new QueryEditorInput(projectArea);
			page.openEditor(input, "com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor"); //$NON-NLS-1$
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
		IStructuredSelection sselection = (IStructuredSelection) selection;
		if (!sselection.isEmpty()) {
			Object obj = sselection.getFirstElement();
			if (obj instanceof IProjectAreaHandle) {
				this.projectArea = (IProjectAreaHandle) obj;
			}
		}		
	}
}
