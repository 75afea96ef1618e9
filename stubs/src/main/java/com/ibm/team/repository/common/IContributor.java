/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.common;

public interface IContributor extends IAuditable, IContributorHandle {
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("Contributor", IContributorHandle.class); //$NON-NLS-1$

	String getName();

	String getUserId();
}
