package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.IRemoteFileDescriptor;
import com.ibm.team.enterprise.metadata.query.ui.SparseLoadWizardInput;
import com.ibm.team.enterprise.metadata.query.ui.util.JazzFile;
import com.ibm.team.enterprise.metadata.query.ui.util.PhysicalImpactAnalysisCalculator;
import com.ibm.team.enterprise.metadata.query.ui.util.SparseLoadUtils;
import com.ibm.team.enterprise.metadata.query.ui.util.UIUtils;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.IExtraLoadWizard;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadWizardInput;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.NamedSiloedItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * This is the root wizard for sparse load handling
 */
public class SparseLoadWizard extends Wizard implements IPageChangedListener {
	
	/**
	 * When true, the steps of the wizard are traced to standard output.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * True until calculateFilesToLoad has stored a result in the model. It is set again when the
	 * user returns to the search path or blind load page, so the next visit to the workspace page
	 * recomputes the files.
	 */
	private boolean needModelUpdate;
	/**
	 * Shared with the search path and workspace pages through their constructors, and with the
	 * file page through ensureModelExists and updateModel.
	 */
	private final SparseLoadModel model;
	/**
	 * Only SelectResult, IRemoteFileDescriptor and IResource entries are used; pageChanged reads
	 * element 0, so the array must not be empty.
	 */
	private final Object[] selection;
	private final SearchPathPage searchPathPage;
	private final SelectRepositoryWorkspacePage selectRWSPage;
	private final SelectFilesToLoadPage selectFilesPage;
	/**
	 * Captured in performFinish before evaluate runs; getFilesToLoad iterates it, so
	 * getLoadOperation can only build a new operation after performFinish has set it.
	 */
	private List<Object> checkedNodes;
	/**
	 * True when the sparse input or the extra wizard's input must be rebuilt. Only a run of
	 * initializeExtraLoadWizard that completes clears it.
	 */
	private boolean needInputUpdate;
	
	// Support optional extension points
	private final BlindLoadPage blindLoadPage;
	/**
	 * Set only by initializeExtraLoadWizard, and reset to null when the user goes back to the
	 * search path or blind load page.
	 */
	protected SparseLoadWizardInput input;
	/**
	 * The extra load wizard chosen on the blind load page, or null when none is chosen or after
	 * the user has gone back.
	 */
	IExtraLoadWizard wizard;
	/**
	 * Read from the blind load page in getNextPage; null or empty means no extra wizard was
	 * chosen.
	 */
	private String extraWizardId;
	/**
	 * Workspace connection for which the sparse input or the extra input was last built;
	 * getNextPage compares it with the model's current connection to detect that the user picked
	 * another workspace.
	 */
	private IWorkspaceConnection currentWks;
	/**
	 * Built by initializeSparseInput and consulted by evaluate and getLoadOperation; when it is
	 * null, the sandbox falls back to the Eclipse workspace root.
	 */
	private SparseInput sparseInput;
	
	/**
	 * Cached load operation; performFinish resets it to null so each finish attempt builds
	 * requests from the current checked nodes.
	 */
	private ILoadOperation loadOp4LocalSandbox;

	/**
	 * loadDependencies sets the title and decides whether the search path page exists; later code
	 * treats the presence of that page as the load-with-dependencies flag.
	 */
	public SparseLoadWizard(Object[] selection, boolean loadDependencies, ITeamRepository repo) {
		
		setWindowTitle(loadDependencies ? 
				Messages.SparseLoadWizard_Title_LoadWithDependencies : 
				Messages.SparseLoadWizard_Title_LoadFiles);
		
		model = new SparseLoadModel(repo);
		this.selection= selection;
		
		searchPathPage = loadDependencies ? new SearchPathPage(repo, model) : null;
		selectRWSPage = new SelectRepositoryWorkspacePage(model);
		selectFilesPage = new SelectFilesToLoadPage();
		// The blind load page is created only when at least one extra load wizard is contributed,
		// so without contributions it is neither added nor consulted.
		if (extraWizardsExist()) {
			blindLoadPage = new BlindLoadPage();
		} else {
			blindLoadPage = null;
		}
		
		// Forces the first visit to the workspace page to compute the files to load.
		needModelUpdate = true;
		setNeedsProgressMonitor(true);
	}

	/**
	 * Pages are added in the order blind load, search path, workspace, files; the default
	 * next-page order follows this, except where getNextPage diverts into the extra wizard.
	 */
	public void addPages() {
		if (blindLoadPage != null) {
			addPage(blindLoadPage);
		}
		if (searchPathPage != null) {
			addPage(searchPathPage);
		}
		addPage(selectRWSPage);
		addPage(selectFilesPage);
	}
	
