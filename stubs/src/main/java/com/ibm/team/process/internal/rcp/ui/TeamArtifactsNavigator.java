/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * The Team Artifacts view: repository > project area > the enterprise extensions nodes registered
 * for the project area (fetched in the background, as the nodes fetch them), and a Source Control
 * folder with the streams of the project area and its team areas, each with its files.
 */
public class TeamArtifactsNavigator extends ViewPart {
	public static final String ID = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$

	/** The Source Control folder of a project area. */
	public static class SourceControlFolder {
		final IProjectArea projectArea;

		SourceControlFolder(IProjectArea projectArea) {
			this.projectArea = projectArea;
		}
	}

	/** A stream in the Source Control folder; it adapts to its IWorkspace. */
	public static class StreamNode implements IAdaptable {
		final IWorkspace stream;

		StreamNode(IWorkspace stream) {
			this.stream = stream;
		}

		@SuppressWarnings("unchecked")
		public <T> T getAdapter(Class<T> adapter) {
			return adapter.isInstance(stream) ? (T) stream : null;
		}
	}

	/** A file of a stream, as the host's repository views show one. */
	public static class RemoteFileNode extends AbstractAdaptableRemoteResource {
		private final IWorkspaceConnection stream;
		private final IComponentHandle component;
		private final IVersionableHandle item;
		private final IRelativeLocation location;

		RemoteFileNode(IWorkspaceConnection stream, IComponentHandle component, IVersionableHandle item, IRelativeLocation location) {
			this.stream = stream;
			this.component = component;
			this.item = item;
			this.location = location;
		}

		public ITeamRepository getTeamRepository() {
			return stream.teamRepository();
		}

		public IWorkspaceHandle getContextHandle() {
			return stream.getContextHandle();
		}

		public IComponentHandle getComponent() {
			return component;
		}

		public IVersionableHandle getItemHandle() {
			return item;
		}

		public IRelativeLocation getLocation() {
			return location;
		}
	}

	/** Adapts a stream node to its stream (declared in the bundle's plugin.xml), so that contributions on streams apply to it. */
	public static class StreamNodeAdapterFactory implements IAdapterFactory {
		public <T> T getAdapter(Object node, Class<T> adapter) {
			return ((StreamNode) node).getAdapter(adapter);
		}

		public Class<?>[] getAdapterList() {
			return new Class<?>[] { IWorkspace.class };
		}
	}

