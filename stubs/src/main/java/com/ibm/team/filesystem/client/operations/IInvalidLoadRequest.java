/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import org.eclipse.core.runtime.IStatus;

/** A load request that cannot be loaded, with the reason and a status describing it. */
public interface IInvalidLoadRequest {
	enum Reason {
		/** The first segment of the load path is no valid Eclipse project name. */
		InvalidProjectName,
		/** The item is not in the configuration. */
		NonExistantItem,
		/** The sandbox root is not a folder. */
		InvalidSandbox,
		/** The logged-in user may not read the item. */
		PermissionDenied
	}

	ILoadRequest getInvalidRequest();

	Reason getReason();

	IStatus getStatus();
}
