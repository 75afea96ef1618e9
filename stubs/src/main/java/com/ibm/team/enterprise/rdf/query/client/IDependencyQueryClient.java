/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.rdf.query.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Logical dependency queries over the scanned source code data of a stream. Each answer is a
 * result feed for SelectResultFeedParser; a stream without scanned data answers an empty feed.
 */
public interface IDependencyQueryClient {
	/** One row for each dependency the file declares: dependencyLogicalName, dependencyFileType, dependencyReferenceType. */
	String executeLogicalDependenciesQuery(UUID streamId, UUID fileItemId, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The files of the stream with the logical name and, unless null, the file type. */
	String executeDependenciesMetadataQuery(UUID streamId, String logicalName, String fileType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** One row with the file's scanned data (logicalName, fileType, ...), or none when it has none. */
	String executeFileDependencyDataQuery(UUID streamId, UUID fileItemId, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The files of the stream that depend on the logical name (of the file type, unless null). */
	String executeImpactsQuery(UUID streamId, String logicalName, String fileType, IProgressMonitor monitor) throws TeamRepositoryException;
}
