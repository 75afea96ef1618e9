/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.collection.client;

import com.ibm.team.repository.client.ITeamRepository;

public class ClientFactory {
	public static IMetadataCollectionClient getMetadataCollectionClient(ITeamRepository repository) {
		return (IMetadataCollectionClient) repository.getClientLibrary(IMetadataCollectionClient.class);
	}
}
