/*
 * Labels stream connections in a selection list and can append the name of the project or team
 * area that owns each stream. When it is built with a process area, the constructor fetches every
 * known project and team area from that area's repository in a background job and waits for the
 * job to finish. It then fills two maps: item UUID to area name, and project-area UUID to its
 * team-area UUIDs. getText reads these maps together with a show-area flag that the selection
 * dialog switches. The dialog also reads the team-area map to filter streams.
 */
package com.ibm.team.enterprise.metadata.query.ui.dialog;

import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;

public class StreamLabelProvider extends LabelProvider {

	private boolean fShowProcessArea = true;
	private boolean fShowDescription = true;
	/**
	 * Keys are the UUID strings of every fetched project and team area. The map stays null when no
	 * process area was given.
	 */
	private Map<String, String> fUUIDToProcessAreaNames = null;
	private IProcessAreaHandle fProcessArea = null;
	/**
	 * Only project areas become keys, and each value holds the UUID strings of that project area's
	 * team areas.
	 */
	private Map<String, Set<String>> fPAToTeamAreasMap = null;
	
	public StreamLabelProvider(){
		this(null);
	}


	/**
	 * A null area leaves both maps null, so getText never appends an owner name.
	 */
	public StreamLabelProvider(IProcessAreaHandle processArea) {
		fProcessArea = processArea;
		if (processArea != null) {
			try {
				// The cast assumes the handle's origin is a repository, and a fetch failure is
				// only printed.
				retrieveProcessAreaNames(getProcessAreas((ITeamRepository) fProcessArea.getOrigin()));			
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public String getText(Object element) {
		String text;
		if (element instanceof IWorkspaceConnection) {
			if (fShowDescription) {
				text = Utils.getStreamDisplayName((IWorkspaceConnection)element);
			} else {
				text = ((IWorkspaceConnection)element).getName();
			}
			// Even with area names hidden, a stream whose owner is not a project-area key, such as
			// a team area, still gets its owner name. Only streams owned directly by a known
			// project area lose the suffix.
			boolean showTeamArea = fShowProcessArea;
			if (!fShowProcessArea) {
				IProcessAreaHandle pa = (IProcessAreaHandle)((IWorkspaceConnection)element).getOwner();
				if (pa != null && fPAToTeamAreasMap != null) {
					if (!fPAToTeamAreasMap.containsKey(pa.getItemId().getUuidValue())) {
						showTeamArea = true;
					}					
				}
			}
			// For example, a stream "Dev" owned by team area "Payments" is bound into the message
			// with "Dev" and "Payments". An owner that is missing from the name map leaves the
			// text unchanged.
			if (showTeamArea && fProcessArea != null && fUUIDToProcessAreaNames != null) {
				try {
					IProcessAreaHandle pa = (IProcessAreaHandle)((IWorkspaceConnection)element).getOwner();
					if (pa != null && fUUIDToProcessAreaNames.containsKey(pa.getItemId().getUuidValue())) {
						text = NLS.bind(Messages.StreamLabelProvider_STREAM_WITH_PROJECT_AREA, text, fUUIDToProcessAreaNames.get(pa.getItemId().getUuidValue()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the label falls back to the superclass text for the element.
					return super.getText(element);
				}
			}
		} else {
			text = super.getText(element);
		}
		return text;
	}

	public void setShowProjectArea(boolean showProjectArea) {
		fShowProcessArea = showProjectArea;
	}

	public void setShowDescription(boolean showDescription) {
		fShowDescription = showDescription;
	}

	/**
	 * The caller blocks on join until the job has added both lists. Fetch errors inside the job
	 * are printed and the job still reports OK, so the returned list can be empty. An interrupt
	 * returns whatever was collected.
	 */
	private List<IProcessArea> getProcessAreas(final ITeamRepository repository) throws TeamRepositoryException {
		final List<IProcessArea> processAreas = new ArrayList<IProcessArea>();
		
		Job fetchProcessAreasJob = new Job(Messages.StreamSelectionDialog_JOB_FETCH_PROCESS_AREAS) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (repository != null) {
						List<IProcessArea> projectAreaList = repository.itemManager().fetchCompleteItems(repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE), 2, new NullProgressMonitor());
						List<IProcessArea> teamAreaList = repository.itemManager().fetchCompleteItems(repository.itemManager().getKnownSharedItems(ITeamArea.ITEM_TYPE), 2, new NullProgressMonitor());

						// Project areas come first in the list, followed by team areas.
						processAreas.addAll(projectAreaList); 
						processAreas.addAll(teamAreaList);
					}
				} catch (TeamRepositoryException e) {
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}
		};
		fetchProcessAreasJob.schedule();
		try {
			fetchProcessAreasJob.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return processAreas;
	}

	/**
	 * Both maps are rebuilt from scratch. Null entries are skipped, and a null list gives empty
	 * maps.
	 */
	private void retrieveProcessAreaNames(List<IProcessArea> processAreas) {
		fUUIDToProcessAreaNames = new HashMap<String, String>();
		fPAToTeamAreasMap = new HashMap<String, Set<String>>();

		if (processAreas != null) {
			for (IProcessArea pa : processAreas) {
				if (pa != null) {
					fUUIDToProcessAreaNames.put(pa.getItemId().getUuidValue(), pa.getName());
					if (pa instanceof IProjectArea) {
						List<ITeamAreaHandle> teams = ((IProjectArea) pa).getTeamAreas();
						Set<String> teamAreaIds = new HashSet<String>();
						for (ITeamAreaHandle team: teams) {
							teamAreaIds.add(team.getItemId().getUuidValue());
						}
						fPAToTeamAreasMap.put(pa.getItemId().getUuidValue(), teamAreaIds);
					}
				} 
			}
		} 
	}
	
	/**
	 * Returns the live map, which is null when the provider was built without an area.
	 */
	public Map<String, Set<String>> getPAToTeamAreasMap() {
		return fPAToTeamAreasMap;
	}
}
