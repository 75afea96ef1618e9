/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Loads items of repository workspaces or streams into sandboxes. Requests are collected, then
 * evaluated (what goes where, and what cannot), then run: the dilemma handler is asked about
 * overlaps, loads into several sandboxes and collisions, and the files are written and shared.
 */
public interface ILoadOperation {
	/** Nonzero: the Eclipse projects loaded (folders holding a .project file) join the workspace. */
	void setEclipseSpecificLoadOptions(int options);

	/** Loads each item into the folder at the relative path of the sandbox. */
	void requestLoad(ISandbox sandbox, IRelativeLocation relativeLoadPath, IWorkspaceConnection connection,
			IComponentHandle component, Collection<? extends IVersionableHandle> versionables) throws FileSystemException;

	Collection<ILoadRequest> getLoadRequests();

	void evaluateLoadRequests(IProgressMonitor monitor) throws FileSystemException;

	/** After evaluation: the paths that need a choice. */
	Collection<ICollision> getCollisions();

	/** After evaluation: the items that load without a choice. */
	Collection<IShareableToLoad> getNewSharesToLoad();

	/** After evaluation: the requests that cannot be loaded. */
	Collection<IInvalidLoadRequest> getInvalidLoadRequests();

	/** After evaluation: the requests whose place cannot be used. */
	Collection<IInvalidLoadLocation> getInvalidLoadLocations();

	/** Evaluates when not done yet, asks the dilemma handler, and loads. */
	void run(IProgressMonitor monitor) throws FileSystemException;
}
