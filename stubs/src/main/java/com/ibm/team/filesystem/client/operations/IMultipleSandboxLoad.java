/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.ISandbox;

import java.util.Collection;

/** A component of a workspace that would be loaded into more than one sandbox. */
public interface IMultipleSandboxLoad {
	Collection<ISandbox> getSandboxes();

	Collection<ILoadLocation> getLoadLocations();
}
