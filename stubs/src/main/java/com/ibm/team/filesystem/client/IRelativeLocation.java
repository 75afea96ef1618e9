/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IPath;

/** A path relative to a sandbox root or a component root: its name segments. */
public interface IRelativeLocation {
	String[] segments();

	/** The segment at the index, or null when there is none. */
	String segment(int index);

	int segmentCount();

	boolean isEmpty();

	/** The last segment, or the empty string for the empty location. */
	String getName();

	IRelativeLocation removeFirstSegments(int count);

	IRelativeLocation removeLastSegments(int count);

	IRelativeLocation append(String segment);

	IPath toPath();
}
