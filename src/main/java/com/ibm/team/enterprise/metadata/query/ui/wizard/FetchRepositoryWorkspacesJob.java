/*
 * Runs in the background to list the repository workspaces owned by the logged-in contributor and
 * to count, for each one, how many of the model's requested files it lacks. The results then go
 * into a table viewer. runProtected fills workspaceArray and toSelect on the job thread.
 * jobFinished then queues a runnable on the display thread that reads those fields, so they must
 * be written before the job ends. The selection is the workspace whose ID equals rwsUUID. If there
 * is no such match, the selection falls back to the single workspace when exactly one exists.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Retrieves and stores or partially populates all the RWS for the logged in user
 */
public class FetchRepositoryWorkspacesJob extends TeamBuildJob {

	private final SparseLoadModel model;
	private final TableViewer viewer;
	private final UUID rwsUUID;
	/**
	 * Both fields are assigned in runProtected and read only by the UI runnable queued from
	 * jobFinished.
	 */
	private RepositoryWorkspaceNode[] workspaceArray;
	/**
	 * Stays null when rwsUUID is null or no owned workspace has that item ID.
	 */
	private RepositoryWorkspaceNode toSelect;

	public FetchRepositoryWorkspacesJob(SparseLoadModel model, TableViewer viewer, UUID rwsUUID) {
		super(Messages.SparseLoadWizard_FetchRWS_Job_Name, true, model.getRepository());
		this.model = model;
		this.viewer = viewer;
		this.rwsUUID = rwsUUID;
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
		IWorkspaceSearchCriteria searchCrit = IWorkspaceSearchCriteria.FACTORY.newInstance();
		ITeamRepository repo = model.getRepository();
		searchCrit.getFilterByOwnerOptional().add(repo.loggedInContributor());
		
		// returns the workspaces owned by the logged in contributor
		List<IWorkspaceHandle> workspaces = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(searchCrit, Integer.MAX_VALUE, monitor);
		// A null search result is treated as zero workspaces, so workspaceArray becomes an empty
		// array rather than staying null.
		int numWorkspaces = workspaces == null ? 0 : workspaces.size();
		Map<UUID, Set<UUID>> toLoad = model.getVersionablesToLoad();
		workspaceArray = new RepositoryWorkspaceNode[numWorkspaces];
		for (int i = 0; i < numWorkspaces; i++) {
			IWorkspaceHandle wsHandle = workspaces.get(i);
			IWorkspaceConnection wsConn = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(wsHandle, monitor);
			// Each workspace opens its own connection and fetches from every component in toLoad,
			// so the cost grows with workspaces times components.
			workspaceArray[i] = new RepositoryWorkspaceNode(wsConn, calculateNumMissing(wsConn, toLoad, repo, monitor));
			// If more than one handle matched, the later one in the list would overwrite the
			// earlier.
			if (rwsUUID != null && wsHandle.getItemId().equals(rwsUUID)) {
				toSelect = workspaceArray[i];
			}
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Sums the missing files over every component in toLoad. For example, with A={f1,f2,f3} and
	 * B={f4}, if A's fetch returns [h, null, h] and B is not in the workspace, the result is 1 + 1
	 * = 2.
	 */
	private static int calculateNumMissing(IWorkspaceConnection wsConn, final Map<UUID, Set<UUID>> toLoad, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		int numMissing = 0;
		Iterator<Entry<UUID, Set<UUID>>> compIt = toLoad.entrySet().iterator();
		while (compIt.hasNext()) {
			Entry<UUID, Set<UUID>> nextComp = compIt.next();
			UUID compUUID = nextComp.getKey();
			Set<UUID> filesInCompToLoad = nextComp.getValue();
			try {
				// Builds a component handle from the UUID alone, with no state, just to look up
				// that component's configuration in this workspace.
				IConfiguration config = wsConn.configuration(
							(IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(compUUID, null)
						);
				List<IFileItemHandle> toFetch = new ArrayList <> (filesInCompToLoad.size());
				for (UUID file : filesInCompToLoad) {
					toFetch.add((IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(file, null));
				}
				// Each null entry in the returned list is counted as a requested file that this
				// configuration does not contain.
				List<IVersionableHandle> handles = config.fetchPartialItems(toFetch, new ArrayList <IVersionableHandle>(), monitor);
				for (IVersionableHandle handle : handles) {
					if (handle == null) {
						numMissing++;
					}
				}
			} catch (ComponentNotInWorkspaceException cniwe) {
				// A component absent from the workspace counts all of its requested files as
				// missing.
				numMissing += filesInCompToLoad.size();
			}
		}
		return numMissing;
	}
	

	/**
	 * Updates the table viewer now the job has finished.
	 */
	@Override
	protected void jobFinished(IStatus status) {
		Display.getDefault().asyncExec(new Runnable () {
			public void run () {
				// The table may already be disposed by the time the queued runnable executes, so
				// the update is skipped in that case.
				if (viewer != null && !viewer.getTable().isDisposed()) {
					// set the workspace input, then also set the selection
					// default set selection to nothing, specific workspace, or only workspace
					viewer.setInput(workspaceArray);
					// A matching rwsUUID takes precedence; otherwise a lone workspace is selected,
					// and with several workspaces nothing is selected.
					if (toSelect != null) {
						viewer.setSelection(new StructuredSelection(toSelect));
					} else if (workspaceArray != null && workspaceArray.length == 1 && workspaceArray[0] != null) {
						viewer.setSelection(new StructuredSelection(workspaceArray[0]));
					}
				}
			}
		});

	}

}
