/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import java.util.Collection;

/** Knows the sandboxes and what is loaded in them. */
public interface ISharingManager {
	/** The sandboxes that something has been loaded into. */
	Collection<ISandbox> getRegisteredSandboxes();

	/**
	 * The sandbox rooted at a location. With registeredOnly, null unless something has been loaded
	 * into it; without, a sandbox is made for the location when there is none yet.
	 */
	ISandbox getSandbox(ILocation root, boolean registeredOnly);
}
