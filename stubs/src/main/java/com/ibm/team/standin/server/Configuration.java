/*
 * Part of the in-process stand-in of the SCM server (not the real product): one component as a
 * stream or workspace holds it.
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class Configuration implements IConfiguration {
	private final Workspace workspace;
	private final IComponentHandle component;

	public Configuration(Workspace workspace, IComponentHandle component) {
		this.workspace = workspace;
		this.component = component;
	}

	public ITeamRepository teamRepository() {
		return Server.getDefault().getRepository();
	}

	public IComponentHandle component() {
		return component;
	}

	private Component resolved() throws TeamRepositoryException {
		for (Component c : workspace.getComponents())
			if (c.sameItemId(component))
				return c;
		throw new ComponentNotInWorkspaceException("The component is not in " + workspace.getName()); //$NON-NLS-1$
	}

	private Versionable versionable(IVersionableHandle handle) throws TeamRepositoryException {
		Component c = resolved();
		Item item = Server.getDefault().getItem(handle.getItemId());
		if (!(item instanceof Versionable) || ((Versionable) item).getComponent() != c)
			return null;
		return (Versionable) item;
	}

	public IFolderHandle rootFolderHandle(IProgressMonitor monitor) throws TeamRepositoryException {
		return resolved().getRoot();
	}

	public Map<String, IVersionableHandle> childEntries(IFolderHandle folder, IProgressMonitor monitor) throws TeamRepositoryException {
		Versionable item = versionable(folder);
		if (!(item instanceof Folder))
			throw new TeamRepositoryException("No such folder: " + folder.getItemId()); //$NON-NLS-1$
		return new LinkedHashMap<String, IVersionableHandle>(((Folder) item).getChildren());
	}

	public IVersionableHandle resolvePath(IFolderHandle root, String[] path, IProgressMonitor monitor) throws TeamRepositoryException {
		Versionable current = versionable(root);
		for (String segment : path) {
			if (!(current instanceof Folder))
				return null;
			current = ((Folder) current).getChildren().get(segment);
		}
		return current;
	}

	public IVersionable fetchCompleteItem(IVersionableHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
		Versionable item = versionable(handle);
		if (item == null)
			throw new TeamRepositoryException("Not in this configuration: " + handle.getItemId()); //$NON-NLS-1$
		return item;
	}

	/**
	 * The properties list is never read, so every item comes back whole, whereas the client
	 * library fills in only the named properties; a handle that is not in this configuration adds
	 * a null entry rather than failing.
	 */
	@SuppressWarnings("rawtypes")
	public List fetchPartialItems(List handles, List properties, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IVersionable> result = new ArrayList<IVersionable>();
		for (Object handle : handles)
			result.add(versionable((IVersionableHandle) handle));
		return result;
	}

	public List<IAncestorReport> determineAncestorsInHistory(List<? extends IVersionableHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IAncestorReport> result = new ArrayList<IAncestorReport>();
		for (IVersionableHandle handle : handles) {
			final List<INameItemPair> pairs = new ArrayList<INameItemPair>();
			for (Versionable v = versionable(handle); v != null; v = (Versionable) v.getParent()) {
				final Versionable item = v;
				pairs.add(0, new INameItemPair() {
					public String getName() {
						return item.getName();
					}

					public IVersionableHandle getItem() {
						return item;
					}
				});
			}
			result.add(new IAncestorReport() {
				public List<INameItemPair> getNameItemPairs() {
					return pairs;
				}
			});
		}
		return result;
	}
}
