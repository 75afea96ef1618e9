/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.scm.common.internal.util.StateId;

/** A state of a remote file, with the path it is shown under and the namespace it comes from. */
public class FileItemWrapper {
	private final StateId stateId;
	private final String path;
	private final WorkspaceNamespace namespace;

	public FileItemWrapper(StateId stateId, String path, WorkspaceNamespace namespace) {
		this.stateId = stateId;
		this.path = path;
		this.namespace = namespace;
	}
}
