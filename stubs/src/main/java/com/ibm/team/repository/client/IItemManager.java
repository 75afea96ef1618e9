/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("rawtypes")
public interface IItemManager {
	int DEFAULT = 0;
	int REFRESH = 1;

	IItem fetchCompleteItem(IItemHandle handle, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	List fetchCompleteItems(List handles, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	List fetchPartialItems(List handles, int flags, Collection<String> properties, IProgressMonitor monitor) throws TeamRepositoryException;

	List getKnownSharedItems(IItemType itemType);
}
