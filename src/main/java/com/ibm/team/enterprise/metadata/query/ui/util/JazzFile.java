package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.enterprise.metadata.query.ui.IRemoteFileDescriptor;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The file of a stream that an analysis is about: its repository, stream, component and file
 * item. It is made from a query result row, from a local file loaded from a repository (whose
 * stream is the one its repository workspace delivers to), from a remote file or from a remote
 * file descriptor.
 */
public class JazzFile {

	private static final String LANGUAGE_DEFINITION_PROPERTY = "team.enterprise.language.definition"; //$NON-NLS-1$

	private final ITeamRepository teamRepository;
	private final String streamId;
	private final String componentId;
	private final String fileItemId;
	private final String filePath;
	private boolean platformKnown = false;
	private Class<?> platform;

	private JazzFile(ITeamRepository teamRepository, String streamId, String componentId, String fileItemId, String filePath) {
		this.teamRepository = teamRepository;
		this.streamId = streamId;
		this.componentId = componentId;
		this.fileItemId = fileItemId;
		this.filePath = filePath;
	}

	/**
	 * From the bindings repositoryId, streamId, componentId, fileItemId and filePath; a missing
	 * binding leaves its part null (a row without repositoryId has no repository).
	 */
	public static JazzFile createJazzFile(SelectResult result, IProgressMonitor monitor) throws TeamRepositoryException {
		String repositoryId = getValue(result, "repositoryId"); //$NON-NLS-1$
		return new JazzFile(repositoryId == null ? null : ImpactAnalysisUtils.lookupRepository(UUID.valueOf(repositoryId)),
				getValue(result, "streamId"), getValue(result, "componentId"), getValue(result, "fileItemId"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				getValue(result, "filePath")); //$NON-NLS-1$
	}

	/**
	 * A local file: its file item is found by its path in the sandbox among the components of the
	 * repository workspace its share was loaded from; its file path is its location on disk.
	 */
	public static JazzFile createJazzFile(IResource resource, IProgressMonitor monitor) throws TeamRepositoryException {
		IShareable shareable = ImpactAnalysisUtils.getSharable(resource);
		IShare share = shareable == null ? null : shareable.getShare(monitor);
		if (share == null)
			throw new TeamRepositoryException(com.ibm.team.enterprise.metadata.query.ui.action.Messages.ImpactAnalysis_ERROR_FILE_NOT_SHARED);
		ITeamRepository repository = ImpactAnalysisUtils.getTeamRepository(shareable);
		if (repository == null)
			throw new TeamRepositoryException(com.ibm.team.enterprise.metadata.query.ui.action.Messages.LoadActionBase_ErrorFindingRepo);
		IWorkspaceConnection workspace = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(
				share.getSharingDescriptor().getConnectionHandle(), monitor);
		String[] path = shareable.getLocalPath().segments();
		for (IComponentHandle component : workspace.getComponents()) {
			IConfiguration configuration = workspace.configuration(component);
			IVersionableHandle item = configuration.resolvePath(configuration.rootFolderHandle(monitor), path, monitor);
			if (item != null)
				return createJazzFile(repository, workspace, component, item,
						resource.getLocation() == null ? null : resource.getLocation().toOSString(), monitor);
		}
		throw new TeamRepositoryException(com.ibm.team.enterprise.metadata.query.ui.action.Messages.ImpactAnalysis_ERROR_FILE_NOT_SHARED);
	}

	/**
	 * A file of the repository as the user browses it in a stream or repository workspace.
	 */
	public static JazzFile createJazzFile(AbstractAdaptableRemoteResource remote, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = remote.getTeamRepository();
		IWorkspaceConnection workspace = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(remote.getContextHandle(), monitor);
		return createJazzFile(repository, workspace, remote.getComponent(), remote.getItemHandle(), null, monitor);
	}

	public static JazzFile createJazzFile(IRemoteFileDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException {
		return new JazzFile(ImpactAnalysisUtils.lookupRepository(descriptor.getRepoUUID()), descriptor.getStreamUUID().getUuidValue(),
				descriptor.getComponentUUID().getUuidValue(), descriptor.getFileUUID().getUuidValue(), null);
	}

	/**
	 * The stream is the workspace's stream (ImpactAnalysisUtils.getWorkspaceStream); null when it
	 * has none.
	 */
	private static JazzFile createJazzFile(ITeamRepository repository, IWorkspaceConnection workspace, IComponentHandle component,
			IVersionableHandle item, String filePath, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspace stream = ImpactAnalysisUtils.getWorkspaceStream(workspace, monitor);
		return new JazzFile(repository, stream == null ? null : stream.getItemId().getUuidValue(), component.getItemId().getUuidValue(),
				item.getItemId().getUuidValue(), filePath);
	}

	private static String getValue(SelectResult result, String name) {
		String value = ViewUtil.getBindingValue(result, name);
		return value == null || value.length() == 0 ? null : value;
	}

	public ITeamRepository getTeamRepository() {
		return teamRepository;
	}

	public String getStreamId() {
		return streamId;
	}

	public String getComponentId() {
		return componentId;
	}

	public String getFileItemId() {
		return fileItemId;
	}

	/**
	 * The location on disk for a local file; the path from the component root for a result row;
	 * null for a remote file.
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * The platform of the file's language definition: IIBMiPlatformObject.class for the midrange
	 * platform, null for the mainframe or when the file has no language definition. Looked up on
	 * the first call.
	 */
	public Class<?> getPlatform() {
		if (!platformKnown) {
			platformKnown = true;
			platform = findPlatform();
		}
		return platform;
	}

	private Class<?> findPlatform() {
		if (teamRepository == null || streamId == null || componentId == null || fileItemId == null)
			return null;
		try {
			IWorkspaceConnection stream = SCMPlatform.getWorkspaceManager(teamRepository).getWorkspaceConnection(
					(IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null), null);
			IConfiguration configuration = stream.configuration((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentId), null));
			IVersionable file = configuration.fetchCompleteItem((IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemId), null), null);
			String languageDefinition = file.getUserProperties().get(LANGUAGE_DEFINITION_PROPERTY);
			if (languageDefinition == null || languageDefinition.length() == 0)
				return null;
			ISystemDefinition definition = ClientFactory.getSystemDefinitionModelClient(teamRepository).findSystemDefinitionComplete(
					languageDefinition, null, ILanguageDefinition.ITEM_TYPE, null);
			return IIBMiLanguageDefinition.ITEM_TYPE.equals(definition.getItemType()) ? IIBMiPlatformObject.class : null;
		} catch (TeamRepositoryException e) {
			return null;
		}
	}
}
