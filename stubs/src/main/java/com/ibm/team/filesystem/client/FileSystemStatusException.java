/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IStatus;

/** A file system failure that carries a status, often a multi-status of several problems. */
public class FileSystemStatusException extends FileSystemException {
	private static final long serialVersionUID = 1L;
	private final IStatus status;

	public FileSystemStatusException(IStatus status) {
		super(status.getMessage());
		this.status = status;
	}

	public IStatus getStatus() {
		return status;
	}
}
