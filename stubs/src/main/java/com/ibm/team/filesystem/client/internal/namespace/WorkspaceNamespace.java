/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

/** Where remote items are looked up: a component of a repository workspace or stream. */
public class WorkspaceNamespace {
	private final IWorkspaceConnection connection;
	private final IComponentHandle component;

	private WorkspaceNamespace(IWorkspaceConnection connection, IComponentHandle component) {
		this.connection = connection;
		this.component = component;
	}

	public static WorkspaceNamespace create(IWorkspaceConnection connection, IComponentHandle component) {
		return new WorkspaceNamespace(connection, component);
	}
}
