/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.client;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkspaceManager {
	List<IComponentHandle> findComponents(IComponentSearchCriteria criteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException;

	List<IAuditableHandle> findOwnersForComponents(List<IComponentHandle> components, IProgressMonitor monitor) throws TeamRepositoryException;

	List<IWorkspaceHandle> findWorkspaces(IWorkspaceSearchCriteria criteria, int maxResults, IProgressMonitor monitor) throws TeamRepositoryException;

	IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException;

	List<IWorkspaceConnection> getWorkspaceConnections(List<IWorkspaceHandle> workspaces, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Throws VersionablePermissionDeniedException when the user may not read the versionable. */
	Object getPermissions(IVersionableHandle versionable, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException;

	IVersionablePermissionsReport[] getPermissions(IVersionableHandle[] versionables, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException;
}
