/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

/** An item that a load requests at more than one place of a sandbox; it is loaded at the first only. */
public interface ILoadOverlap {
	/** The segments of the further place, relative to the sandbox. */
	String[] getPath();
}
