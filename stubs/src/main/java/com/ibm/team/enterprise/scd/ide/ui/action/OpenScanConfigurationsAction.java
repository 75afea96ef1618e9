/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the Scan Configurations screen of a project area: the view VIEW_ID, whose secondary id is
 * the project area's UUID.
 */
public class OpenScanConfigurationsAction extends Action {
	public static final String VIEW_ID = "com.ibm.team.standin.scanConfigurations"; //$NON-NLS-1$

	private final IProjectAreaHandle projectArea;
	private IWorkbenchPart part;

	public OpenScanConfigurationsAction(IProjectAreaHandle projectArea) {
		super("Open Scan Configurations"); //$NON-NLS-1$
		this.projectArea = projectArea;
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}

	public void run() {
		IWorkbenchPage page = part != null ? part.getSite().getPage() : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			page.showView(VIEW_ID, projectArea.getItemId().getUuidValue(), IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			MessageDialog.openError(page.getWorkbenchWindow().getShell(), getText(), e.getLocalizedMessage());
		}
	}
}
