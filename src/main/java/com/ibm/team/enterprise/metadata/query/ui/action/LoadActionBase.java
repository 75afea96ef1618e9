/*
 * Lets the workbench load repository files named by a selection. selectionChanged stores the
 * selection. run() turns it into one logged-in repository, opens a SparseLoadWizard and, when the
 * user presses Finish, performs the load. Resolving the repository and logging in run in one
 * busy-cursor runnable, and the load runs in a second one; failures from each are reported in
 * error dialogs rather than thrown. After a plain load operation, the shared .project items that
 * were just loaded are unshared again, and their files stay on disk. Subclasses decide only
 * whether the wizard loads dependencies.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.IRemoteFileDescriptor;
import com.ibm.team.enterprise.metadata.query.ui.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.query.ui.util.SparseLoadUtils;
import com.ibm.team.enterprise.metadata.query.ui.util.UIUtils;
import com.ibm.team.enterprise.metadata.query.ui.wizard.SparseLoadWizard;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

abstract class LoadActionBase extends Action implements IObjectActionDelegate {

	/**
	 * Last selection passed in by selectionChanged; run() reads it, so selectionChanged must be
	 * called before run.
	 */
	private ISelection selection;

	/**
	 * Passed unchanged to the SparseLoadWizard constructor; LoadWithDependenciesAction returns
	 * true.
	 */
	protected abstract boolean loadDependencies();

	public LoadActionBase(String text) {
		super(text);
	}

	/**
	 * Delegate entry point; the IAction is never read, and the stored selection drives the work.
	 */
	public void run(IAction action) {
		run();
	}

	/**
	 * Returns the single repository behind the selection, or null after showing an error dialog.
	 * If the first element is a query result row, its repositoryId binding alone decides the
	 * repository. Otherwise every element is checked, and all repositories found must have the
	 * same id.
	 */
	private static ITeamRepository getRepository(Object[] selection, IProgressMonitor monitor) throws FileSystemException {
		if (selection[0] instanceof SelectResult) {
			Map<String, String> bindingMap = SparseLoadUtils.parseSelectResult((SelectResult) selection[0]);
			// If this binding is absent, repo stays null and the "cannot find repository" error
			// follows.
			String repoUUID = bindingMap.get("repositoryId"); //$NON-NLS-1$
			ITeamRepository repo = null;

			if (repoUUID != null) {
				repo = ImpactAnalysisUtils.lookupRepository(UUID.valueOf(repoUUID));
			}

			if (repo == null) {
				UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.SparseLoadWizard_Error, Messages.LoadActionBase_ErrorFindingRepo, null);
			}
			return repo;
		} else {
			// Elements that are neither adaptable nor remote file descriptors leave thisRepo null
			// and are skipped. For example, two files from repository A plus one unrelated object
			// still yield A.
			ITeamRepository foundRepo = null;
			for (Object sel : selection) {
				ITeamRepository thisRepo = null;
				if (sel instanceof IAdaptable) {
					IShareable thisShareable = ImpactAnalysisUtils.getSharable((IAdaptable) sel);
					if (thisShareable != null) {
						IShare thisShare = thisShareable.getShare(monitor);
						// A shareable without a share stops the whole action at the first such
						// file, naming its local path.
						if (thisShare == null) {
							UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.SparseLoadWizard_Error,
									NLS.bind(Messages.LoadActionBase_FileUnshared, thisShareable.getLocalPath().toString()), null);
							return null;
						}
					}
					thisRepo = ImpactAnalysisUtils.getTeamRepository(thisShareable);
				} else if (sel instanceof IRemoteFileDescriptor) {
					thisRepo = ImpactAnalysisUtils.lookupRepository(((IRemoteFileDescriptor) sel).getRepoUUID());
				}

				// The first non-null repository becomes the reference; each later one is compared
				// with it by id, not by object identity.
				if (foundRepo == null) {
					foundRepo = thisRepo;
				} else if (thisRepo != null && !foundRepo.getId().equals(thisRepo.getId())) {
					UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.SparseLoadWizard_Error, Messages.LoadActionBase_MultipleRepos, null);
					return null;
				}
			}
			if (foundRepo == null) {
				UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.SparseLoadWizard_Error, Messages.LoadActionBase_ErrorFindingRepo, null);
			}
			return foundRepo;
		}
	}

	public void run() {
		final Object[] selectedObjects;
		if (selection instanceof IStructuredSelection) {
			selectedObjects = ((IStructuredSelection) selection).toArray();
		} else {
			// what do we do for now we can't support this selection
			selectedObjects = null;
		}

		// A one-element array lets the anonymous runnable hand its result back, because the
		// runnable can only capture final locals.
		final ITeamRepository[] repo = new ITeamRepository[1];
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						repo[0] = getRepository(selectedObjects, monitor);

						// Login happens only when needed. A login failure arrives as
						// TeamRepositoryException and is rethrown wrapped, so busyCursorWhile
						// passes it to the catch below.
						if (repo[0] != null && !repo[0].loggedIn()) {
							repo[0].login(monitor);
						}
					} catch (TeamRepositoryException ex) {
						throw new InvocationTargetException(ex);
					}
				}
			});
		} catch (InvocationTargetException ex) {
			// The dialog gets the wrapped cause, not the wrapper, so the user sees the
			// repository's own error.
			UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.SparseLoadWizard_Error, Messages.LoadActionBase_ErrorLoggingIn, ex.getTargetException());
		} catch (InterruptedException e) {
			// do nothing for now
		}

		// Checking loggedIn again skips the wizard when no repository resolved, or when login
		// failed or was interrupted.
		if (repo[0] != null && repo[0].loggedIn()) {
			final SparseLoadWizard wizard = new SparseLoadWizard(selectedObjects, loadDependencies(), repo[0]);
			WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
			// With blocking on, open() returns only after the wizard closes, so status holds the
			// user's choice.
			dialog.setBlockOnOpen(true);
			dialog.addPageChangedListener(wizard);

			final int status = dialog.open();

			// Any result other than OK ends the action with nothing loaded.
			if (status == Window.OK) {
				try {
					PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								if (wizard.isLoadOpForExtraWizard()) {
									// enqueue stores a failure here instead of throwing it, so a
									// later failure replaces an earlier one. Only the last one is
									// rethrown after doLoad returns.
									final OperationFailedException[] exception = new OperationFailedException[1];

									// Runs each enqueued operation at once, on this runnable's
									// monitor, rather than scheduling it.
									IOperationRunner operationRunner = new IOperationRunner() {
										public void enqueue(String operationName, Operation toRun) {
											try {
												toRun.run(monitor, new StatusCollector());
											} catch (OperationFailedException e) {
												exception[0] = e;
											}
										}

										// Operations run as soon as they are enqueued, so there is
										// nothing pending to cancel.
										public void dequeue(Operation toCancel) {
											// do nothing
										}
									};

									wizard.getLoadWizardInput().doLoad(operationRunner);
									if (exception[0] != null)
										throw new InvocationTargetException(exception[0]);
								} else {
									// Order matters: the pending view is requested before the load
									// runs, and the unshare step must come after loadOp.run
									// because it looks up shareables in the sandbox the load has
									// just filled.
									ILoadOperation loadOp = wizard.getLoadOperation(monitor);
									LoadAction.requestShowPendingView(wizard.getWorkspaceToLoadFrom());
									loadOp.run(monitor);
									// The dot project file(s) just got loaded. Now we need to "unshare" them.
									getUnshareDotProjectOp(loadOp, repo[0], monitor).run(monitor);
								}
							} catch (TeamRepositoryException ex) {
								throw new InvocationTargetException(ex);
							}
						}
					});
				} catch (InterruptedException e) {
					// do nothing for now
				} catch (InvocationTargetException e) {
					// The failure is always logged first. A multi-status from the file system is
					// then shown with its children through showError2; any other failure shows the
					// exception itself.
					final String message = Messages.LoadActionBase_ErrorWhileLoading;
					Activator.log(message, e);
					if (e.getCause() instanceof FileSystemStatusException) {
						IStatus statusEx = ((FileSystemStatusException) e.getCause()).getStatus();
						if (statusEx != null && statusEx.isMultiStatus())
							UIUtils.showError2(com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.SparseLoadWizard_Title_LoadRepositoryfiles, message, statusEx);
						else {
							UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.SparseLoadWizard_Title_LoadRepositoryfiles, message, e);
						}
					} else
						UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.SparseLoadWizard_Title_LoadRepositoryfiles, message, e);
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		// The action is enabled only for a non-null, non-empty selection.
		setEnabled(this.selection != null && !this.selection.isEmpty());

	}

	/**
	 * No part is kept; the action works from the stored selection alone.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * Builds, but does not run, an unshare operation for the single-segment load requests whose
	 * shareable's local path ends in .project and is itself a share. When the load reports no
	 * requests, the returned operation has nothing requested.
	 */
	private static IUnshareOperation getUnshareDotProjectOp(final ILoadOperation loadOp, final ITeamRepository repo, IProgressMonitor monitor) throws FileSystemException {

		// The resolver answers only for this load's repository. It matches by id when an id is
		// given, otherwise by URI, and throws for anything else.
		final IUnshareOperation unshareOp = IOperationFactory.instance.getUnshareOperation(null, new IRepositoryResolver() {
			@Override
			public ITeamRepository getRepoFor(String uri, UUID id) throws TeamRepositoryException {
				if (id != null) {
					if (id.equals(repo.getId()))
						return repo;
				} else if (uri != null && uri.equals(repo.getRepositoryURI()))
					return repo;
				throw new TeamRepositoryException(Messages.LoadActionBase_ErrorFindingRepo);
			}
		});
		// Only the sharing is removed; the loaded files remain in the workspace.
		unshareOp.setDeleteContent(false);
		Collection<ILoadRequest> loadRequests = loadOp.getLoadRequests();
		if (loadRequests != null) {
			List<IShare> dotProjectShares = new ArrayList<IShare>();

			for (ILoadRequest loadRequest : loadRequests) {
				// We're only interested in requests that are loading a shared folder (meaning that relative load path is just one segment)
				if (loadRequest.getRelativeLoadPath().segmentCount() == 1) {

					// A null shareable means the sandbox has nothing for this versionable, so the
					// request is skipped.
					IShareable shareable = loadRequest.getSandbox().findShareable(loadRequest.getConnection().getContextHandle(), loadRequest.getComponent(), loadRequest.getVersionableToLoad(), monitor);
					if (shareable == null)
						continue;

					IRelativeLocation relLoc = shareable.getLocalPath();
					// For example, a local path ending in "ProjA/.project" passes, while
					// "ProjA/src" or an empty path is skipped.
					if (relLoc == null || relLoc.isEmpty() || !".project".equals(relLoc.toPath().lastSegment())) //$NON-NLS-1$
						continue;

					IShare dotProjectShare = shareable.getShare(monitor);
					// Only shareables that are shares themselves are collected, so items that
					// merely sit inside a share are left alone.
					if (dotProjectShare != null && shareable.isShare(monitor))
						dotProjectShares.add(dotProjectShare);
				}
			}

			unshareOp.requestUnshareShares(dotProjectShares);

		}
		return unshareOp;
	}

}
