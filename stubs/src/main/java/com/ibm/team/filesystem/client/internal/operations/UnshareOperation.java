/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal.operations;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class UnshareOperation implements IUnshareOperation {
	private final IRepositoryResolver resolver;
	private final List<IShare> shares = new ArrayList<IShare>();
	private boolean deleteContent = true;

	public UnshareOperation(IRepositoryResolver resolver) {
		this.resolver = resolver;
	}

	public void setDeleteContent(boolean deleteContent) {
		this.deleteContent = deleteContent;
	}

	public void requestUnshareShares(Collection<IShare> shares) {
		this.shares.addAll(shares);
	}

	/** Each share's repository must be known to the resolver; it refuses shares of others. */
	public void run(IProgressMonitor monitor) throws TeamRepositoryException {
		for (IShare s : shares) {
			Share share = (Share) s;
			ITeamRepository repository = share.getConnection().teamRepository();
			resolver.getRepoFor(repository.getRepositoryURI(), repository.getId());
			share.getSandbox().removeShare(share);
			if (deleteContent)
				share.getSandbox().getFile(share.getPath()).delete();
		}
		shares.clear();
	}
}
