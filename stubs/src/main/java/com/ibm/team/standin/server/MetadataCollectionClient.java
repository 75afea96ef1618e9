/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The scanned data of files, the streams set for scanning, and resets. A reset runs at once;
 * its status is COMPLETE followed by a message for each stream it could not treat.
 */
public class MetadataCollectionClient implements IMetadataCollectionClient {
	private static final String COMPLETE = "COMPLETE"; //$NON-NLS-1$

	private final Server server;
	private final ScannedMetadata metadata;
	private final Map<String, List<String>> resets = new HashMap<String, List<String>>();

	public MetadataCollectionClient(Server server) {
		this.server = server;
		this.metadata = ScannedMetadata.of(server);
	}

	public String getSourceFileMetadata(String streamId, String componentId, String fileItemId, IProgressMonitor monitor) throws TeamRepositoryException {
		ScannedMetadata.FileMetadata file = fileItemId == null || fileItemId.length() == 0 ? null
				: metadata.file(metadata.stream(streamId), UUID.valueOf(fileItemId));
		if (file == null || !file.file.getComponent().getItemId().getUuidValue().equals(componentId))
			return null;
		Item languageDefinition = file.languageDefinition == null ? null : server.getItem(file.languageDefinition);
		TransportFile transport = new TransportFile(fileItemId, componentId, file.file.getName(), file.file.getPath(), file.logicalName,
				file.fileType, languageDefinition instanceof LanguageDefinition ? ((LanguageDefinition) languageDefinition).getName() : file.languageDefinition);
		for (String dependency : file.dependencies)
			transport.getDependencies().add(new TransportFile.Dependency(dependency, ScannedMetadata.COPYBOOK, ScannedMetadata.COPY));
		return TransportUtil.toXML(Collections.singletonList(transport));
	}

	public String reset2(String[] streamIds, int resetType, IProgressMonitor monitor) throws TeamRepositoryException {
		if (resetType != RESET_DELETE && resetType != RESET_RESCAN && resetType != RESET_UNLOCK)
			throw new TeamRepositoryException("Unknown reset type " + resetType); //$NON-NLS-1$
		List<String> messages = new ArrayList<String>();
		for (String streamId : streamIds) {
			Item item = streamId == null || streamId.length() == 0 ? null : server.getItem(streamId);
			if (!(item instanceof Workspace) || !((Workspace) item).isStream()) {
				messages.add("No such stream: " + streamId); //$NON-NLS-1$
				continue;
			}
			Workspace stream = (Workspace) item;
			String lock = stream.getProperties().get(ScannedMetadata.SCAN_KEY_PROPERTY);
			if (resetType == RESET_UNLOCK) {
				if (lock == null) {
					messages.add("The stream " + stream.getName() + " is not locked."); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					stream.getProperties().remove(ScannedMetadata.SCAN_KEY_PROPERTY);
					stream.changed();
				}
			} else if (lock != null) {
				messages.add("The stream " + stream.getName() + " is locked by the scan " + lock + "; unlock it first."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if (resetType == RESET_DELETE) {
				if (!metadata.hasData(stream))
					messages.add("The stream " + stream.getName() + " holds no source code data."); //$NON-NLS-1$ //$NON-NLS-2$
				metadata.deleteData(stream);
			} else if (!metadata.isScanned(stream)) {
				messages.add("The stream " + stream.getName() + " is not set for scanning."); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				metadata.rescan(stream);
			}
		}
		String resetId = UUID.generate().getUuidValue();
		synchronized (resets) {
			resets.put(resetId, messages);
		}
		return resetId;
	}

	public String[] getResetOrUpdateStatus(String resetId, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> messages;
		synchronized (resets) {
			messages = resets.get(resetId);
		}
		if (messages == null)
			throw new TeamRepositoryException("No such reset: " + resetId); //$NON-NLS-1$
		List<String> status = new ArrayList<String>();
		status.add(COMPLETE);
		status.addAll(messages);
		return status.toArray(new String[status.size()]);
	}

	public String[] getScannedStreams(String projectAreaId, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> result = new ArrayList<String>();
		for (Workspace stream : streams(projectArea(projectAreaId)))
			if (metadata.isScanned(stream))
				result.add(stream.getItemId().getUuidValue());
		return result.toArray(new String[result.size()]);
	}

	public void setStreamScanning(String projectAreaId, String[] streamIds, boolean scan, IProgressMonitor monitor) throws TeamRepositoryException {
		ProjectArea projectArea = projectArea(projectAreaId);
		List<Workspace> streams = streams(projectArea);
		List<Workspace> chosen = new ArrayList<Workspace>();
		for (String streamId : streamIds) {
			Item stream = streamId == null || streamId.length() == 0 ? null : server.getItem(streamId);
			if (!streams.contains(stream))
				throw new TeamRepositoryException("The stream " + (stream instanceof Workspace ? ((Workspace) stream).getName() : streamId) //$NON-NLS-1$
						+ " does not belong to the project area " + projectArea.getName()); //$NON-NLS-1$
			chosen.add((Workspace) stream);
		}
		for (Workspace stream : chosen)
			metadata.setScanned(stream, scan);
	}

	private ProjectArea projectArea(String id) throws TeamRepositoryException {
		Item item = id == null || id.length() == 0 ? null : server.getItem(id);
		if (!(item instanceof ProjectArea))
			throw new TeamRepositoryException("No such project area: " + id); //$NON-NLS-1$
		return (ProjectArea) item;
	}

	/** The streams that the project area or one of its team areas owns. */
	private List<Workspace> streams(ProjectArea projectArea) {
		List<Workspace> result = new ArrayList<Workspace>();
		for (Workspace workspace : server.getItems(Workspace.class))
			if (workspace.isStream() && projectArea.equals(ScannedMetadata.projectAreaOf(server, workspace.getOwner())))
				result.add(workspace);
		return result;
	}
}
