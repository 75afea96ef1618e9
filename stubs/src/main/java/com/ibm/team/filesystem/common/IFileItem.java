/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.IVersionable;

public interface IFileItem extends IVersionable, IFileItemHandle {
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("FileItem", IFileItemHandle.class); //$NON-NLS-1$
}
