/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;

/** Where one item of a load goes: its sandbox and its place there. */
public interface ILoadLocation {
	ISandbox getSandbox();

	IWorkspaceConnection getConnection();

	IComponent getComponent();

	/** The item loaded at this place, with everything below it. */
	IVersionableHandle getRootToLoad();

	/** The place on disk. */
	ILocation getLoadPath();
}
