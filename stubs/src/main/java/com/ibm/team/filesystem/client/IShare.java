/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

/** An item loaded into a sandbox: where it is (its shareable) and where it comes from. */
public interface IShare {
	IShareable getShareable();

	ISharingDescriptor getSharingDescriptor();
}
