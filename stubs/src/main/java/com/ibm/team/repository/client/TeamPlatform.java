/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.client;

import com.ibm.team.standin.server.Server;

/** The repositories the client knows: the one of the in-process stand-in server. */
public class TeamPlatform {
	public static ITeamRepositoryService getTeamRepositoryService() {
		return new ITeamRepositoryService() {
			public ITeamRepository[] getTeamRepositories() {
				return new ITeamRepository[] { Server.getDefault().getRepository() };
			}
		};
	}
}
