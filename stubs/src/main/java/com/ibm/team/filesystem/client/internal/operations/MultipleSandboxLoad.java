/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal.operations;

import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;

import java.util.Collection;

public class MultipleSandboxLoad implements IMultipleSandboxLoad {
	private final Collection<ISandbox> sandboxes;
	private final Collection<ILoadLocation> loadLocations;

	public MultipleSandboxLoad(ConfigurationFacade configuration, Collection<ISandbox> sandboxes,
			Collection<ILoadLocation> loadLocations) {
		this.sandboxes = sandboxes;
		this.loadLocations = loadLocations;
	}

	public Collection<ISandbox> getSandboxes() {
		return sandboxes;
	}

	public Collection<ILoadLocation> getLoadLocations() {
		return loadLocations;
	}
}
