/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;

/** A component as one workspace or stream holds it; equal for the same workspace and component. */
public class ConfigurationFacade {
	private final UUID workspaceId;
	private final UUID componentId;

	public ConfigurationFacade(IConnection connection, IComponentHandle component) {
		this.workspaceId = connection.getResolvedWorkspace().getItemId();
		this.componentId = component.getItemId();
	}

	public boolean equals(Object other) {
		return other instanceof ConfigurationFacade && ((ConfigurationFacade) other).workspaceId.equals(workspaceId)
				&& ((ConfigurationFacade) other).componentId.equals(componentId);
	}

	public int hashCode() {
		return workspaceId.hashCode() * 31 + componentId.hashCode();
	}
}
