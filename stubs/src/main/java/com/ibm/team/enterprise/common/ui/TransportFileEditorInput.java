/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** The input of the collection editor: the scanned data of a file in a stream. */
public class TransportFileEditorInput implements IEditorInput {
	private final TransportFile file;
	private final ITeamRepository repository;
	private final String streamId;

	public TransportFileEditorInput(TransportFile file, ITeamRepository repository, String streamId) {
		this.file = file;
		this.repository = repository;
		this.streamId = streamId;
	}

	public TransportFile getTransportFile() {
		return file;
	}

	public ITeamRepository getTeamRepository() {
		return repository;
	}

	public String getStreamId() {
		return streamId;
	}

	/** Null when the stream holds no scanned data of the file. */
	public String getFileItemId() {
		return file == null ? null : file.getFileItemId();
	}

	public String getComponentId() {
		return file == null ? null : file.getComponentId();
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return file == null ? "" : file.getName(); //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return file == null ? "" : file.getPath(); //$NON-NLS-1$
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/** The same file of the same stream. */
	public boolean equals(Object other) {
		return other instanceof TransportFileEditorInput && Objects.equals(((TransportFileEditorInput) other).getFileItemId(), getFileItemId())
				&& Objects.equals(((TransportFileEditorInput) other).streamId, streamId);
	}

	public int hashCode() {
		return Objects.hash(getFileItemId(), streamId);
	}
}
