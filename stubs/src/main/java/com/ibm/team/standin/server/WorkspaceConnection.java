/*
 * Part of the in-process stand-in of the SCM server (not the real product): a connection to a
 * stream or repository workspace.
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkspaceConnection implements IWorkspaceConnection {
	private final Workspace workspace;

	public WorkspaceConnection(Workspace workspace) {
		this.workspace = workspace;
	}

	public ITeamRepository teamRepository() {
		return Server.getDefault().getRepository();
	}

	public String getName() {
		return workspace.getName();
	}

	public String getDescription() {
		return workspace.getDescription();
	}

	public IAuditableHandle getOwner() {
		return workspace.getOwner();
	}

	public boolean isStream() {
		return workspace.isStream();
	}

	public IWorkspaceHandle getContextHandle() {
		return workspace;
	}

	public IFlowTable getFlowTable() {
		return () -> workspace.getFlowTarget() == null ? null : () -> workspace.getFlowTarget();
	}

	public IWorkspace getResolvedWorkspace() {
		return workspace;
	}

	public List<IComponentHandle> getComponents() {
		return new ArrayList<IComponentHandle>(workspace.getComponents());
	}

	public IConfiguration configuration(IComponentHandle component) {
		return new Configuration(workspace, component);
	}

	/**
	 * Empty in this stub, unlike the real connection, which reloads its workspace state from the
	 * server; here every getter reads the shared in-memory Workspace, so changes show at once.
	 */
	public void refresh(IProgressMonitor monitor) {
	}

	public boolean equals(Object other) {
		return other instanceof WorkspaceConnection && ((WorkspaceConnection) other).workspace.equals(workspace);
	}

	public int hashCode() {
		return workspace.hashCode();
	}
}
