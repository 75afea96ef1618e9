package com.ibm.team.enterprise.metadata.query.ui;

import com.ibm.team.repository.common.UUID;

/**
 * Describes a remote file by its repository, stream, component and file UUIDs.
 *
 */
public interface IRemoteFileDescriptor {

	/**
	 * The four UUIDs together locate one file: the repository, a stream and component in it, then
	 * the file.
	 */
	public abstract UUID getRepoUUID();

	public abstract UUID getStreamUUID();

	public abstract UUID getComponentUUID();

	public abstract UUID getFileUUID();

}
