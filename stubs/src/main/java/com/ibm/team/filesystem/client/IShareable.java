/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IProgressMonitor;

/** A file or folder in a sandbox, loaded or not. */
public interface IShareable {
	/** The path relative to the sandbox root. */
	IRelativeLocation getLocalPath();

	/** The share this file or folder belongs to, or null when it is not loaded from a repository. */
	IShare getShare(IProgressMonitor monitor) throws FileSystemException;

	/** True when the file or folder is the root of its share. */
	boolean isShare(IProgressMonitor monitor) throws FileSystemException;
}
