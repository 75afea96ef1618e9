/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** A connection to a stream or a repository workspace. */
public interface IConnection {
	ITeamRepository teamRepository();

	String getName();

	IWorkspace getResolvedWorkspace();

	List<IComponentHandle> getComponents();

	IConfiguration configuration(IComponentHandle component);

	void refresh(IProgressMonitor monitor);
}
