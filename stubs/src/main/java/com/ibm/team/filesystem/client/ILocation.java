/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

/** An absolute place in a storage, such as a sandbox root on disk. */
public interface ILocation {
	/** The storage the location lives in; "com.ibm.team.filesystem.hfs" for the local disk. */
	String getStorageId();

	/** The last segment. */
	String getName();

	/** The same place with links and relative segments resolved, so equal places compare equal. */
	ILocation getCanonicalForm();

	ILocation append(IRelativeLocation relative);

	ILocation append(String segment);

	String toOSString();
}
