/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.load.LoadRequest;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadLocation;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.standin.server.FileItem;
import com.ibm.team.standin.server.Folder;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Versionable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The load: writes each requested item's content from the server to its place under the sandbox
 * and records a share for it. An item already loaded from the same workspace, component and item is
 * loaded again without asking; any other content in the way is a collision for the dilemma handler.
 */
public class LoadOperation implements ILoadOperation {
	private final LoadDilemmaHandler handler;
	private int eclipseOptions;
	private final List<ILoadRequest> requests = new ArrayList<ILoadRequest>();
	private boolean evaluated;
	private final List<ICollision> collisions = new ArrayList<ICollision>();
	private final List<IShareableToLoad> newShares = new ArrayList<IShareableToLoad>();
	private final List<IInvalidLoadRequest> invalidRequests = new ArrayList<IInvalidLoadRequest>();
	private final List<IInvalidLoadLocation> invalidLocations = new ArrayList<IInvalidLoadLocation>();
	private final List<ILoadOverlap> overlaps = new ArrayList<ILoadOverlap>();

	public LoadOperation(LoadDilemmaHandler handler) {
		this.handler = handler;
	}

	public void setEclipseSpecificLoadOptions(int options) {
		eclipseOptions = options;
	}

	public void requestLoad(ISandbox sandbox, IRelativeLocation relativeLoadPath, IWorkspaceConnection connection,
			IComponentHandle component, Collection<? extends IVersionableHandle> versionables) {
		for (IVersionableHandle versionable : versionables)
			requests.add(new LoadRequest(sandbox, relativeLoadPath, connection, component, versionable));
		evaluated = false;
	}

	public Collection<ILoadRequest> getLoadRequests() {
		return new ArrayList<ILoadRequest>(requests);
	}

	public Collection<ICollision> getCollisions() {
		return collisions;
	}

	public Collection<IShareableToLoad> getNewSharesToLoad() {
		return newShares;
	}

	public Collection<IInvalidLoadRequest> getInvalidLoadRequests() {
		return invalidRequests;
	}

	public Collection<IInvalidLoadLocation> getInvalidLoadLocations() {
		return invalidLocations;
	}

	public void evaluateLoadRequests(IProgressMonitor monitor) {
		collisions.clear();
		newShares.clear();
		invalidRequests.clear();
		invalidLocations.clear();
		overlaps.clear();
		// The valid places by their place on disk, and each item's first place in its sandbox.
		Map<ILocation, List<LoadLocation>> places = new LinkedHashMap<ILocation, List<LoadLocation>>();
		Map<String, LoadLocation> itemPlaces = new HashMap<String, LoadLocation>();
		List<LoadLocation> accepted = new ArrayList<LoadLocation>();
		for (ILoadRequest r : requests) {
			LoadLocation location = locate((LoadRequest) r, accepted, monitor);
			if (location == null)
				continue;
			String key = location.getSandbox().getRoot() + "|" + location.getRootToLoad().getItemId(); //$NON-NLS-1$
			LoadLocation first = itemPlaces.get(key);
			if (first != null) {
				if (!first.getPath().equals(location.getPath()))
					overlaps.add(new Overlap(location.getPath().segments()));
				continue;
			}
			itemPlaces.put(key, location);
			accepted.add(location);
			places.computeIfAbsent(location.getLoadPath(), k -> new ArrayList<LoadLocation>()).add(location);
		}
		for (List<LoadLocation> wanting : places.values()) {
			LoadLocation first = wanting.get(0);
			Share present = ((Sandbox) first.getSandbox()).getShare(first.getPath());
			boolean existing = first.getFile().exists() && (present == null
					|| !present.holds(first.getConnection().getContextHandle(), first.getComponent(), first.getRootToLoad()));
			if (wanting.size() > 1 || existing)
				collisions.add(new Collision(first, wanting, existing));
			else
				newShares.add(new ShareableToLoad(first));
		}
		evaluated = true;
	}

