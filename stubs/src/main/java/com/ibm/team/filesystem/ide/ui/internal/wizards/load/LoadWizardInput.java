/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The input of a load of items of a repository workspace or stream: its components, the items
 * selected, the sandbox and the kind of load. An extra load wizard's pages work on it; doLoad then
 * loads the selected items into the sandbox, each in the folders it has in its component.
 */
public class LoadWizardInput extends LoadOperationInput {
	public static final String LOAD_TYPE_PROPERTY = "com.ibm.team.filesystem.ide.ui.LoadTypeProperty"; //$NON-NLS-1$
	/** The load type of a load made through an extra load wizard. */
	public static final int LOAD_TYPE_EXTRA_WIZARD = 7;

	/** The items selected for the load. */
	public static class SelectedFoldersSet {
		private final Set<NamedSiloedItem> items = new LinkedHashSet<NamedSiloedItem>();

		/** Replaces the selection. */
		public void update(Collection<NamedSiloedItem> selection) {
			items.clear();
			items.addAll(selection);
		}
	}

	private final IWorkspaceConnection connection;
	private final List<IComponentHandle> components;
	private final SelectedFoldersSet selectedFolders = new SelectedFoldersSet();
	private int loadType;

	public LoadWizardInput(IWorkspaceConnection connection, Collection<IComponentHandle> components,
			Set<NamedSiloedItem> initialSelection, IProgressMonitor monitor) throws TeamRepositoryException {
		this.connection = connection;
		this.components = new ArrayList<IComponentHandle>(components);
		if (initialSelection != null)
			selectedFolders.update(initialSelection);
	}

	/** Starts the input over: a plain load into the Eclipse workspace. */
	public void initialize() {
		setLoadType(0);
	}

	public IWorkspaceConnection getWorkspaceConnection() {
		return connection;
	}

	public int getLoadType() {
		return loadType;
	}

	private void setLoadType(int loadType) {
		int old = this.loadType;
		this.loadType = loadType;
		firePropertyChange(LOAD_TYPE_PROPERTY, old, loadType);
	}

	/** Hands the load to an extra load wizard (its id as contributed), or back with null. */
	public void setExtraWizard(IExtraLoadWizard wizard, String id) {
		setLoadType(wizard != null ? LOAD_TYPE_EXTRA_WIZARD : 0);
	}

	public SelectedFoldersSet getSelectedFolders() {
		return selectedFolders;
	}

	/** Drops the selected items that are not in the input's components of the workspace. */
	public void refreshSelectedFolders(IProgressMonitor monitor) throws TeamRepositoryException {
		for (Iterator<NamedSiloedItem> it = selectedFolders.items.iterator(); it.hasNext();)
			if (path(it.next(), monitor).isEmpty())
				it.remove();
	}

	/** The names from the component root down to the item; none when the item is not in the input. */
	private List<String> path(NamedSiloedItem item, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> names = new ArrayList<String>();
		for (IComponentHandle component : components) {
			if (component.getItemId().equals(item.componentId)) {
				IVersionableHandle handle = (IVersionableHandle) item.itemType.createItemHandle(item.itemId, null);
				IConfiguration configuration = connection.configuration(component);
				for (INameItemPair pair : configuration.determineAncestorsInHistory(Collections.singletonList(handle), monitor).get(0).getNameItemPairs())
					names.add(pair.getName());
			}
		}
		return names.isEmpty() ? names : names.subList(1, names.size());
	}

	/** Loads the selected items into the sandbox through the runner, then calls finished. */
	public void doLoad(IOperationRunner runner) {
		runner.enqueue("Load", new Operation() { //$NON-NLS-1$
			public void run(IProgressMonitor monitor, StatusCollector statusCollector) throws OperationFailedException {
				try {
					ILoadOperation load = IOperationFactory.instance.getLoadOperation(new LoadDilemmaHandler());
					ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(getSandboxPath(), false);
					for (NamedSiloedItem item : selectedFolders.items) {
						List<String> path = path(item, monitor);
						if (path.isEmpty())
							continue;
						IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(item.componentId, null);
						load.requestLoad(sandbox, new RelativeLocation(path.subList(0, path.size() - 1).toArray(new String[0])),
								connection, component, Collections.singletonList((IVersionableHandle) item.itemType.createItemHandle(item.itemId, null)));
					}
					load.run(monitor);
					finished();
				} catch (TeamRepositoryException e) {
					throw new OperationFailedException(FileSystemStatusUtil.getStatusFor(e));
				}
			}
		});
	}

	/** Called when the load is done. */
	public void finished() {
	}
}
