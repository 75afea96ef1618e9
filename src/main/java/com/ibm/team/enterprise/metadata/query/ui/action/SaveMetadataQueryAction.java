/*
 * Saves one metadata query through a repository's metadata query client. The constructor stores
 * the query and repository, and save asks the repository for that client and hands the query to
 * it, doing nothing when either value is null.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;

/**
 * Save query action.
 */

public class SaveMetadataQueryAction extends Action {

	private IMetadataQuery metadataQuery;
	private ITeamRepository repository;

	public SaveMetadataQueryAction(IMetadataQuery metadataQuery, ITeamRepository repository) {
		this.metadataQuery = metadataQuery;
		this.repository = repository;
	}

	/**
	 * Client failures reach the caller as TeamRepositoryException, since nothing here catches
	 * them.
	 */
	public void save() throws TeamRepositoryException {
		if (metadataQuery != null && repository != null) {
			IMetadataQueryClient client = (IMetadataQueryClient)repository.getClientLibrary(IMetadataQueryClient.class);
			client.saveMetadataQuery(metadataQuery, true, null);
		}
	}

}