	/**
	 * Called when the wizard's <code>OK</code> button is pressed
	 * Return <code>false</code> to indicate that the request to finish the wizard has been denied.
	 * If the evaluation returns <code>Status.CANCEL_STATUS</code> then the wizard returns to the selectFilesPage.
	 */
	public boolean performFinish() {
		// Nothing to do except return true when performFinish is called for the extra wizard
		if (isLoadOpForExtraWizard()) {
			if (DEBUG) System.out.println("SparseLoadWizard#performFinish for extra wizard");
			return true;
		}
		
		// This is evaluating the set of files to load based on the actual selections and dependency calculations
		selectFilesPage.ensureModelExists(model); // (if user never visited the file selection page)
		// Only SparseLoadNode and IWorkspaceConnection entries among these are turned into files
		// by getFilesToLoad.
		checkedNodes = selectFilesPage.getFullyCheckedElements();
		IStatus status;
		if (DEBUG) System.out.println(">>SparseLoadWizard#performFinish evaluate the requests");
		// Drops the operation cached by any earlier attempt, so getLoadOperation rebuilds it
		// inside evaluate.
		loadOp4LocalSandbox = null;
		// Yields OK, CANCEL_STATUS when a load spans more than one sandbox, or the error status of
		// a failure or cancellation.
		status = evaluate();
		
		// If we could not proceed, return false and go back to select file page
		if (status == Status.CANCEL_STATUS)
			getContainer().showPage(selectFilesPage);
		
		if (DEBUG) System.out.println("<<SparseLoadWizard#performFinish return: " + status.isOK());
		// Any status other than OK keeps the wizard open.
		return status.isOK(); 
	}
	
	/**
	 * The first name-item pair is skipped and the remaining names form the path; for example names
	 * [X, proj, src, a.cbl] give the location proj/src/a.cbl.
	 */
	private static IRelativeLocation calculateRelativeLocation(IAncestorReport report) {
		List<INameItemPair> niPairs = report.getNameItemPairs();
		int numNIPairs = (niPairs == null) ? 0 : niPairs.size();
		String[] locationParts = new String[numNIPairs - 1];
		for (int i = 1; i < numNIPairs; i++)
			locationParts[i - 1] = niPairs.get(i).getName();
		return new RelativeLocation(locationParts);
	}
	
	/**
	 * The component and file UUIDs come from the componentId and fileItemId bindings; when either
	 * binding is missing, the result adds nothing.
	 */
	private static void addFileItemHandle(Map<UUID, Set<UUID>> compToVersionablesMap, SelectResult selectResult) {
		Map<String, String> bindingMap = SparseLoadUtils.parseSelectResult(selectResult);
		String compUUID = bindingMap.get("componentId"); //$NON-NLS-1$
		if (compUUID != null) {
			String fileUUID = bindingMap.get("fileItemId"); //$NON-NLS-1$
			if (fileUUID != null)
				addFileItemHandle(compToVersionablesMap, UUID.valueOf(compUUID), UUID.valueOf(fileUUID));
		}
	}
	
	/**
	 * Creates the set for a component on first use; because it is a set, a file reached both as a
	 * selection and as a dependency is stored once.
	 */
	private static void addFileItemHandle(Map<UUID, Set<UUID>> compToVersionablesMap, UUID compUUID, UUID fileUUID) {
		Set<UUID> fileUUIDs = compToVersionablesMap.get(compUUID);
		if (fileUUIDs == null) {
			fileUUIDs = new HashSet<UUID>();
			compToVersionablesMap.put(compUUID, fileUUIDs);
		}
		fileUUIDs.add(fileUUID);
	}
	
