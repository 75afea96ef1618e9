/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

import java.util.List;

public interface IProjectArea extends IProcessArea, IProjectAreaHandle {
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("ProjectArea", IProjectAreaHandle.class); //$NON-NLS-1$

	@SuppressWarnings("rawtypes")
	List getTeamAreas();
}
