/*
 * Part of the in-process stand-in of the SCM server (not the real product): the client's
 * connection to it.
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class TeamRepository implements ITeamRepository, IItemManager {
	private final Server server;
	private final UUID id;
	private final String uri;
	private final String name;
	// Starts as logged in and login only sets this flag, so no credentials are ever checked; a
	// real ITeamRepository is logged out until login authenticates against the server.
	private boolean loggedIn = true;

	TeamRepository(Server server, UUID id, String uri, String name) {
		this.server = server;
		this.id = id;
		this.uri = uri;
		this.name = name;
	}

	public UUID getId() {
		return id;
	}

	public String getRepositoryURI() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public Object getClientLibrary(Class<?> clientLibraryClass) {
		return server.getClientLibrary(clientLibraryClass);
	}

	public IItemManager itemManager() {
		return this;
	}

	public boolean loggedIn() {
		return loggedIn;
	}

	public void login(IProgressMonitor monitor) {
		loggedIn = true;
	}

	public IContributor loggedInContributor() {
		return loggedIn ? server.getUser() : null;
	}

	public IItem fetchCompleteItem(IItemHandle handle, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		Item item = server.getItem(handle.getItemId());
		if (item == null || item.getItemType() != handle.getItemType())
			throw new TeamRepositoryException("Item not found: " + handle.getItemType() + " " + handle.getItemId()); //$NON-NLS-1$ //$NON-NLS-2$
		return item;
	}

	public List fetchCompleteItems(List handles, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		List result = new ArrayList();
		for (Object handle : handles)
			result.add(fetchCompleteItem((IItemHandle) handle, flags, monitor));
		return result;
	}

	// Ignores the property list and returns complete items, whereas the real call fetches only the
	// named properties.
	public List fetchPartialItems(List handles, int flags, Collection<String> properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchCompleteItems(handles, flags, monitor);
	}

	public List getKnownSharedItems(IItemType itemType) {
		List result = new ArrayList();
		for (Item item : server.getItems(Item.class))
			if (item.getItemType() == itemType)
				result.add(item);
		return result;
	}
}
