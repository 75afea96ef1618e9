/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** A location on the local disk. */
public class PathLocation implements ILocation {
	public static final String STORAGE_ID = "com.ibm.team.filesystem.hfs"; //$NON-NLS-1$
	private final IPath path;

	public PathLocation(IPath path) {
		this.path = path;
	}

	public IPath getPath() {
		return path;
	}

	public String getStorageId() {
		return STORAGE_ID;
	}

	public String getName() {
		String name = path.lastSegment();
		return name == null ? "" : name; //$NON-NLS-1$
	}

	public ILocation getCanonicalForm() {
		try {
			return new PathLocation(Path.fromOSString(path.toFile().getCanonicalPath()));
		} catch (IOException e) {
			return new PathLocation(Path.fromOSString(path.toFile().getAbsolutePath()));
		}
	}

	public ILocation append(IRelativeLocation relative) {
		return new PathLocation(path.append(relative.toPath()));
	}

	public ILocation append(String segment) {
		return new PathLocation(path.append(segment));
	}

	public String toOSString() {
		return path.toOSString();
	}

	public String toString() {
		return toOSString();
	}

	public boolean equals(Object other) {
		return other instanceof PathLocation && ((PathLocation) other).path.equals(path);
	}

	public int hashCode() {
		return path.hashCode();
	}
}