	/** The place of a request's item, or null when the request or its place is invalid (recorded). */
	private LoadLocation locate(LoadRequest request, List<LoadLocation> accepted, IProgressMonitor monitor) {
		Sandbox sandbox = (Sandbox) request.getSandbox();
		File root = sandbox.getFile(new RelativeLocation());
		if (root.exists() && !root.isDirectory())
			return invalid(request, IInvalidLoadRequest.Reason.InvalidSandbox, NLS.bind("{0} is not a folder.", root)); //$NON-NLS-1$
		IVersionable item;
		IComponent component;
		try {
			item = request.getConnection().configuration(request.getComponent()).fetchCompleteItem(request.getVersionableToLoad(), monitor);
			component = (IComponent) request.getConnection().teamRepository().itemManager()
					.fetchCompleteItem(request.getComponent(), IItemManager.DEFAULT, monitor);
		} catch (TeamRepositoryException e) {
			return invalid(request, IInvalidLoadRequest.Reason.NonExistantItem, e.getMessage());
		}
		request.setResolvedVersionable(item);
		if (item instanceof Versionable && !((Versionable) item).isReadable())
			return invalid(request, IInvalidLoadRequest.Reason.PermissionDenied, NLS.bind("You may not read {0}.", item.getName())); //$NON-NLS-1$
		IRelativeLocation folder = request.getRelativeLoadPath();
		if (eclipseOptions != 0 && !folder.isEmpty()
				&& !ResourcesPlugin.getWorkspace().validateName(folder.segment(0), IResource.PROJECT).isOK())
			return invalid(request, IInvalidLoadRequest.Reason.InvalidProjectName, NLS.bind("{0} is not a valid project name.", folder.segment(0))); //$NON-NLS-1$
		IRelativeLocation path = folder.append(item.getName());

		List<ISandbox> sandboxes = new ArrayList<ISandbox>();
		IPath rootPath = ((PathLocation) sandbox.getRoot()).getPath();
		for (ISandbox other : SharingManager.getInstance().getRegisteredSandboxes()) {
			IPath otherPath = ((PathLocation) other.getRoot()).getPath();
			if (other != sandbox && (otherPath.isPrefixOf(rootPath) || rootPath.isPrefixOf(otherPath)))
				sandboxes.add(other);
		}
		List<IShare> shares = new ArrayList<IShare>();
		IShareable present = null;
		for (Share share : sandbox.getShares()) {
			if (overlap(share.getPath(), path))
				shares.add(share);
			if (share.holds(request.getConnection().getContextHandle(), request.getComponent(), item) && !share.getPath().equals(path))
				present = share.getShareable();
		}
		List<ILoadRequest> overlapped = new ArrayList<ILoadRequest>();
		for (LoadLocation other : accepted)
			if (other.getSandbox() == sandbox && overlap(other.getPath(), path))
				overlapped.add(other.getRequest());
		if (!sandboxes.isEmpty() || !shares.isEmpty() || !overlapped.isEmpty() || present != null) {
			invalidLocations.add(new InvalidLoadLocation(request, sandboxes, overlapped, shares, present));
			return null;
		}
		return new LoadLocation(request, component, item, path);
	}

	/** True when one path lies inside the other. */
	private static boolean overlap(IRelativeLocation a, IRelativeLocation b) {
		return !a.equals(b) && (((RelativeLocation) a).isPrefixOf(b) || ((RelativeLocation) b).isPrefixOf(a));
	}

	private LoadLocation invalid(LoadRequest request, IInvalidLoadRequest.Reason reason, String message) {
		invalidRequests.add(new InvalidLoadRequest(request, reason, FileSystemStatusUtil.getStatusFor(IStatus.ERROR, message)));
		return null;
	}

