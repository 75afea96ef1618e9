/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal.load;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

import java.io.File;

public class LoadLocation implements ILoadLocation {
	private final LoadRequest request;
	private final IComponent component;
	private final IVersionable item;
	private final IRelativeLocation path;

	/** The item of the request, loaded at the path relative to the request's sandbox. */
	public LoadLocation(LoadRequest request, IComponent component, IVersionable item, IRelativeLocation path) {
		this.request = request;
		this.component = component;
		this.item = item;
		this.path = path;
	}

	public ISandbox getSandbox() {
		return request.getSandbox();
	}

	public IWorkspaceConnection getConnection() {
		return request.getConnection();
	}

	public IComponent getComponent() {
		return component;
	}

	public IVersionable getRootToLoad() {
		return item;
	}

	public ILocation getLoadPath() {
		return getSandbox().getRoot().append(path);
	}

	public LoadRequest getRequest() {
		return request;
	}

	/** The place relative to the sandbox root. */
	public IRelativeLocation getPath() {
		return path;
	}

	public File getFile() {
		return ((Sandbox) getSandbox()).getFile(path);
	}

	public String toString() {
		return getLoadPath().toString();
	}
}
