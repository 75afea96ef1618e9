/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

public interface IComponent extends IAuditable, IComponentHandle {
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("Component", IComponentHandle.class); //$NON-NLS-1$
	String ITEM_ID_PROPERTY = "itemId"; //$NON-NLS-1$
	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String getName();
}