	/**
	 * Invalid requests are left out. A CANCEL from the dilemma handler ends the load with an
	 * OperationCanceledException before anything is written.
	 */
	public void run(IProgressMonitor monitor) throws FileSystemException {
		if (!evaluated)
			evaluateLoadRequests(monitor);
		if (!overlaps.isEmpty() && handler.overlappingLoadRequests(overlaps) != LoadDilemmaHandler.CONTINUE)
			throw new OperationCanceledException();
		List<LoadLocation> toLoad = new ArrayList<LoadLocation>();
		for (IShareableToLoad shareable : newShares)
			toLoad.add((LoadLocation) shareable.getLoadLocation());
		List<ILoadLocation> wanted = new ArrayList<ILoadLocation>(toLoad);
		for (ICollision collision : collisions)
			wanted.addAll(collision.getLocations());
		Collection<IMultipleSandboxLoad> multiple = getMultipleSandboxLoads(wanted, monitor);
		if (!multiple.isEmpty() && handler.multipleSandboxLoad(multiple) != LoadDilemmaHandler.CONTINUE)
			throw new OperationCanceledException();
		// This stub always passes empty lists of removed shares and out-of-sync shares to the
		// dilemma handler, so a handler never sees either kind here, unlike the real client load,
		// which reports them when it finds them.
		if (!collisions.isEmpty() && handler.collision(collisions, Collections.<IRemovedShare> emptyList(),
				Collections.<IShareOutOfSync> emptyList()) != LoadDilemmaHandler.CONTINUE)
			throw new OperationCanceledException();
		for (ICollision collision : collisions)
			if (((Collision) collision).chosen != null)
				toLoad.add((LoadLocation) ((Collision) collision).chosen);

		MultiStatus problems = new MultiStatus(FileSystemStatusUtil.PLUGIN_ID, 0, "Some files could not be loaded.", null); //$NON-NLS-1$
		SubMonitor progress = SubMonitor.convert(monitor, "Loading", toLoad.size() + 1); //$NON-NLS-1$
		for (LoadLocation location : toLoad) {
			try {
				write((Versionable) Server.getDefault().getItem(location.getRootToLoad().getItemId()), location.getFile());
				Sandbox sandbox = (Sandbox) location.getSandbox();
				sandbox.addShare(new Share(sandbox, location.getPath(), location.getConnection(), location.getRequest().getComponent(),
						location.getRootToLoad()));
			} catch (IOException e) {
				problems.add(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind("{0} could not be written: {1}", location.getLoadPath(), e.getMessage()))); //$NON-NLS-1$
			}
			progress.worked(1);
		}
		if (eclipseOptions != 0)
			importProjects(toLoad, problems, progress.newChild(1));
		evaluated = false;
		if (!problems.isOK())
			throw new FileSystemStatusException(problems);
	}

	/** A file gets its content; a folder is made with its readable files and folders below it. */
	private static void write(Versionable item, File file) throws IOException {
		if (item instanceof FileItem) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), ((FileItem) item).getContent());
		} else if (item instanceof Folder) {
			file.mkdirs();
			for (Versionable child : ((Folder) item).getChildren().values())
				if (child.isReadable())
					write(child, new File(file, child.getName()));
		}
	}

	/** The components of workspaces that would end up in more than one sandbox, counting earlier loads. */
	private static Collection<IMultipleSandboxLoad> getMultipleSandboxLoads(Collection<ILoadLocation> locations, IProgressMonitor monitor) {
		Map<ConfigurationFacade, Set<ISandbox>> sandboxes = new LinkedHashMap<ConfigurationFacade, Set<ISandbox>>();
		Map<ConfigurationFacade, Set<ILoadLocation>> byConfiguration = new HashMap<ConfigurationFacade, Set<ILoadLocation>>();
		for (ILoadLocation location : locations) {
			ConfigurationFacade configuration = new ConfigurationFacade(location.getConnection(), location.getComponent());
			if (!sandboxes.containsKey(configuration))
				sandboxes.put(configuration, new HashSet<ISandbox>(SharingManager.getInstance().getSandboxes(configuration, monitor)));
			sandboxes.get(configuration).add(location.getSandbox());
			byConfiguration.computeIfAbsent(configuration, k -> new HashSet<ILoadLocation>()).add(location);
		}
		List<IMultipleSandboxLoad> result = new ArrayList<IMultipleSandboxLoad>();
		for (Map.Entry<ConfigurationFacade, Set<ISandbox>> entry : sandboxes.entrySet())
			if (entry.getValue().size() > 1)
				result.add(new MultipleSandboxLoad(entry.getKey(), entry.getValue(), byConfiguration.get(entry.getKey())));
		return result;
	}

	/**
	 * Each top folder loaded that holds a .project file becomes an open, refreshed project of the
	 * Eclipse workspace: in place when it lies in the workspace root, else linked to its folder.
	 */
	private static void importProjects(List<LoadLocation> loaded, MultiStatus problems, IProgressMonitor monitor) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath workspaceRoot = ((PathLocation) new PathLocation(workspace.getRoot().getLocation()).getCanonicalForm()).getPath();
		Set<File> folders = new LinkedHashSet<File>();
		for (LoadLocation location : loaded)
			if (location.getPath().segmentCount() > 1)
				folders.add(((Sandbox) location.getSandbox()).getFile(new RelativeLocation(location.getPath().segment(0))));
		for (File folder : folders) {
			File dotProject = new File(folder, ".project"); //$NON-NLS-1$
			if (!dotProject.isFile())
				continue;
			try {
				IPath folderPath = Path.fromOSString(folder.getAbsolutePath());
				IProjectDescription description = workspace.loadProjectDescription(Path.fromOSString(dotProject.getAbsolutePath()));
				if (folderPath.removeLastSegments(1).equals(workspaceRoot)) {
					description.setName(folder.getName());
					description.setLocation(null);
				} else {
					description.setLocation(folderPath);
				}
				IProject project = workspace.getRoot().getProject(description.getName());
				if (!project.exists())
					project.create(description, monitor);
				if (!project.isOpen())
					project.open(monitor);
				project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (CoreException e) {
				problems.add(e.getStatus());
			}
		}
	}

	private static class ShareableToLoad implements IShareableToLoad {
		private final ILoadLocation location;

		ShareableToLoad(ILoadLocation location) {
			this.location = location;
		}

		public ILoadLocation getLoadLocation() {
			return location;
		}
	}

	private static class Collision implements ICollision {
		private final IShareable shareable;
		private final Collection<ILoadLocation> locations;
		private final boolean existing;
		private ILoadLocation chosen;

		Collision(LoadLocation first, List<LoadLocation> wanting, boolean existing) {
			this.shareable = new Shareable((Sandbox) first.getSandbox(), first.getPath());
			this.locations = new ArrayList<ILoadLocation>(wanting);
			this.existing = existing;
		}

		public boolean collidedWithExistingContent() {
			return existing;
		}

		public Collection<ILoadLocation> getLocations() {
			return locations;
		}

		public IShareable getShareable() {
			return shareable;
		}

		public void setLoadLocation(ILoadLocation location) {
			chosen = location;
		}
	}

	private static class InvalidLoadRequest implements IInvalidLoadRequest {
		private final ILoadRequest request;
		private final Reason reason;
		private final IStatus status;

		InvalidLoadRequest(ILoadRequest request, Reason reason, IStatus status) {
			this.request = request;
			this.reason = reason;
			this.status = status;
		}

		public ILoadRequest getInvalidRequest() {
			return request;
		}

		public Reason getReason() {
			return reason;
		}

		public IStatus getStatus() {
			return status;
		}
	}

	private static class InvalidLoadLocation implements IInvalidLoadLocation {
		private final ILoadRequest request;
		private final Collection<ISandbox> sandboxes;
		private final Collection<ILoadRequest> requests;
		private final Collection<IShare> shares;
		private final IShareable present;

		InvalidLoadLocation(ILoadRequest request, Collection<ISandbox> sandboxes, Collection<ILoadRequest> requests,
				Collection<IShare> shares, IShareable present) {
			this.request = request;
			this.sandboxes = sandboxes;
			this.requests = requests;
			this.shares = shares;
			this.present = present;
		}

		public ILoadRequest getLoadRequest() {
			return request;
		}

		public Collection<ISandbox> getSandboxesOverlapped() {
			return sandboxes;
		}

		public Collection<ILoadRequest> getLoadRequestsOverlapped() {
			return requests;
		}

		public Collection<IShare> getSharesOverlapped() {
			return shares;
		}

		public IShareable getPresentLoadLocation() {
			return present;
		}
	}

	private static class Overlap implements ILoadOverlap {
		private final String[] path;

		Overlap(String[] path) {
			this.path = path;
		}

		public String[] getPath() {
			return path;
		}
	}
}
