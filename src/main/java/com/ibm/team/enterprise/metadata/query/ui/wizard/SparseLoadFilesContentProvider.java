/*
 * Supplies both the structure and the labels and images of a tree viewer that runs from the input
 * model to its workspace connection, then to that workspace's components, then down through
 * folders to files. Children are fetched lazily: getChildren answers a single pending placeholder
 * and schedules a background job, and updateChildren later swaps that placeholder for the fetched
 * children on the UI thread and caches them. precomputeCacheFor does the same fetch synchronously,
 * without the UI, and fills the same cache. inputChanged must run before any child lookup, since
 * it records the viewer and creates the cache.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SparseLoadFilesContentProvider extends LabelProvider implements ITreeContentProvider {
	private Image workspaceImage;
	private Image componentImage;
	private TreeViewer viewer;
	/**
	 * Parent element to its children, shared by getChildren, precomputeCacheFor and
	 * updateChildren; null until the first inputChanged.
	 */
	private Map<Object, Object[]> cachedKids;

	public SparseLoadFilesContentProvider() {
		super();
	}

	/**
	 * A new input drops every cached child array, so results for an earlier input are never
	 * reused; the viewer must be a TreeViewer or the cast fails.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, final Object newInput) {
		this.viewer = (TreeViewer) viewer;
		this.cachedKids = new HashMap<Object, Object[]>();
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/**
	 * Decided from the element's type alone, without fetching, so a folder shows an expander even
	 * before its children are known.
	 */
	public boolean hasChildren(Object element) {
		if ((element instanceof IWorkspaceConnection) ||
				((element instanceof SparseLoadNode) && (((SparseLoadNode) element).isFolder()))) {
			return true;
		}
		return false;
	}

	public Object getParent(Object element) {
		if (element instanceof SparseLoadNode)
			return ((SparseLoadNode)element).getParent();
		else if (element instanceof IWorkspaceConnection)
			return viewer.getInput();
		
		return null;
	}
	
	public Object[] getCachedKids(Object parentElement) {
		return cachedKids.get(parentElement);
	}

	/**
	 * Precompute the cache objects for a given element.  If the cache objects are readily available,
	 * then it returns them; otherwise it computes and caches them.  This method does not use the UI.
	 */
	public Object[] precomputeCacheFor(Object parentElement, IProgressMonitor monitor) throws TeamRepositoryException
	{
		Object[] kids = getCachedKids(parentElement);
		if (kids != null)
			return kids;

		if (parentElement instanceof SparseLoadModel) {
			SparseLoadModel input = (SparseLoadModel) parentElement;
			kids = new Object[] { input.getWorkspaceToLoadFrom() };
		} else if (parentElement instanceof IWorkspaceConnection) {
			IWorkspaceConnection workspace = (IWorkspaceConnection) parentElement;
			// Runs in the calling thread with the given monitor and may throw
			// TeamRepositoryException, unlike getChildren, which defers to a job.
			kids = FetchComponentsJob.computeChildren(workspace, monitor);		       
		} else if (parentElement instanceof SparseLoadNode) {
			SparseLoadNode parentNode = (SparseLoadNode) parentElement;
			if (parentNode.isFolder()) {
				kids = FetchSCMChildrenJob.computeChildren(parentNode, monitor);			   
			}
		}

		// A file node stores null here, so later lookups for it miss the cache and take this path
		// again.
		cachedKids.put(parentElement, kids);
		return kids;
	}

	public Object[] getChildren(Object parentElement) {
		Object[] kids = getCachedKids(parentElement);
		if (kids!=null) return kids;
		
		if (parentElement instanceof SparseLoadModel) {
			SparseLoadModel input = (SparseLoadModel) parentElement;
			return new Object[] { input.getWorkspaceToLoadFrom() };
		} else if (parentElement instanceof IWorkspaceConnection) {
			IWorkspaceConnection workspace = (IWorkspaceConnection) parentElement;
			Object[] pending = new Object[] { Messages.SparseLoadWizard_Pending };
			// Until updateChildren caches a result for this parent, each call schedules another
			// fetch job.
			new FetchComponentsJob(workspace, this).schedule();
			return pending;
		} else if (parentElement instanceof SparseLoadNode) {
			SparseLoadNode parentNode = (SparseLoadNode) parentElement;
			if (parentNode.isFolder()) {
				Object[] pending = new Object[] { Messages.SparseLoadWizard_Pending };
				new FetchSCMChildrenJob(parentNode, this).schedule();
				return pending;
			}
			// Item versionables don't have children
			return null;
		} else {
			return null;
		}
	}

	/**
	 * A null result is ignored, which leaves the pending placeholder in the tree.
	 */
	public void updateChildren(final Object parentNode, final Object[] toAdd) {
		if (toAdd != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Posted with asyncExec so it may be called from a job thread; the cache is
					// written only while the tree is still alive.
					if (viewer != null && !viewer.getTree().isDisposed()) {
						cachedKids.put(parentNode, toAdd);
						// The real children are added before the placeholder is removed.
						viewer.add(parentNode, toAdd);
						viewer.remove(parentNode, new Object[] { Messages.SparseLoadWizard_Pending });
					}
				}
			});
		}
	}

	public String getText(Object element) {
		if (element instanceof IWorkspaceConnection) {
			return ((IWorkspaceConnection) element).getName();
		} else if (element instanceof SparseLoadNode) {
			return ((SparseLoadNode) element).getName();
		}
		return super.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof IWorkspaceConnection) {
			// Workspace and component images are created once on first use and owned by this
			// provider; the workbench's shared folder and file images are not disposed.
			if (workspaceImage == null)
				workspaceImage = ImagePool.WORKSPACE.createImage();
			return workspaceImage;
		} else if (element instanceof SparseLoadNode) {
			SparseLoadNode node = (SparseLoadNode) element;
			if (node.isComponentRoot()) {
				if (componentImage == null)
					componentImage = ImagePool.COMPONENT.createImage();
				return componentImage;
			} else if (node.isFolder()) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			} else {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
			}
		}
		return super.getImage(element);
	}

	public void dispose() {
		super.dispose();
		// dispose of the SWT resources
		if (workspaceImage != null)
			workspaceImage.dispose();
		if (componentImage != null)
			componentImage.dispose();
	}
}
