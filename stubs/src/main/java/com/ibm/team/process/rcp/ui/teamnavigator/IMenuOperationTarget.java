/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * What the Team Artifacts view asks a selected element (through the adapter manager) for its
 * Delete and Open commands.
 */
public interface IMenuOperationTarget {
	String DELETE = "jazz.delete"; //$NON-NLS-1$
	String OPEN = "jazz.open"; //$NON-NLS-1$

	boolean canDoOperation(String actionId, IStructuredSelection selection);

	void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection);

	String getLabel(String actionId);
}
