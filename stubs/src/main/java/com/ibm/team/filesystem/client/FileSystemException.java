/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.repository.common.TeamRepositoryException;

/** A failure of the local file system client: of a load, an unshare or a sandbox. */
public class FileSystemException extends TeamRepositoryException {
	private static final long serialVersionUID = 1L;

	public FileSystemException(String message) {
		super(message);
	}
}
