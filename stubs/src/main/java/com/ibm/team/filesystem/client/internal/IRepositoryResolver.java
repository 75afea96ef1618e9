/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/** Gives the repository with a URI or an id, for operations on shares. */
public interface IRepositoryResolver {
	ITeamRepository getRepoFor(String uri, UUID id) throws TeamRepositoryException;
}
