/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

public interface ITeamArea extends IProcessArea, ITeamAreaHandle {
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("TeamArea", ITeamAreaHandle.class); //$NON-NLS-1$
}
