/*
 * Part of the in-process stand-in of the SCM server (not the real product): the SCM client library.
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkspaceManager implements IWorkspaceManager {
	private final Server server;

	WorkspaceManager(Server server) {
		this.server = server;
	}

	private static boolean ownedBy(IAuditableHandle owner, List<IAuditableHandle> owners) {
		if (owners.isEmpty())
			return true;
		for (IAuditableHandle candidate : owners)
			if (candidate != null && candidate.sameItemId(owner))
				return true;
		return false;
	}

	/**
	 * Of the search criteria only the owner filter is applied; name criteria that callers set are
	 * ignored here, unlike in the real manager, which filters by them.
	 */
	public List<IComponentHandle> findComponents(IComponentSearchCriteria criteria, int maxResults, IProgressMonitor monitor) {
		List<IComponentHandle> result = new ArrayList<IComponentHandle>();
		for (Component component : server.getItems(Component.class))
			if (result.size() < maxResults && ownedBy(component.getOwner(), criteria.getFilterByOwnerOptional()))
				result.add(component);
		return result;
	}

	public List<IAuditableHandle> findOwnersForComponents(List<IComponentHandle> components, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IAuditableHandle> result = new ArrayList<IAuditableHandle>();
		for (IComponentHandle handle : components)
			result.add(component(handle).getOwner());
		return result;
	}

	/**
	 * Only the kind and owner filters are applied; name filters in the criteria are ignored here,
	 * unlike in the real search.
	 */
	public List<IWorkspaceHandle> findWorkspaces(IWorkspaceSearchCriteria criteria, int maxResults, IProgressMonitor monitor) {
		List<IWorkspaceHandle> result = new ArrayList<IWorkspaceHandle>();
		for (Workspace workspace : server.getItems(Workspace.class)) {
			boolean kind = criteria.getKind() < 0 || workspace.isStream() == (criteria.getKind() == IWorkspaceSearchCriteria.STREAMS);
			if (kind && result.size() < maxResults && ownedBy(workspace.getOwner(), criteria.getFilterByOwnerOptional()))
				result.add(workspace);
		}
		return result;
	}

	public IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
		Item item = server.getItem(handle.getItemId());
		if (!(item instanceof Workspace))
			throw new TeamRepositoryException("No such stream or workspace: " + handle.getItemId()); //$NON-NLS-1$
		return new WorkspaceConnection((Workspace) item);
	}

	public List<IWorkspaceConnection> getWorkspaceConnections(List<IWorkspaceHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IWorkspaceConnection> result = new ArrayList<IWorkspaceConnection>();
		for (IWorkspaceHandle handle : handles)
			result.add(getWorkspaceConnection(handle, monitor));
		return result;
	}

	public Object getPermissions(IVersionableHandle versionable, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		component(component);
		Item item = server.getItem(versionable.getItemId());
		if (!(item instanceof Versionable))
			throw new TeamRepositoryException("No such file or folder: " + versionable.getItemId()); //$NON-NLS-1$
		if (!((Versionable) item).isReadable())
			throw new VersionablePermissionDeniedException("You may not read " + ((Versionable) item).getName()); //$NON-NLS-1$
		return Boolean.TRUE;
	}

	public IVersionablePermissionsReport[] getPermissions(IVersionableHandle[] versionables, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		component(component);
		final List<UUID> inaccessible = new ArrayList<UUID>();
		for (IVersionableHandle handle : versionables) {
			Item item = server.getItem(handle.getItemId());
			if (item instanceof Versionable && !((Versionable) item).isReadable())
				inaccessible.add(handle.getItemId());
		}
		return new IVersionablePermissionsReport[] { new IVersionablePermissionsReport() {
			public boolean isReportOfInaccessible() {
				return true;
			}

			public List<UUID> getItemsIds() {
				return inaccessible;
			}
		} };
	}

	private Component component(IComponentHandle handle) throws TeamRepositoryException {
		Item item = server.getItem(handle.getItemId());
		if (!(item instanceof Component))
			throw new TeamRepositoryException("No such component: " + handle.getItemId()); //$NON-NLS-1$
		return (Component) item;
	}
}
