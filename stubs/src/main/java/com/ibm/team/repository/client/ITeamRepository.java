/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ITeamRepository {
	UUID getId();

	String getRepositoryURI();

	String getName();

	Object getClientLibrary(Class<?> clientLibraryClass);

	IItemManager itemManager();

	boolean loggedIn();

	void login(IProgressMonitor monitor) throws TeamRepositoryException;

	IContributor loggedInContributor();
}
