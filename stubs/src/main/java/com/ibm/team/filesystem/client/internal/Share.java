/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

/** One item loaded into a sandbox at a path, from a component of a workspace or stream. */
public class Share implements IShare, ISharingDescriptor {
	private final Sandbox sandbox;
	private final IRelativeLocation path;
	private final IWorkspaceConnection connection;
	private final IComponentHandle component;
	private final IVersionableHandle item;

	public Share(Sandbox sandbox, IRelativeLocation path, IWorkspaceConnection connection, IComponentHandle component,
			IVersionableHandle item) {
		this.sandbox = sandbox;
		this.path = path;
		this.connection = connection;
		this.component = component;
		this.item = item;
	}

	public IShareable getShareable() {
		return new Shareable(sandbox, path);
	}

	public ISharingDescriptor getSharingDescriptor() {
		return this;
	}

	public IWorkspaceHandle getConnectionHandle() {
		return connection.getContextHandle();
	}

	public Sandbox getSandbox() {
		return sandbox;
	}

	public IRelativeLocation getPath() {
		return path;
	}

	public IWorkspaceConnection getConnection() {
		return connection;
	}

	public IComponentHandle getComponent() {
		return component;
	}

	public IVersionableHandle getItem() {
		return item;
	}

	/** True when the share holds this item of this workspace's component. */
	public boolean holds(IWorkspaceHandle workspace, IComponentHandle component, IVersionableHandle item) {
		return getConnectionHandle().sameItemId(workspace) && this.component.sameItemId(component)
				&& this.item.sameItemId(item);
	}
}
