package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Lookups for impact analysis and for loading: repositories, shareables, the stream of a
 * workspace, and the columns of the analysis results.
 */
public class ImpactAnalysisUtils {

	/** The binding names of the columns the analysis results are shown with, in order. */
	private static final String[] VIEWER_COLUMNS = { "logicalName", "fileName", "fileType", "filePath", "componentName", "dependencyReferenceType" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * The connected repository with the id, or null.
	 */
	public static ITeamRepository lookupRepository(UUID repositoryId) {
		for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			if (repository.getId().equals(repositoryId)) {
				return repository;
			}
		}
		return null;
	}

	/**
	 * The local file or folder the adaptable stands for, or null.
	 */
	public static IShareable getSharable(IAdaptable adaptable) {
		return adaptable == null ? null : adaptable.getAdapter(IShareable.class);
	}

	/**
	 * The repository the shareable was loaded from: the origin of its share's workspace, or else
	 * the connected repository that knows that workspace. Null when there is none or the
	 * shareable is null or not shared.
	 */
	public static ITeamRepository getTeamRepository(IShareable shareable) throws FileSystemException {
		IShare share = shareable == null ? null : shareable.getShare(null);
		if (share == null) {
			return null;
		}
		IWorkspaceHandle workspace = share.getSharingDescriptor().getConnectionHandle();
		if (workspace.getOrigin() instanceof ITeamRepository) {
			return (ITeamRepository) workspace.getOrigin();
		}
		for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			try {
				SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(workspace, null);
				return repository;
			} catch (TeamRepositoryException e) {
				// not in this repository
			}
		}
		return null;
	}

	/**
	 * The stream itself, or the stream a repository workspace delivers to; null when the
	 * workspace delivers to no stream.
	 */
	public static IWorkspace getWorkspaceStream(IWorkspaceConnection connection, IProgressMonitor monitor) throws TeamRepositoryException {
		if (connection.isStream()) {
			return connection.getResolvedWorkspace();
		}
		IFlowEntry flow = connection.getFlowTable().getCurrentDeliverFlow();
		if (flow == null) {
			return null;
		}
		IWorkspace target = (IWorkspace) connection.teamRepository().itemManager().fetchCompleteItem((IWorkspaceHandle) flow.getFlowNode(), 0, monitor);
		return target.isStream() ? target : null;
	}

	/**
	 * The available attribute columns for the analysis results: logical name, file name, file
	 * type, file path, component name and the reference type of a dependency.
	 */
	public static List<AttributeColumn> getViewerColumns() {
		List<AttributeColumn> available = AttributeProviderFactory.getInstance().getAvailableAttributeColumns();
		List<AttributeColumn> columns = new ArrayList<AttributeColumn>();
		for (String name : VIEWER_COLUMNS) {
			for (AttributeColumn column : available) {
				if (name.equals(column.getAttribute().getName())) {
					columns.add(column);
					break;
				}
			}
		}
		return columns;
	}
}