	/**
	 * Calculates the set of files to load into the component
	 * @param selection 
	 * @param loadWithDeps :  true if loading with dependencies
	 * @param applySearchPath : true if searchpath processing
	 * @param langdef : the language definition
	 * @param builddef : the build definition (for searchpath)
	 * @param monitor
	 * @return a Map containing the file items to load, keyed by component
	 * @throws TeamRepositoryException
	 */
	private static Map<UUID, Set<UUID>> calculateFilesToLoad(Object[] selection,
															 boolean loadWithDeps,
															 boolean applySearchPath, 
															 ILanguageDefinition langdef, 
															 IBuildDefinition builddef, 
															 IProgressMonitor monitor) 
															 throws TeamRepositoryException {
		// The first loop adds each selected file directly and prepares one calculator per
		// selection; the second loop gathers dependencies; the last loop merges them into the same
		// per-component sets.
		Map<UUID, Set<UUID>> compToVersionablesMap = new HashMap<UUID,Set<UUID>>();
		List<PhysicalImpactAnalysisCalculator> calcs = new ArrayList<PhysicalImpactAnalysisCalculator>();
		
		List<SelectResult> dependencies = new ArrayList<SelectResult>();
				
		// Selected results and remote files are always added themselves. Resources add nothing
		// directly and contribute only their dependencies, only when loading with dependencies.
		// Any other object is ignored.
		for (Object sel : selection) {
			if (sel instanceof SelectResult) {
				SelectResult selectResult = (SelectResult)sel;				
				addFileItemHandle(compToVersionablesMap, selectResult); // Always add selected versionables					
				if (loadWithDeps) {					
					calcs.add(new PhysicalImpactAnalysisCalculator(selectResult, monitor));
				}
			} else if (sel instanceof IRemoteFileDescriptor) {
				JazzFile jazzFile = JazzFile.createJazzFile((IRemoteFileDescriptor)sel, monitor);
				addFileItemHandle(compToVersionablesMap, UUID.valueOf(jazzFile.getComponentId()), UUID.valueOf(jazzFile.getFileItemId()));
				if (loadWithDeps) {
					calcs.add(new PhysicalImpactAnalysisCalculator(jazzFile));
				}
			} else if (loadWithDeps) {
				if (sel instanceof IResource) {
					calcs.add(new PhysicalImpactAnalysisCalculator((IResource)sel, monitor));
				} 
			}
		}			
		
		// Only the first calculator looks up the ignore-file-types setting; with three calculators
		// there is one lookup and two setIgnoreFileTypes calls reusing its value.
		Boolean cachedIgnoreFlag=null;
		for (PhysicalImpactAnalysisCalculator calc : calcs) {
			List<SelectResult> calculatedDependencies;
			if (cachedIgnoreFlag == null) {
				// Only perform lookup for first time
				cachedIgnoreFlag = Boolean.valueOf(calc.isIgnoreFileTypes(monitor));
			} else {		
				// Then reuse same value if more calculators
				calc.setIgnoreFileTypes(cachedIgnoreFlag);
			}
			
			// Calculate the dependencies
			if (loadWithDeps && applySearchPath && langdef != null && builddef != null) {
				calculatedDependencies = calc.calculatePhysicalDependencies(langdef, builddef, monitor);
			} else {
				calculatedDependencies = calc.calculateLogicalDependencies2(null, monitor);
			}
			dependencies.addAll(calculatedDependencies);
		}
		
		for (SelectResult selectResult : dependencies) {
			addFileItemHandle(compToVersionablesMap, selectResult);
		}
		
		return compToVersionablesMap;
	}

	/**
	 * Groups file handles by the folder location they will be loaded into; each key later becomes
	 * one requestLoad call.
	 */
	private static void addFile(IFileItemHandle thisFile, IRelativeLocation relLoc,
			Map<IRelativeLocation, List<IFileItemHandle>> result) {
		List<IFileItemHandle> fileList = result.get(relLoc);
		if (fileList == null) {
			fileList = new ArrayList<IFileItemHandle>();
			result.put(relLoc, fileList);
		}
		fileList.add(thisFile);
	}
	
