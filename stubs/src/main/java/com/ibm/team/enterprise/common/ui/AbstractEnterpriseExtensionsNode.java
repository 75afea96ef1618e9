/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Base of the contributed nodes. By default a node's children are the nodes registered under its
 * path, and it has no menu entries and no open behaviour of its own.
 */
public abstract class AbstractEnterpriseExtensionsNode extends PlatformObject implements IEnterpriseExtensionsNode {
	private String id;
	private String path;
	private IProjectAreaHandle projectAreaHandle;
	private DomainSubtreeRoot domainSubtreeRoot;
	private IEnterpriseExtensionsNode parent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public IProjectAreaHandle getProjectAreaHandle() {
		return projectAreaHandle;
	}

	public void setProjectAreaHandle(IProjectAreaHandle projectAreaHandle) {
		this.projectAreaHandle = projectAreaHandle;
	}

	public DomainSubtreeRoot getDomainSubtreeRoot() {
		return domainSubtreeRoot;
	}

	public void setDomainSubtreeRoot(DomainSubtreeRoot domainSubtreeRoot) {
		this.domainSubtreeRoot = domainSubtreeRoot;
	}

	public IEnterpriseExtensionsNode getParent() {
		return parent;
	}

	public void setParent(IEnterpriseExtensionsNode parent) {
		this.parent = parent;
	}

	public abstract String getLabel();

	public abstract Image getIcon();

	public boolean hasChildren() {
		return path != null && EnterpriseExtensionsDomainRegistry.getInstance().getChildrenNodes(projectAreaHandle, path, this).hasNext();
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		Iterator<IEnterpriseExtensionsNode> children = EnterpriseExtensionsDomainRegistry.getInstance().getChildrenNodes(projectAreaHandle, path, this);
		while (children.hasNext())
			collector.add(children.next(), monitor);
		collector.done();
	}

	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
	}

	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		return false;
	}

	/** The process operations the node's actions run; the stand-in client allows every one. */
	protected String[] getOperationIds() {
		return new String[0];
	}

	public String toString() {
		return getLabel();
	}
}
