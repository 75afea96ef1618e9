/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

/** An item that a load places without asking. */
public interface IShareableToLoad {
	ILoadLocation getLoadLocation();
}
