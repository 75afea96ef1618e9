/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

import java.util.Collection;

/**
 * A path of a sandbox that a load cannot simply fill: several load locations want it, or content
 * not loaded from the same item is already there. The path is loaded from the chosen load location;
 * with none chosen it is left as it is.
 */
public interface ICollision {
	/** True when the path already holds content that is not this item's. */
	boolean collidedWithExistingContent();

	/** The load locations that want the path. */
	Collection<ILoadLocation> getLocations();

	/** The path in the sandbox. */
	IShareable getShareable();

	/** Chooses the load location that fills the path, or none (null). */
	void setLoadLocation(ILoadLocation location);
}
