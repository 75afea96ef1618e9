/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.scm.common.IWorkspaceHandle;

/** Where a share comes from. */
public interface ISharingDescriptor {
	/** The repository workspace or stream the share was loaded from. */
	IWorkspaceHandle getConnectionHandle();
}
