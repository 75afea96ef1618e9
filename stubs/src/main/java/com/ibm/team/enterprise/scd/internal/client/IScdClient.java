/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/** The repository's source code data service: runs queries. */
public interface IScdClient {

	/**
	 * Runs a query over the scanned data of the repository's streams.
	 * 
	 * @param queryXml the query as RdfXmlConverter2.toRdfXml writes it
	 * @param limit the most rows to return
	 * @return the result feed that SelectResultFeedParser reads
	 */
	String executeScdQuery(String queryXml, int limit, IProgressMonitor monitor) throws TeamRepositoryException;
}
