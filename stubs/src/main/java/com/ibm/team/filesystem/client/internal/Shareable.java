/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;

import org.eclipse.core.runtime.IProgressMonitor;

/** A path in a sandbox. Only loaded files are shares, so a path belongs to the share rooted at it. */
public class Shareable implements IShareable {
	private final Sandbox sandbox;
	private final IRelativeLocation path;

	public Shareable(Sandbox sandbox, IRelativeLocation path) {
		this.sandbox = sandbox;
		this.path = path;
	}

	public Sandbox getSandbox() {
		return sandbox;
	}

	public IRelativeLocation getLocalPath() {
		return path;
	}

	public IShare getShare(IProgressMonitor monitor) {
		return sandbox.getShare(path);
	}

	public boolean isShare(IProgressMonitor monitor) {
		return sandbox.getShare(path) != null;
	}

	public String toString() {
		return path.toString();
	}

	public boolean equals(Object other) {
		return other instanceof Shareable && ((Shareable) other).sandbox == sandbox && ((Shareable) other).path.equals(path);
	}

	public int hashCode() {
		return path.hashCode();
	}
}
