/*
 * Holds the sandbox location chosen for a sparse load (kept canonical, defaulting to the workspace
 * root) and turns a load operation's results into multiple-sandbox loads and user-facing error
 * reports. A caller passes an ILoadOperation to evaluateLoadRequests, which stores it, lets it
 * evaluate itself, groups its requests by sandbox, connection and component configuration, and
 * feeds those groups to a MultipleSandboxLoadEvaluator whose loads are added to the caller's
 * collection. promptInvalidLoadRequests reads the same stored operation, so it must be called only
 * after evaluateLoadRequests. Invalid requests and invalid locations are each converted to IStatus
 * entries and shown together in one error dialog.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.query.ui.util.PropertyChangeNotifier;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.load.LoadRequest;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.IInvalidLoadLocation;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class SparseInput extends PropertyChangeNotifier {

	/**
	 * This sparse load location is where the user wishes to load and share a portion of the workspace's content.
	 * The value is kept in canonical form.
	 */
	private ILocation sandboxPath;
	/**
	 * The load operation
	 */
	private ILoadOperation loadOperation;

	/**
	 * Storing the canonical form means later equals checks in setSandboxPath compare paths in the
	 * same form.
	 */
	protected SparseInput() {
		this.sandboxPath = new PathLocation(getWorkspaceRootPath()).getCanonicalForm(); // We default to the workspace path.
	}

	protected IPath getWorkspaceRootPath() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation();
	}

	/**
	 * Returns the registered sandboxes plus the workspace-root sandbox when the lookup that passes
	 * true finds none; in that case the sandbox is fetched again with false and added, and the
	 * HashSet keeps it from appearing twice.
	 */
	public Collection<ISandbox> getKnownSandboxes() {
		final ISharingManager mgr = FileSystemCore.getSharingManager();
		Collection<ISandbox> sandboxes = mgr.getRegisteredSandboxes();
		ISandbox workspaceSandbox = mgr.getSandbox(new PathLocation(getWorkspaceRootPath()), true);
		if (workspaceSandbox == null) {
			workspaceSandbox = mgr.getSandbox(new PathLocation(getWorkspaceRootPath()), false);
			// Copy into a modifiable set before adding the workspace sandbox
			sandboxes = new HashSet<ISandbox>(sandboxes);
			sandboxes.add(workspaceSandbox);
		}
		return sandboxes;
	}

	/**
	 * Retrieve the sandbox location where the user wishes to load and share sandbox content
	 *
	 * @return sparse load location
	 */
	public ILocation getSandboxPath() {
		return sandboxPath;
	}
	
	/**
	 * Accept changes in the sparse load location
	 *
	 * @param newSandboxPath may be <code>null</code>
	 */
	public void setSandboxPath(ILocation newSandboxPath) {
		// A null location is accepted and stored as is, because only non-null values are
		// canonicalised.
		if (newSandboxPath != null) {
			newSandboxPath = newSandboxPath.getCanonicalForm();
		}
		// The field changes only on a real change: null to a path, a path to a different path, or
		// a path to null (equals(null) is false). Null to null, or a path to an equal canonical
		// path, leaves it untouched.
		if ((this.sandboxPath == null && newSandboxPath != null) || (this.sandboxPath != null && !this.sandboxPath.equals(newSandboxPath))) {
			this.sandboxPath = newSandboxPath;
		}
	}

    
    
	/**
	 * Evaluate the load requests
	 */
	public void evaluateLoadRequests(ILoadOperation op, Collection<IMultipleSandboxLoad> result, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Three equal ticks: the operation's own evaluation, grouping the requests into an
		// evaluator, and running that evaluator.
		SubMonitor sub = SubMonitor.convert(monitor, null, 3);
		// The operation is kept in a field because the grouping step and the later invalid-request
		// reporting both read it.
		loadOperation = op;
		loadOperation.evaluateLoadRequests(sub.newChild(1));
		MultipleSandboxLoadEvaluator loadEvaluator = evaluateLoadRequests(sub.newChild(1));
		validateMultipleCopyFileAreas(loadEvaluator, result, sub.newChild(1));
	}

	/**
	 * Builds a sandbox to connection to configuration to request-set index. For example, two
	 * requests for the same sandbox, connection and component land in one set of two, while a
	 * third request for another component in that sandbox gets its own configuration key. Each
	 * request is cast to LoadRequest, so a request of another class throws ClassCastException.
	 * Returns null when the operation has no requests.
	 */
	private MultipleSandboxLoadEvaluator evaluateLoadRequests(IProgressMonitor progress) throws FileSystemException, TeamRepositoryException {
		Map<ISandbox, Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>> requestsByCFA = new HashMap<ISandbox, Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>>();
		Collection<ILoadRequest> loadRequests = loadOperation.getLoadRequests();
		for (ILoadRequest request : loadRequests) {
			ISandbox sandbox = request.getSandbox();
			IConnection connection = request.getConnection();
			IComponentHandle component = request.getComponent();
			ConfigurationFacade config = new ConfigurationFacade(connection, component);
			Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> requestsBySandbox = requestsByCFA.get(sandbox);
			if (requestsBySandbox == null) {
				requestsBySandbox = new HashMap<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>();
				requestsByCFA.put(sandbox, requestsBySandbox);
			}
			Map<ConfigurationFacade, Set<LoadRequest>> requestsByConnection = requestsBySandbox.get(connection);
			if (requestsByConnection == null) {
				requestsByConnection = new HashMap<ConfigurationFacade, Set<LoadRequest>>();
				requestsBySandbox.put(connection, requestsByConnection);
			}		
			Set<LoadRequest> requestsByConfig = requestsByConnection.get(config);
			if (requestsByConfig == null) {
				requestsByConfig = new HashSet<LoadRequest>();
				requestsByConnection.put(config, requestsByConfig);
			}		
			requestsByConfig.add((LoadRequest)request);
			
		}
		
		// One evaluator is created lazily on the first sandbox entry and shared by every entry, so
		// no requests means no evaluator.
		MultipleSandboxLoadEvaluator loadEvaluator = null;
		for (Map.Entry<ISandbox, Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>> entry : requestsByCFA.entrySet()) {
			ISandbox sandbox = entry.getKey();
			Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> allRequests = entry.getValue();
			if (loadEvaluator == null) {
				loadEvaluator = new MultipleSandboxLoadEvaluator();
	    	}
			loadEvaluator.setRequests(sandbox, allRequests);
			// Collisions and new shares belong to the whole operation, not to one sandbox, so the
			// same values are passed again for each sandbox entry.
			loadEvaluator.setCollisionsValues(loadOperation.getCollisions());
			Collection<IShareableToLoad> newSharesToLoad = loadOperation.getNewSharesToLoad();
			ArrayList<LoadLocation> treesToLoad = new ArrayList<LoadLocation>();
			// Each new share's load location is cast to LoadLocation to build the list of trees to
			// load.
			for (Iterator it=newSharesToLoad.iterator(); it.hasNext();) {
				IShareableToLoad shareToLoad = (IShareableToLoad)it.next();
				ILoadLocation loadLocation = shareToLoad.getLoadLocation();
				treesToLoad.add((LoadLocation) loadLocation);
			}			
			loadEvaluator.setTreesToLoadValues(treesToLoad);		
		}
		return loadEvaluator;
	}
	
	/**
	 * A null evaluator, meaning there were no requests, leaves the result collection unchanged.
	 */
	private void validateMultipleCopyFileAreas(MultipleSandboxLoadEvaluator evaluator, Collection<IMultipleSandboxLoad> result, IProgressMonitor progress) throws FileSystemException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		if (evaluator != null) {
			result.addAll(evaluator.getMultipleSandboxLoads(monitor.newChild(100)));
		}
	}

	/**
	 * Nothing is shown when there are no invalid requests or locations; otherwise every status is
	 * wrapped in one parent status for a single dialog.
	 */
	public void promptInvalidLoadRequests(final Shell shell) {
		final List<IStatus> status = processInvalidLoadRequests();
		if (!status.isEmpty()) {
			// Open the error dialog on the display thread.
			SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
				public void run() {
					ErrorDialog.openError(shell, Messages.SparseLoadWizard_ReportError_InvalidLoad_1, null,
							StatusUtil.newStatus(this, Messages.SparseLoadWizard_ReportError_InvalidLoad_2, status));
				}
			});
		}
	}
	
	/**
	 * Invalid requests are reported before invalid locations, so their statuses come first in the
	 * dialog.
	 */
	private List<IStatus> processInvalidLoadRequests() {
		Collection<ILoadRequest> requests = new ArrayList<ILoadRequest>();
		List<IStatus> status = new ArrayList<IStatus>();
		Collection<IInvalidLoadRequest> invalids = loadOperation.getInvalidLoadRequests();
		for (IInvalidLoadRequest invalidLoadRequest : invalids) {
			accumulateStatus(invalidLoadRequest, status);
			requests.add(invalidLoadRequest.getInvalidRequest());
		}
		Collection<IInvalidLoadLocation> invalidLoadLocations = loadOperation.getInvalidLoadLocations();
		for (IInvalidLoadLocation invalidLoadLocation : invalidLoadLocations) {
			accumulateStatus(invalidLoadLocation, status);
			requests.add(invalidLoadLocation.getLoadRequest());
		}
		
		return status;
		
	}
	
	/**
	 * Adds one status per overlapped sandbox, per overlapped load request and per overlapped
	 * share, plus one more when a shareable is already present at the location. For example, a
	 * location overlapping two sandboxes and one share yields three entries, or four if something
	 * is already present there.
	 */
	private Collection<IStatus> accumulateStatus(IInvalidLoadLocation invalidLoadLocation, List<IStatus> statusList) {
		ILoadRequest loadRequest = invalidLoadLocation.getLoadRequest();
		for (ISandbox sandbox : invalidLoadLocation.getSandboxesOverlapped()) {
			statusList.add(StatusUtil.newStatus(this, NLS.bind(Messages.SparseLoadWizard_ReportError_SandboxesOverlap_1, loadRequest.getSandbox().getRoot().toOSString(), sandbox.getRoot().toOSString())));
		}
		for (ILoadRequest request : invalidLoadLocation.getLoadRequestsOverlapped()) {
			statusList.add(StatusUtil.newStatus(this, NLS.bind(Messages.SparseLoadWizard_ReportError_SandboxesOverlap_2, toString(loadRequest), toString(request))));
		}
		
		for (IShare share : invalidLoadLocation.getSharesOverlapped()) {
			// The reported path is sandbox-relative: a relative load path of a/b and a versionable
			// named x give a/b/x.
			final String sandboxRelativeLoadPath = loadRequest.getRelativeLoadPath().append(getVersionableName(loadRequest)).toString();
			statusList.add(StatusUtil.newStatus(this, NLS.bind(Messages.SparseLoadWizard_ReportError_SandboxesOverlap_3, new Object[] {sandboxRelativeLoadPath, loadRequest.getSandbox().getRoot().toOSString(), share.getShareable().getLocalPath().toString()})));
		}
		IShareable share = invalidLoadLocation.getPresentLoadLocation();
		if (share != null) {
			final String sandboxRelativeLoadPath = loadRequest.getRelativeLoadPath().append(getVersionableName(loadRequest)).toString();
			statusList.add(StatusUtil.newStatus(this, NLS.bind(Messages.SparseLoadWizard_ReportError_SandboxesOverlap_3, new Object[] {sandboxRelativeLoadPath, loadRequest.getSandbox().getRoot().toOSString(), share.getLocalPath().toString()})));
		}
		return statusList;
	}

	/**
	 * A readable path is looked up only for folder versionables; when none is found the
	 * operation's own status is reported unchanged.
	 */
	@SuppressWarnings("restriction")
	private void accumulateStatus(IInvalidLoadRequest invalidLoadRequest, List<IStatus> status) {
		ILoadRequest request = invalidLoadRequest.getInvalidRequest();
		String path = null;
		if (request.getVersionableToLoad() instanceof IFolderHandle) {
			path = findFolder(request.getComponent(), (IFolderHandle)request.getVersionableToLoad());
		}
		if (path == null) {
			status.add(invalidLoadRequest.getStatus());
		} else {
			String message = null;
			// Project-name and missing-item reasons become warnings naming the path, while an
			// invalid sandbox keeps the operation's own status.
			switch (invalidLoadRequest.getReason()) {
				case InvalidProjectName : 
					message = NLS.bind("{0} is an invalid folder name.", path);
					status.add(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, message));
				break;
				case NonExistantItem : 
					message = NLS.bind("{0} no longer exists in the configuration.", path);
					status.add(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, message));
				break;
				case InvalidSandbox : 
					status.add(invalidLoadRequest.getStatus());
				break;
				// Any other reason produces a warning that includes the reason's string form.
				default : 
					message = NLS.bind("{0} could not be loaded because {1}", path, invalidLoadRequest.getReason().toString());
					status.add(FileSystemStatusUtil.getStatusFor(IStatus.WARNING, message));
					break;
			}
		}
		
	}
	
	private String findFolder(IComponentHandle component, IFolderHandle folderToLoad) {
		return null;
	}

	/**
	 * Builds the full OS path of the load target: sandbox root, then the relative load path, then
	 * the versionable name, e.g. root /ws, path a and name x give /ws/a/x on a POSIX system.
	 */
	private String toString(ILoadRequest loadRequest) {
		return loadRequest.getSandbox().getRoot().append(loadRequest.getRelativeLoadPath()).append(getVersionableName(loadRequest)).toOSString();
	}
	
	
	/**
	 * A non-null, non-empty alternative name wins over the versionable's own name.
	 */
	private String getVersionableName(ILoadRequest loadRequest) {
		if (loadRequest.getAlternativeName() != null && loadRequest.getAlternativeName().length() > 0) {
			return loadRequest.getAlternativeName();
		}
		return getName(loadRequest.getVersionableToLoad());
	}
	
	/**
	 * Only a full IVersionable carries a name; a bare handle yields the localised unknown-name
	 * message.
	 */
	private String getName(IVersionableHandle handle) {
		if (handle instanceof IVersionable) {
			IVersionable v = (IVersionable) handle;
			return v.getName();
		}
		return Messages.SparseLoadWizard_UnknownVersionableName;
	}

	
}
