/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;

/** A folder on disk into which files and Eclipse projects are loaded from the repository. */
public interface ISandbox {
	ILocation getRoot();

	/**
	 * The loaded copy of an item of a workspace's component in this sandbox, or null when the item
	 * is not loaded here.
	 */
	IShareable findShareable(IWorkspaceHandle workspace, IComponentHandle component, IVersionableHandle item,
			IProgressMonitor monitor) throws FileSystemException;
}
