/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.client;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/** The contents of one component in a stream or workspace. */
public interface IConfiguration {
	ITeamRepository teamRepository();

	IComponentHandle component();

	IFolderHandle rootFolderHandle(IProgressMonitor monitor) throws TeamRepositoryException;

	Map<String, IVersionableHandle> childEntries(IFolderHandle folder, IProgressMonitor monitor) throws TeamRepositoryException;

	IVersionableHandle resolvePath(IFolderHandle root, String[] path, IProgressMonitor monitor) throws TeamRepositoryException;

	IVersionable fetchCompleteItem(IVersionableHandle handle, IProgressMonitor monitor) throws TeamRepositoryException;

	@SuppressWarnings("rawtypes")
	List fetchPartialItems(List handles, List properties, IProgressMonitor monitor) throws TeamRepositoryException;

	List<IAncestorReport> determineAncestorsInHistory(List<? extends IVersionableHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException;
}
