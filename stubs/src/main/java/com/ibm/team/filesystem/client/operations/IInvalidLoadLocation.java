/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;

import java.util.Collection;

/** A load request whose target place cannot be used; the request is not loaded. */
public interface IInvalidLoadLocation {
	ILoadRequest getLoadRequest();

	/** Other sandboxes that hold the request's sandbox or lie inside it. */
	Collection<ISandbox> getSandboxesOverlapped();

	/** Other requests of the load whose target holds this one's or lies inside it. */
	Collection<ILoadRequest> getLoadRequestsOverlapped();

	/** Shares of the sandbox that hold the target or lie inside it. */
	Collection<IShare> getSharesOverlapped();

	/** Where the item is already loaded in the sandbox at another path, or null. */
	IShareable getPresentLoadLocation();
}
