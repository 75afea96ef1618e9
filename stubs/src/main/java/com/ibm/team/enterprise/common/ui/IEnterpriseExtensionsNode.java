/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IElementCollector;

/**
 * A node that a plug-in contributes to the enterprise extensions subtree of a project area in the
 * Team Artifacts view (extension point com.ibm.team.enterprise.common.ui.nodes).
 */
public interface IEnterpriseExtensionsNode {
	String getId();

	/** The node's path in the subtree, such as SourceCodeData/SharedQueries. */
	String getPath();

	String getLabel();

	Image getIcon();

	boolean hasChildren();

	void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor);

	void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection);

	boolean open(IWorkbenchPartSite site, IStructuredSelection selection);

	IEnterpriseExtensionsNode getParent();

	IProjectAreaHandle getProjectAreaHandle();

	DomainSubtreeRoot getDomainSubtreeRoot();
}
