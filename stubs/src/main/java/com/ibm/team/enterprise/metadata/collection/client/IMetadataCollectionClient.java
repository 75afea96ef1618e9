/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.collection.client;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/** The scanned source code data of streams: reading it, choosing the streams to scan, resetting. */
public interface IMetadataCollectionClient {
	/** reset2: delete the streams' scanned data. */
	int RESET_DELETE = 0;
	/** reset2: scan the streams again. */
	int RESET_RESCAN = 1;
	/** reset2: remove the lock a scan left on the streams (the stream property team.enterprise.scan.key). */
	int RESET_UNLOCK = 2;

	/** The file's scanned data as TransportUtil XML, or null when the stream holds none for it. */
	String getSourceFileMetadata(String streamId, String componentId, String fileItemId, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Starts a reset of the streams (one of the RESET_ types) and returns its id for getResetOrUpdateStatus. */
	String reset2(String[] streamIds, int resetType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** "COMPLETE" once the reset is done, followed by its messages for the user; "RUNNING" before. */
	String[] getResetOrUpdateStatus(String resetId, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The UUIDs of the streams of the project area (or of its team areas) that are scanned. */
	String[] getScannedStreams(String projectAreaId, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Starts (scan true) or stops scanning the streams, which must belong to the project area or its team areas. */
	void setStreamScanning(String projectAreaId, String[] streamIds, boolean scan, IProgressMonitor monitor) throws TeamRepositoryException;
}