	private TreeViewer viewer;
	private DeferredTreeContentManager deferred;

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		deferred = new DeferredTreeContentManager(viewer, getSite()) {
			protected IDeferredWorkbenchAdapter getAdapter(Object element) {
				return element instanceof IEnterpriseExtensionsNode ? new NodeFetcher() : null;
			}
		};
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new NodeLabelProvider());
		viewer.setComparer(new NodeComparer());
		viewer.setInput(TeamPlatform.getTeamRepositoryService());
		getSite().setSelectionProvider(viewer);
		viewer.addDoubleClickListener(event -> open());

		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(this::fillContextMenu);
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);

		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), new Action() {
			public void run() {
				runOperation(IMenuOperationTarget.DELETE);
			}
		});
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/** Refreshes the selected elements: their labels, and their children fetched again. */
	public void refresh() {
		for (Object element : selection().toList())
			viewer.refresh(element);
	}

	private IStructuredSelection selection() {
		return viewer.getStructuredSelection();
	}

	/** The operation target of the selection: that of its first element, if it may run the operation. */
	private IMenuOperationTarget target(String operation) {
		IStructuredSelection selection = selection();
		if (selection.isEmpty())
			return null;
		IMenuOperationTarget target = Adapters.adapt(selection.getFirstElement(), IMenuOperationTarget.class);
		return target != null && target.canDoOperation(operation, selection) ? target : null;
	}

	private void runOperation(String operation) {
		IMenuOperationTarget target = target(operation);
		if (target != null)
			target.doOperation(operation, getSite(), selection());
	}

	private void open() {
		IStructuredSelection selection = selection();
		if (selection.getFirstElement() instanceof IEnterpriseExtensionsNode
				&& ((IEnterpriseExtensionsNode) selection.getFirstElement()).open(getSite(), selection))
			return;
		if (selection.size() == 1 && viewer.isExpandable(selection.getFirstElement()))
			viewer.setExpandedState(selection.getFirstElement(), !viewer.getExpandedState(selection.getFirstElement()));
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(new GroupMarker("jazz.new.group")); //$NON-NLS-1$
		manager.add(new Separator("jazz.open.group")); //$NON-NLS-1$
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.add(new Separator("jazz.delete.group")); //$NON-NLS-1$
		IStructuredSelection selection = selection();
		if (selection.getFirstElement() instanceof IEnterpriseExtensionsNode)
			((IEnterpriseExtensionsNode) selection.getFirstElement()).contributeContextMenuActions(manager, selection);
		final IMenuOperationTarget open = target(IMenuOperationTarget.OPEN);
		if (open != null)
			manager.appendToGroup("jazz.open.group", new Action(open.getLabel(IMenuOperationTarget.OPEN)) { //$NON-NLS-1$
				public void run() {
					runOperation(IMenuOperationTarget.OPEN);
				}
			});
		if (target(IMenuOperationTarget.DELETE) != null) {
			Action delete = new Action("Delete") { //$NON-NLS-1$
				public void run() {
					runOperation(IMenuOperationTarget.DELETE);
				}
			};
			delete.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
			manager.appendToGroup("jazz.delete.group", delete); //$NON-NLS-1$
		}
	}

	private class ContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		}

		public Object[] getChildren(Object element) {
			List<Object> children = new ArrayList<Object>();
			if (element instanceof ITeamRepository) {
				children.addAll(((ITeamRepository) element).itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE));
			} else if (element instanceof IProjectArea) {
				IProjectArea projectArea = (IProjectArea) element;
				DomainSubtreeRoot root = new DomainSubtreeRoot(new DomainSubtreeRoot.Domain(TeamArtifactsNavigator.this), projectArea);
				Iterator<IEnterpriseExtensionsNode> nodes = EnterpriseExtensionsDomainRegistry.getInstance().getChildrenNodes(projectArea, null, null);
				while (nodes.hasNext()) {
					IEnterpriseExtensionsNode node = nodes.next();
					((AbstractEnterpriseExtensionsNode) node).setDomainSubtreeRoot(root);
					children.add(node);
				}
				children.add(new SourceControlFolder(projectArea));
			} else if (element instanceof SourceControlFolder) {
				IProjectArea projectArea = ((SourceControlFolder) element).projectArea;
				ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
				IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(IWorkspaceSearchCriteria.STREAMS);
				criteria.getFilterByOwnerOptional().add(projectArea);
				criteria.getFilterByOwnerOptional().addAll(projectArea.getTeamAreas());
				try {
					for (IWorkspaceHandle stream : SCMPlatform.getWorkspaceManager(repository).findWorkspaces(criteria, Integer.MAX_VALUE, null))
						children.add(new StreamNode((IWorkspace) repository.itemManager().fetchCompleteItem(stream, 0, null)));
				} catch (TeamRepositoryException e) {
					Platform.getLog(getClass()).error(e.getMessage(), e);
				}
			} else if (element instanceof StreamNode) {
				IWorkspace stream = ((StreamNode) element).stream;
				try {
					IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager((ITeamRepository) stream.getOrigin()).getWorkspaceConnection(stream, null);
					for (IComponentHandle component : connection.getComponents()) {
						IConfiguration configuration = connection.configuration(component);
						addFiles(children, connection, component, configuration, configuration.rootFolderHandle(null), new RelativeLocation());
					}
				} catch (TeamRepositoryException e) {
					Platform.getLog(getClass()).error(e.getMessage(), e);
				}
			} else if (element instanceof IEnterpriseExtensionsNode) {
				return deferred.getChildren(element);
			}
			return children.toArray();
		}

		/** The files under the folder, at every depth. */
		private void addFiles(List<Object> files, IWorkspaceConnection stream, IComponentHandle component, IConfiguration configuration,
				IFolderHandle folder, IRelativeLocation path) throws TeamRepositoryException {
			for (Map.Entry<String, IVersionableHandle> entry : configuration.childEntries(folder, null).entrySet())
				if (entry.getValue() instanceof IFolderHandle)
					addFiles(files, stream, component, configuration, (IFolderHandle) entry.getValue(), path.append(entry.getKey()));
				else
					files.add(new RemoteFileNode(stream, component, entry.getValue(), path.append(entry.getKey())));
		}

		public Object getParent(Object element) {
			return element instanceof IEnterpriseExtensionsNode ? ((IEnterpriseExtensionsNode) element).getParent() : null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof IEnterpriseExtensionsNode)
				return ((IEnterpriseExtensionsNode) element).hasChildren();
			return !(element instanceof RemoteFileNode);
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
	}

	/** Nodes are made anew as they are fetched: two are the same node when of one class, with one label, in one project area. */
	private static class NodeComparer implements IElementComparer {
		public boolean equals(Object a, Object b) {
			if (!(a instanceof IEnterpriseExtensionsNode && b instanceof IEnterpriseExtensionsNode))
				return Objects.equals(a, b);
			IEnterpriseExtensionsNode x = (IEnterpriseExtensionsNode) a, y = (IEnterpriseExtensionsNode) b;
			return x.getClass() == y.getClass() && x.getLabel().equals(y.getLabel())
					&& x.getProjectAreaHandle().getItemId().equals(y.getProjectAreaHandle().getItemId());
		}

		public int hashCode(Object element) {
			return element instanceof IEnterpriseExtensionsNode ? ((IEnterpriseExtensionsNode) element).getLabel().hashCode() : element.hashCode();
		}
	}

	/** Runs a node's fetchDeferredChildren in the deferred content manager's job. */
	private static class NodeFetcher implements IDeferredWorkbenchAdapter {
		public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
			((IEnterpriseExtensionsNode) object).fetchDeferredChildren(collector, monitor);
		}

		public boolean isContainer() {
			return true;
		}

		public ISchedulingRule getRule(Object object) {
			return null;
		}

		public Object[] getChildren(Object o) {
			return new Object[0];
		}

		public ImageDescriptor getImageDescriptor(Object object) {
			return null;
		}

		public String getLabel(Object o) {
			return o.toString();
		}

		public Object getParent(Object o) {
			return null;
		}
	}

	private static class NodeLabelProvider extends LabelProvider {
		public String getText(Object element) {
			if (element instanceof ITeamRepository)
				return ((ITeamRepository) element).getName() + " [" + ((ITeamRepository) element).getRepositoryURI() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			if (element instanceof IProcessArea)
				return ((IProcessArea) element).getName();
			if (element instanceof IEnterpriseExtensionsNode)
				return ((IEnterpriseExtensionsNode) element).getLabel();
			if (element instanceof SourceControlFolder)
				return "Source Control"; //$NON-NLS-1$
			if (element instanceof StreamNode)
				return ((StreamNode) element).stream.getName();
			if (element instanceof RemoteFileNode)
				return ((RemoteFileNode) element).getLocation().toString();
			IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
			return adapter != null ? adapter.getLabel(element) : String.valueOf(element);
		}

		public Image getImage(Object element) {
			if (element instanceof IEnterpriseExtensionsNode)
				return ((IEnterpriseExtensionsNode) element).getIcon();
			String image = element instanceof StreamNode || element instanceof RemoteFileNode ? ISharedImages.IMG_OBJ_FILE
					: element instanceof IEnterpriseExtensionsNode ? null : ISharedImages.IMG_OBJ_FOLDER;
			return image == null ? null : PlatformUI.getWorkbench().getSharedImages().getImage(image);
		}
	}
}
