/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal.load;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

public class LoadRequest implements ILoadRequest {
	private final ISandbox sandbox;
	private final IRelativeLocation relativeLoadPath;
	private final IWorkspaceConnection connection;
	private final IComponentHandle component;
	private IVersionableHandle versionable;

	public LoadRequest(ISandbox sandbox, IRelativeLocation relativeLoadPath, IWorkspaceConnection connection,
			IComponentHandle component, IVersionableHandle versionable) {
		this.sandbox = sandbox;
		this.relativeLoadPath = relativeLoadPath;
		this.connection = connection;
		this.component = component;
		this.versionable = versionable;
	}

	public ISandbox getSandbox() {
		return sandbox;
	}

	public IWorkspaceConnection getConnection() {
		return connection;
	}

	public IComponentHandle getComponent() {
		return component;
	}

	public IVersionableHandle getVersionableToLoad() {
		return versionable;
	}

	/** The evaluation puts the complete item in place of the handle. */
	public void setResolvedVersionable(IVersionable item) {
		versionable = item;
	}

	public IRelativeLocation getRelativeLoadPath() {
		return relativeLoadPath;
	}

	public String getAlternativeName() {
		return null;
	}
}
