/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/** A request to load one item into the folder at a relative path of a sandbox. */
public interface ILoadRequest {
	ISandbox getSandbox();

	IWorkspaceConnection getConnection();

	IComponentHandle getComponent();

	/** The item; after evaluation the complete item when it was found. */
	IVersionableHandle getVersionableToLoad();

	/** The folder, relative to the sandbox root, that receives the item. */
	IRelativeLocation getRelativeLoadPath();

	/** The name to load the item under instead of its own, or null. */
	String getAlternativeName();
}
