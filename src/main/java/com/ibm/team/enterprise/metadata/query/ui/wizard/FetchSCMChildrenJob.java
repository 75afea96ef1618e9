/*
 * Fetches the child entries of a folder node's configuration in the background and turns them into
 * SparseLoadNode children for a tree. The .project and .ibmi entries are left out. runProtected
 * stores the result in fetchedChildren, and jobFinished hands it to the content provider.
 * computeChildren is public and static, so callers can also run the same fetch synchronously
 * without scheduling the job.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Typical fetch of children which returns them processed for adding directly to the tree viewer.
 */
public class FetchSCMChildrenJob extends TeamBuildJob {
	private final SparseLoadNode folderNode;
	private final SparseLoadFilesContentProvider toUpdate;
	/**
	 * Assigned in runProtected and read in jobFinished.
	 */
	private SparseLoadNode[] fetchedChildren;

	public FetchSCMChildrenJob(SparseLoadNode parent, SparseLoadFilesContentProvider toUpdate) {
		super(Messages.SparseLoadWizard_FetchChildrenJobName, true, parent.getConfiguration().teamRepository());
		this.folderNode = parent;
		this.toUpdate = toUpdate;
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws TeamRepositoryException {
		fetchedChildren = computeChildren(folderNode, monitor);
		return Status.OK_STATUS;
	}


	public static SparseLoadNode[] computeChildren(SparseLoadNode folderNode, IProgressMonitor monitor) throws TeamRepositoryException {
		IConfiguration config = folderNode.getConfiguration();

		// Casts the node's handle to a folder handle, so the node passed in must represent a
		// folder.
		Map<String, IVersionableHandle> map = config.childEntries((IFolderHandle)folderNode.getHandle(), monitor);
		List<SparseLoadNode> kids = new ArrayList <> ();
		for (Iterator <Entry<String, IVersionableHandle>> it = map.entrySet().iterator(); it.hasNext();) {
			Entry <String, IVersionableHandle> next = it.next();
			String name = next.getKey();
			
			// project metadata entries are not shown
			if (!(".project".equals(name) || ".ibmi".equals(name))) {
				// Each child shares the parent's configuration and keeps folderNode as its parent.
				kids.add(new SparseLoadNode(name, next.getValue(), config, false, folderNode));
			}
		}
		
		// The children come out in the map's iteration order; no sorting happens here.
		return kids.toArray(new SparseLoadNode[kids.size()]);
	}

	@Override
	protected void jobFinished(IStatus status) {
		// Passes the fetched array to the content provider keyed by the folder node it belongs to.
		toUpdate.updateChildren(folderNode, fetchedChildren);
	}
}
