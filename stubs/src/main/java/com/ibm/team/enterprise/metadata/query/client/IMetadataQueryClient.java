/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.client;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The repository's service for the saved queries of each project area (keyed by name) and the
 * custom attributes of the repository. Queries handed out are new working copies; monitors may be
 * null.
 */
public interface IMetadataQueryClient {

	/** The names of the saved queries of the project area, sorted. */
	List<String> getQueryNames(IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/** A working copy of the saved query; fails when there is none of that name. */
	IMetadataQuery getMetadataQuery(IProjectAreaHandle projectArea, String name, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Saves the query under its name in its project area. Fails for an invalid name, or when a
	 * query of that name exists and overwrite is false.
	 */
	void saveMetadataQuery(IMetadataQuery query, boolean overwrite, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Replaces the saved query oldName with the query, which may have a new (unused) name. */
	void modifyMetadataQuery(IMetadataQuery query, String oldName, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves a copy of the query under a new (unused) name and returns a working copy of it. */
	IMetadataQuery saveCopy(IMetadataQuery query, String newName, IProgressMonitor monitor) throws TeamRepositoryException;

	/** A working copy of the saved query sourceName, renamed to newName and not saved. */
	IMetadataQuery duplicateMetadataQuery(IProjectAreaHandle projectArea, String sourceName, String newName, IProgressMonitor monitor)
			throws TeamRepositoryException;

	void renameMetadataQuery(IProjectAreaHandle projectArea, String oldName, String newName, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Deletes the named queries; fails, after deleting the others, when one does not exist. */
	void deleteMetadataQueries(IProjectAreaHandle projectArea, String[] names, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The most result rows a query run returns. */
	int getMaxReturnedResults() throws TeamRepositoryException;

	/** The custom attributes defined in the repository. */
	List<IAttribute> getCustomAttributes(ITeamRepository repository) throws TeamRepositoryException;

	/**
	 * Saves a new custom attribute, which gets a new id. Fails when one with the same namespace and
	 * name exists and overwrite is false; with overwrite it replaces that one.
	 */
	void saveCustomAttribute(IAttribute attribute, boolean overwrite, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Replaces the custom attribute of the id with the attribute, keeping the id. */
	void modifyCustomAttribute(IAttribute attribute, String attributeId, IProgressMonitor monitor) throws TeamRepositoryException;

	void deleteCustomAttribute(String attributeId, IProgressMonitor monitor) throws TeamRepositoryException;

	void deleteCustomAttributes(String[] attributeIds, IProgressMonitor monitor) throws TeamRepositoryException;
}
