/*
 * Holds a workspace connection and its count of missing dependencies as fixed public fields, read
 * directly by RepositoryWorkspaceLabelProvider.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.scm.client.IWorkspaceConnection;

public class RepositoryWorkspaceNode {
	
	public final IWorkspaceConnection workspace;
	public final int numDependenciesMissing;

	public RepositoryWorkspaceNode(IWorkspaceConnection workspace, int numDependenciesMissing) {
		this.workspace = workspace;
		this.numDependenciesMissing = numDependenciesMissing;
	}

}
