/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.common;

public interface IItemHandle {
	UUID getItemId();

	UUID getStateId();

	/** The repository the handle came from, or null for a handle made with IItemType.createItemHandle. */
	Object getOrigin();

	IItemType getItemType();

	boolean sameItemId(IItemHandle other);
}
