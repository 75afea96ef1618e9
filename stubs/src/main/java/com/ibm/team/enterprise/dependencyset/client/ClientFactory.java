/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.dependencyset.client;

import com.ibm.team.repository.client.ITeamRepository;

public class ClientFactory {
	public static IDependencySetClient getDependencySetClient(ITeamRepository repository) {
		return (IDependencySetClient) repository.getClientLibrary(IDependencySetClient.class);
	}
}
