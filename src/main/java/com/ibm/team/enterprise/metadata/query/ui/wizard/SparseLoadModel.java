package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds the choices made in the wizard: source workspace, items to load and build definition.
 */
public class SparseLoadModel {

	private final ITeamRepository repo;
	private Map<UUID, Set<UUID>> toLoad;
	private IWorkspaceConnection toLoadFrom;
	private int totalNumberToLoad;
	private IBuildDefinition buildDefinition;
	private boolean toCheck;

	public SparseLoadModel(ITeamRepository repo) {
		this.repo = repo;
		
		this.totalNumberToLoad = 0;		
	}	
	
	/**
	 * Answer the complete map of items to be loaded.
	 * 
	 * @return a copy of the map of ids to the sets of versionable item ids to load.
	 */
	public Map<UUID, Set<UUID>> getVersionablesToLoad() {
		// Copies only the map. The sets inside are the same objects the model holds.
		int size = toLoad==null ? 0 : toLoad.size();
		Map<UUID, Set<UUID>> copy = new HashMap<UUID, Set<UUID>>(size);
		if (size > 0) {
			copy.putAll(toLoad);
		}
		return copy;
	}


	public ITeamRepository getRepository() {
		return this.repo;
	}
	
	public void setWorkspaceToLoadFrom(IWorkspaceConnection wsConn) {
		this.toLoadFrom = wsConn;
	}
	
	/**
	 * The map is kept by reference and the total is summed once. For example, {A:{x,y}, B:{z}}
	 * gives 3, and later changes to the map do not update it.
	 */
	public void setToLoad(Map<UUID, Set<UUID>> toLoad) {		
		this.toLoad = toLoad;
		this.totalNumberToLoad = 0;
		
		for (Iterator<Set<UUID>> it = toLoad.values().iterator(); it.hasNext();) {
			totalNumberToLoad+=it.next().size();
		}
	}
	
	public IWorkspaceConnection getWorkspaceToLoadFrom() {
		return this.toLoadFrom;
	}
	
	public int getTotalNumberToLoad() {return this.totalNumberToLoad;}
	
	/**
	 * @return whether or not to check in to the build definition that was used
	 */
	public boolean isBuildDefinitionChecked() {
	    return this.toCheck;
	}

	/**
	 * @param toCheck whether or not to check in to the build definition that was used
	 */
	public void setBuildDefinitionChecked(final boolean toCheck) {
	    this.toCheck = toCheck;
	}

	/**
	 * @return Returns the buildDefinition.
	 */
	public IBuildDefinition getBuildDefinition() {
		return this.buildDefinition;
	}

	/**
	 * @param buildDefinition The buildDefinition to set.
	 */
	public void setBuildDefinition(final IBuildDefinition buildDefinition) {
		this.buildDefinition = buildDefinition;
	}
	
	
}
