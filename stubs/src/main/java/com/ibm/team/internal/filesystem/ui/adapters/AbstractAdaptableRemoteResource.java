/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IAdaptable;

/** A file or folder of a repository workspace or stream as the host's views show it. */
public abstract class AbstractAdaptableRemoteResource implements IAdaptable {
	public abstract ITeamRepository getTeamRepository();

	/** The repository workspace or stream. */
	public abstract IWorkspaceHandle getContextHandle();

	public abstract IComponentHandle getComponent();

	public abstract IVersionableHandle getItemHandle();

	/** The path of the file or folder in its component. */
	public abstract IRelativeLocation getLocation();

	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