	/**
	 * For one component's configuration, maps each file to its parent folder location and adds,
	 * once per project, the project's .project file plus, per file, a matching .properties side
	 * file under the project's .ibmi folder when these resolve to files.
	 */
	private Map<IRelativeLocation, List<IFileItemHandle>> buildRelativePathRequests(IConfiguration config, Set<UUID> allUUIDsToLoad, IProgressMonitor monitor) throws TeamRepositoryException {
		// Map of FileItemHandles in a given relative location
		Map<IRelativeLocation, List<IFileItemHandle>> result = new HashMap<IRelativeLocation, List<IFileItemHandle>>();
		
		// Cache of projects processed
		Set<String> projectsProcessed = new HashSet<String>();
		
		// Get the handle of the configuration root component path (same as root folder handle)
		IFolderHandle componentRootHandle = config.rootFolderHandle(monitor);
		
		// Build up list of fileItemHandles
		List<IFileItemHandle> allFilesToLoad = new ArrayList<IFileItemHandle>(allUUIDsToLoad.size());
		for (UUID thisUUID : allUUIDsToLoad) {
			// Handles are created from the item UUID alone, with a null state id.
			allFilesToLoad.add((IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(thisUUID, null));
		}
		
		// Determine the ancestor paths
		List<IAncestorReport> ancestorReports = config.determineAncestorsInHistory(allFilesToLoad, monitor);
		
		int numFiles = (allFilesToLoad == null) ? 0 : allFilesToLoad.size();
		for (int i = 0; i < numFiles; i++) {
			IRelativeLocation relLoc = calculateRelativeLocation(ancestorReports.get(i));
			
			// Always add the fileItemHandle to the specific location
			addFile(allFilesToLoad.get(i), relLoc.removeLastSegments(1), result);
			
			// First segment is assumed to be the project name
			String projectName = relLoc.segment(0);
			
			// Add .project file if not already processed this project
			if (!projectsProcessed.contains(projectName)) {
				IVersionableHandle dotProject = config.resolvePath(componentRootHandle, new String[]{projectName, ".project"}, monitor); //$NON-NLS-1$ 
				if (dotProject instanceof IFileItemHandle) {
					addFile((IFileItemHandle) dotProject, new RelativeLocation(projectName), result);
				}
				projectsProcessed.add(projectName);
			}
			
			// Add IBMi file if exists
			String[] folderRelPathSegments = relLoc.removeFirstSegments(1).removeLastSegments(1).segments();
			int numFolderRelPathSegments = folderRelPathSegments.length;
			String[] sideFileSegments = new String[numFolderRelPathSegments + 3];
			sideFileSegments[0] = projectName;
			sideFileSegments[1] = ".ibmi"; //$NON-NLS-1$ 
			for (int j = 0; j < folderRelPathSegments.length; j++) {
				sideFileSegments[2 + j] = folderRelPathSegments[j];
			}
			sideFileSegments[sideFileSegments.length - 1] = relLoc.segment(relLoc.segmentCount() - 1) + ".properties"; //$NON-NLS-1$
			IVersionableHandle ibmiSideFile = config.resolvePath(componentRootHandle, sideFileSegments, monitor);
			// A path that resolves to a folder or to nothing fails the instanceof check and is
			// skipped.
			if (ibmiSideFile instanceof IFileItemHandle) {
				addFile((IFileItemHandle) ibmiSideFile, new RelativeLocation(sideFileSegments).removeLastSegments(1), result);
			}
		}
		
		return result;
	}

	public IWorkspace getWorkspaceToLoadFrom() {
		// Resolves the workspace behind the connection currently chosen in the model.
		return model.getWorkspaceToLoadFrom().getResolvedWorkspace();
	}

	/**
	 * Returns the cached operation when one exists. Otherwise it builds one whose conflicts go to
	 * the shared dilemma handler, targets the sparse input's sandbox or the Eclipse workspace
	 * root, and issues one request per component and folder location.
	 */
	public ILoadOperation getLoadOperation(IProgressMonitor monitor) throws TeamRepositoryException {
        if (loadOp4LocalSandbox != null) {
            return loadOp4LocalSandbox;
        }
		ILoadOperation loadOp = IOperationFactory.instance
				.getLoadOperation(SparseLoadDilemmaHandler.getInstance());
		ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(
				(sparseInput!=null) ? sparseInput.getSandboxPath() : new PathLocation(ResourcesPlugin
						.getWorkspace().getRoot().getLocation()), false);
		loadOp.setEclipseSpecificLoadOptions(2);
		
		IWorkspaceConnection wsConn = model.getWorkspaceToLoadFrom();
		// getFilesToLoad expands the checked nodes into file UUIDs per component; each component's
		// files are then grouped by folder for its own configuration.
		for (Map.Entry<UUID, Set<UUID>> thisCompLoad : getFilesToLoad(monitor).entrySet()) {
			IComponentHandle compHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(thisCompLoad.getKey(), null);
			Map<IRelativeLocation, List<IFileItemHandle>> allRequests = buildRelativePathRequests(wsConn.configuration(compHandle), thisCompLoad.getValue(), monitor);
			for (Map.Entry<IRelativeLocation, List<IFileItemHandle>> relPathToItem : allRequests.entrySet()) {
				loadOp.requestLoad(sandbox, relPathToItem.getKey(), wsConn, compHandle,	relPathToItem.getValue());
			}
		}
		
        // Cached so a later call within the same finish attempt reuses the same requests.
        loadOp4LocalSandbox = loadOp;
        if (DEBUG)
            System.out
                .println("-- SparseLoadWizard#getLoadOperationOnLocalSandbox for local sandbox:<" +sandbox+ ">");
		return loadOp4LocalSandbox;
	}

	/**
	 * Called whenever the selected page changes
	 */
	public void pageChanged(PageChangedEvent event) {
		// Going back to the search path or blind load page discards the computed model, the sparse
		// input, the extra wizard and its input, so they are rebuilt on the next forward pass.
		Object page = event.getSelectedPage();
		// Going back to these pages discards the computed model, the sparse input, the extra
		// wizard and its input, so they are rebuilt on the next forward pass.
		if (page == searchPathPage || page == blindLoadPage) {
			needModelUpdate = true; // make sure that the filespage and search path page info is current
			needInputUpdate = true; // make sure the load wizard is re-initialized
			sparseInput = null;
			wizard = null; 
			input = null;
			getContainer().updateButtons();
		} else if (page == selectRWSPage) {
			if (needModelUpdate) {
				if (DEBUG) System.out.println(">>SparseLoadWizard#pageChanged update model");
				needInputUpdate = true;
				sparseInput = null;
				// will set value if the first selection is a shared resource
				final UUID[] toSelect = new UUID[1];
				try {
					// Runs forked and cancelable, so the repository queries report progress in the
					// dialog instead of blocking the UI thread.
					getContainer().run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException {
							try {
								// The search path page exists only when loading with dependencies,
								// so its presence doubles as that flag.
								boolean loadWithDeps = searchPathPage != null;
								model.setToLoad(calculateFilesToLoad(selection,
										loadWithDeps,
										loadWithDeps ? searchPathPage.applySearchPath() : false, 
										loadWithDeps ? searchPathPage.getLangdef() : null,
										loadWithDeps ? searchPathPage.getBuilddef() : null,
										monitor));
								// Cleared only after a successful calculation; on failure or
								// cancellation it stays true and the next visit retries.
								needModelUpdate = false;
								// Only the first selected element is checked. If it is a shared
								// resource, its repository workspace connection id is preselected
								// on the workspace page.
								if (selection[0] instanceof IResource) {
									IShareable shareable = ((IResource) selection[0])
											.getAdapter(IShareable.class);
									if (shareable != null) {
										IShare share = shareable.getShare(monitor);
										if (share != null) {
											toSelect[0] = share.getSharingDescriptor().getConnectionHandle().getItemId();
										}
									}
								}
							} catch (TeamRepositoryException ex) {
								// Wrapped because the runnable may only throw
								// InvocationTargetException or InterruptedException.
								throw new InvocationTargetException(ex);
							}
						}
					});	
				} catch (InvocationTargetException ex) {
					Activator.log(Messages.SparseLoadWizard_ErrorCalculatingFilesToLoad, ex);
					Throwable t = ex.getCause();
					// Falls back to the wrapper when no cause is attached, so the dialog always
					// has an exception to show.
					if (t == null) t = ex;
					UIUtils.showError(Messages.SparseLoadWizard_Error, 
							Messages.SparseLoadWizard_ErrorCalculatingFilesToLoad, 
							t);
				} catch (InterruptedException ie) {
					// Canceled by the user
				}

				// Runs after failure or cancellation too, with null when no shared resource
				// supplied an id.
				selectRWSPage.scheduleRWSUpdate(toSelect[0]);
				if (DEBUG) System.out.println("<<SparseLoadWizard#pageChanged update model");
			}
			
			// The extra wizard is created once per chosen id and recreated only after going back
			// has reset it to null.
			if (extraWizardId != null && wizard == null) {
				wizard = createExtraLoadWizard(extraWizardId);
			}
		} else if (page == selectFilesPage) {
			// The file page is refreshed from the model each time it is shown.
			selectFilesPage.updateModel(model);
		} else {
			// Any other page belongs to the extra wizard; its starting page is requested and the
			// return value is ignored.
			if (wizard != null)
				wizard.getStartingPage();
		} 
	}

	public IWizardPage getNextPage(IWizardPage page) {
		if (page == blindLoadPage) {
			extraWizardId = blindLoadPage.getSelectedExtraWizardId();
			// A non-empty id means an extra wizard was chosen, and the model's build definition
			// flag follows that choice.
			if (extraWizardId != null && extraWizardId.length() > 0) {
				model.setBuildDefinitionChecked(true);
			} else {
				wizard = null;
				model.setBuildDefinitionChecked(false);
			}
			return super.getNextPage(page);
		}
		
		// Handing off to Load wizard
		if (page == selectRWSPage) {
			if (wizard != null) {
				// The extra input is rebuilt when it is stale, or the wizard is recreated when the
				// user switched workspaces since the last build; control then moves to the extra
				// wizard's own pages.
				if (needInputUpdate) {
					initializeExtraLoadWizard();
				} else if (!currentWks.equals(model.getWorkspaceToLoadFrom())) {
					wizard = createExtraLoadWizard(extraWizardId);
					initializeExtraLoadWizard();
				}
				return wizard.getStartingPage();
			} else {
				// Without an extra wizard, the sparse input is built on the first pass or rebuilt
				// after a change of workspace.
				if (sparseInput == null || (currentWks != null && !currentWks.equals(model.getWorkspaceToLoadFrom()))) {
					initializeSparseInput();
				}
			}
		} else {
			// Pages after the workspace page belong to the extra wizard, so it decides what
			// follows them.
			if (page != searchPathPage && page != selectRWSPage && page != blindLoadPage && wizard != null)
				return wizard.getNextPage(page);
		}
		return super.getNextPage(page);
	}

	/**
	 * Checked folder nodes are expanded recursively and file nodes add their own item id. A
	 * checked workspace connection adds every file of every component. Other entries are ignored.
	 */
	private Map<UUID, Set<UUID>> getFilesToLoad(final IProgressMonitor monitor) throws TeamRepositoryException {
		Map<UUID, Set<UUID>> toLoad = new HashMap<UUID, Set<UUID>>();
		for (Object checkedItem : checkedNodes) {
			if (checkedItem instanceof SparseLoadNode) {
				SparseLoadNode node = (SparseLoadNode) checkedItem;
				IConfiguration config = node.getConfiguration();
				UUID compUUID = config.component().getItemId();
				Set<UUID> filesToLoad = toLoad.get(compUUID);
				if (filesToLoad == null) {
					filesToLoad = new HashSet<UUID>();
					toLoad.put(compUUID, filesToLoad);
				}
				if (node.isFolder()) {
					filesToLoad.addAll(getSubfiles(config, (IFolderHandle) node.getHandle(), monitor));
				} else {
					filesToLoad.add(node.getHandle().getItemId());
				}
			} else if (checkedItem instanceof IWorkspaceConnection) {
				IWorkspaceConnection wsConn = (IWorkspaceConnection) checkedItem;
				List<IComponentHandle> compHandles = wsConn.getComponents();
				for (IComponentHandle thisCompHandle : compHandles) {
					IConfiguration config = wsConn.configuration(thisCompHandle);
					UUID compUUID = thisCompHandle.getItemId();
					Set<UUID> filesToLoad = toLoad.get(compUUID);
					if (filesToLoad == null) {
						filesToLoad = new HashSet<UUID>();
						toLoad.put(compUUID, filesToLoad);
					}
					filesToLoad.addAll(getSubfiles(config, config.rootFolderHandle(monitor), monitor));
				}
			}
		}
		return toLoad;
	}

	/**
	 * Recurses depth first and returns only non-folder entries, so an empty folder or a folder
	 * holding only empty folders gives an empty set.
	 */
	private Set<UUID> getSubfiles(IConfiguration config, IFolderHandle folderHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		Set<UUID> subfiles = new HashSet<UUID>();
		Iterator<IVersionableHandle> kids = config.childEntries(folderHandle, monitor).values().iterator();
		while (kids.hasNext()) {
			IVersionableHandle thisKid = kids.next();
			if (thisKid instanceof IFolderHandle) {
				subfiles.addAll(getSubfiles(config, (IFolderHandle) thisKid, monitor));
			} else {
				subfiles.add(thisKid.getItemId());
			}
		}
		return subfiles;
	}

	public boolean canFinish() {
		// With an extra wizard chosen and fully initialized, finishing is refused on this wizard's
		// own first three pages and otherwise left to the extra wizard.
		if (extraWizardId != null && extraWizardId.length() > 0 && wizard != null && !needInputUpdate && !needModelUpdate) {
			IWizardPage currentPage = getContainer().getCurrentPage();
			if (currentPage == blindLoadPage || currentPage == searchPathPage || currentPage == selectRWSPage)
				return false;
			else
				return wizard.canFinish();
		} else {
			// An extra wizard id selected on the blind load page but not yet initialized blocks
			// finishing; otherwise the default rule, all pages complete, applies.
			if (blindLoadPage != null) { // can be null when no extra wizard exists
				String selectedWizardId = blindLoadPage.getSelectedExtraWizardId();
				if (selectedWizardId!= null && selectedWizardId.length() > 0)
					return false;
			}
		}
		return super.canFinish();
	}
	
	/**
	 * Returns true if the input is for a load performed by the extra wizard
	 */
	public boolean isLoadOpForExtraWizard() {
		// input is set only by initializeExtraLoadWizard and dropped when the user goes back, so
		// this is false until an extra wizard has been initialized for the current choices.
		return input != null && input.getLoadType() == 7;
	}
	
	/** 
	 * Return true if any matches found.   Used to decide if the BlindLoadPage will be shown
	 * @return true if any extra load wizard is available
	 */
	private boolean extraWizardsExist() {
		// At least one contributed extra load wizard makes the blind load page appear.
		if (BlindLoadPage.getExtraLoadWizardInformations(true).size()>0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates an instance of the load wizard for this load operation
	 * 
	 * @return the new wizard instance
	 */
	private IExtraLoadWizard createExtraLoadWizard(String id) {
		if (DEBUG) System.out.println(">>SparseLoadWizard#createExtraLoadWizard");
		// Every configuration element is instantiated before its id is compared. Elements that
		// fail or are of the wrong type are logged and skipped; the first one whose id matches is
		// returned, and null when none does.
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(
				BlindLoadPage.FILESYSTEM_IDE_UI_PLUGIN_ID, BlindLoadPage.EXTRA_LOAD_WIZARDS_EP);
		IExtension[] extensions = ep.getExtensions();
		for (IExtension extension : extensions) {
			for (IConfigurationElement ce : extension.getConfigurationElements()) {
				try {
					IExtraLoadWizard wizard= (IExtraLoadWizard) ce.createExecutableExtension("class"); //$NON-NLS-1$
					if (id.equals(ce.getAttribute(BlindLoadPage.EXTRA_LOAD_WIZARD_ID_ATTR))) {
						if (DEBUG) System.out.println("<<SparseLoadWizard#createExtraLoadWizard wizard created");
						return wizard; 
					}
				} catch (CoreException e) {
					Activator.log(e.getStatus());
				} catch (ClassCastException e) {
					Activator.log(e.getMessage(), e);
				}
			}
		}
		if (DEBUG) System.out.println("<<SparseLoadWizard#createExtraLoadWizard NO wizard created");
        return null;

    }
	private void initializeExtraLoadWizard() {
		if (DEBUG) System.out.println(">>SparseLoadWizard#initializeExtraLoadWizard");
	   try {
		// Ensures the model exists even when the file page was never visited.
		selectFilesPage.ensureModelExists(model);  // (if user never visited the file selection page)
 		List<IComponentHandle> allComps = model.getWorkspaceToLoadFrom().getComponents();
 		
 		// Compute which Component elements need to be loaded and their versionables and reuse for both
 		// selectComponents (top) array as well as the selectedFolderSet()
				
		Map<UUID, Set<UUID>> toLoad = model.getVersionablesToLoad();
		Set<IComponentHandle> comps = new HashSet<IComponentHandle>();
		Set<NamedSiloedItem> items = new HashSet<NamedSiloedItem>();
		
		// Each component in the model is looked up linearly among the workspace's components.
		// Files of a component that the workspace lacks are left out of both the component set and
		// the item set.
		for (UUID comp : toLoad.keySet()) {
			// Lookup component
			boolean bFound = false;
			for ( IComponentHandle c : allComps) {
				if (comp.equals(c.getItemId())) {
					comps.add(c);
					bFound = true;
					break;
				}
			}
				
			if (bFound) {				
				for ( UUID item : toLoad.get(comp)) {
						// Each file UUID becomes an item tagged with the UUID of its component.
						items.add(new NamedSiloedItem(IFileItem.ITEM_TYPE, item, comp));
				}
			}
		}
		
		// Built with a null monitor, so this part runs on the calling thread without progress
		// reporting.
		input = new SparseLoadWizardInput(model.getWorkspaceToLoadFrom(), comps, null, new NullProgressMonitor());
		    
 	    // Set the build definition only when the search path applies
		input.setBuildDefinition(searchPathPage != null && searchPathPage.applySearchPath() ? searchPathPage.getBuilddef() : null);
		input.initialize();
				
		// Pass in the prebuilt extra wizard
		input.setExtraWizard(wizard, extraWizardId);

		LoadWizardInput.SelectedFoldersSet selectedFolders = input.getSelectedFolders();
		// The selected folders are seeded from the items and then refreshed below in a forked
		// runnable.
		selectedFolders.update(items);
		
 	    // making sure the folder information are up to date.
        try {
            getContainer().run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
						input.refreshSelectedFolders(monitor);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
                }
            });
        } catch (InvocationTargetException e) {
           	// A failed or canceled refresh is only logged; the input is still marked current
           	// below.
           	Activator.log(e.getMessage(), e);
        } catch (InterruptedException e) {
        	Activator.log(e.getMessage(), e);
        }       		
 	    
 	    // Reached only without a TeamRepositoryException above; otherwise the input stays marked
 	    // stale and the workspace is not recorded.
 	    needInputUpdate = false;
 	    currentWks = model.getWorkspaceToLoadFrom(); 	    
	   }  catch ( TeamRepositoryException e) {
			Activator.log(e.getMessage(), e);
			UIUtils.showError(Messages.SparseLoadWizard_Error,
					Messages.SparseLoadWizard_ErrorInitializingRemoteLoadWizard,					
					e);
	   }
 	   // These calls run whether or not the initialization above succeeded, handing the extra
 	   // wizard whatever input is set at that point.
 	   wizard.setLoadWizardInput(getLoadWizardInput());
       wizard.setContainer(getContainer());
       wizard.addPages();
       if (DEBUG) System.out.println("<<SparseLoadWizard#initializeExtraLoadWizard");
	}	
	
	/**
	 * Return the load input for the Configuration
	 * @return LoadWizardInput
	 */
	public LoadWizardInput getLoadWizardInput() {
		return input;
	}
	
	/**
	 * The runnable splits its progress into two units, one for building the load operation and one
	 * for evaluating its requests. Invalid requests are then shown on the UI thread. A load
	 * spanning more than one sandbox is passed to the dilemma handler and gives CANCEL_STATUS,
	 * which sends performFinish back to the file page.
	 */
	private IStatus evaluate() {
		try {
			final Collection<IMultipleSandboxLoad> multipleSandboxLoads = new ArrayList<IMultipleSandboxLoad>();
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					SubMonitor sub = SubMonitor.convert(monitor,
							Messages.SparseLoadWizard_CheckingLoadCondition_1,2);
					try {
						// The sparse input is null until getNextPage has left the workspace page
						// without an extra wizard; in that case nothing is evaluated here and the
						// step still reports OK unless a later branch changes it.
						if (sparseInput != null)
							sparseInput.evaluateLoadRequests(getLoadOperation(sub.newChild(1)),
									multipleSandboxLoads, sub.newChild(1));
					} catch (FileSystemException e) {
						throw new InvocationTargetException(e);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					} finally {
						sub.done();
					}
				}
			});
			if (sparseInput != null) {
				// Runs after the runnable returns because it needs the wizard's shell.
				sparseInput.promptInvalidLoadRequests(getShell());
			}
			boolean hasMultipleSandboxes = false;			
			// One load is enough: the loop stops at the first one that covers more than one
			// sandbox.
			for (IMultipleSandboxLoad multipleLoad : multipleSandboxLoads) {
				Collection<ISandbox> sandboxes = multipleLoad.getSandboxes();
				if (sandboxes.size() > 1) {
					hasMultipleSandboxes = true;
					break;
				}
			}

			if (hasMultipleSandboxes) {
				SparseLoadDilemmaHandler.getInstance()
						.multipleSandboxLoad(multipleSandboxLoads);
				return Status.CANCEL_STATUS;
			}

		} catch (InvocationTargetException e) {
			// A failure is converted to a status from its cause when one is attached, shown in an
			// error dialog, and returned, so the wizard stays open.
			Throwable cause = e.getCause();
			IStatus status;
			if (cause != null) {
				status = FileSystemStatusUtil.getStatusFor(cause);
			} else {
				status = FileSystemStatusUtil.getStatusFor(e);
			}
			ErrorDialog
					.openError(getShell(),
							Messages.SparseLoadWizard_CheckingLoadCondition_2,
							null, status);
			return status;
		} catch (InterruptedException e) {
			// A cancellation is returned as a status without any dialog.
			Throwable cause = e.getCause();
			IStatus status;
			if (cause != null) {
				status = FileSystemStatusUtil.getStatusFor(cause);
			} else {
				status = FileSystemStatusUtil.getStatusFor(e);
			}
			return status;
		}
		return Status.OK_STATUS;
	}
	
	private void initializeSparseInput() {
		if (DEBUG) System.out.println(">>SparseLoadWizard#initializeSparseInput");
		selectFilesPage.ensureModelExists(model);
		// Records the workspace so getNextPage can rebuild the input after the user picks another
		// one; the file page receives the same input instance.
		currentWks = model.getWorkspaceToLoadFrom();		
		sparseInput = new SparseInput();		    		  			   			
		selectFilesPage.setSparseInput(sparseInput);
		if (DEBUG) System.out.println("<<SparseLoadWizard#initializeSparseInput");
	}
}
