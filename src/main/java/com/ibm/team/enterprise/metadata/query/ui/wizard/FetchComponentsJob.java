/*
 * Fetches a repository workspace's components in a background job and turns each one into a
 * top-level SparseLoadNode for a content provider. runProtected stores the nodes in
 * fetchedComponents, and jobFinished passes that field to the provider together with the
 * connection.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FetchComponentsJob extends TeamBuildJob {

	private final IWorkspaceConnection wsConn;
	private final SparseLoadFilesContentProvider toUpdate;
	private SparseLoadNode[] fetchedComponents;

	public FetchComponentsJob(IWorkspaceConnection wsConn,
			SparseLoadFilesContentProvider toUpdate) {
		super(Messages.SparseLoadWizard_FetchComponentsJobName, true, wsConn.teamRepository());
		this.wsConn = wsConn;
		this.toUpdate = toUpdate;
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
		fetchedComponents = computeChildren(wsConn, monitor);
		return Status.OK_STATUS;
	}
	
	public static SparseLoadNode[] computeChildren(IWorkspaceConnection wsConn, IProgressMonitor monitor) throws TeamRepositoryException {
			// Fetches only the name property of each component, since that is all the nodes need
			// besides the configuration.
			List<IComponent> comps = wsConn.teamRepository().itemManager()
				.fetchPartialItems(wsConn.getComponents(), 1,
						Collections.singletonList(IComponent.NAME_PROPERTY), monitor);
			// A null result counts as no components and gives an empty array.
			int numComps = comps == null ? 0 : comps.size();
			SparseLoadNode[] kids = new SparseLoadNode[numComps];
			for (int i = 0; i < numComps; i++) {
				IComponent thisComp = comps.get(i);
				IConfiguration config = wsConn.configuration(thisComp);
				// Each node gets the component's name, its root folder handle and its
				// configuration, with the flag set to true for every component node.
				kids[i] = new SparseLoadNode(thisComp.getName(),
						config.rootFolderHandle(monitor), config, true, wsConn);
			}
			return kids;
	}

	@Override
	protected void jobFinished(IStatus status) {
		toUpdate.updateChildren(wsConn, fetchedComponents);
	}

}
