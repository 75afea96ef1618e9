/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/** Ends shares: their files stop being loaded from the repository. */
public interface IUnshareOperation {
	/** True (the default) also deletes the shares' files. */
	void setDeleteContent(boolean deleteContent);

	void requestUnshareShares(Collection<IShare> shares);

	void run(IProgressMonitor monitor) throws TeamRepositoryException;
}
