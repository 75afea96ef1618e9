/*
 * Opens the collection editor for a single selected item, which is either a workspace file or a
 * query result row that names a repository, stream, component and file item. selectionChanged
 * stores the selection and enables the action only for exactly one element. run then builds an
 * editor input: a FileEditorInput for a file, or a TransportFileEditorInput resolved from the
 * row's bindings against the connected repositories. For a transport input, openEditor checks read
 * permission in a background job and then opens the editor or reports an error from a UI job, so
 * the repository call runs off the UI thread while the editor opens on it.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.common.ui.TransportFileEditorInput;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

public class OpenDependencyEditorAction extends Action implements IObjectActionDelegate {

	/**
	 * Last selection delivered by selectionChanged; it is null until then, and run and both helper
	 * methods read it.
	 */
	private IStructuredSelection selection;

	public OpenDependencyEditorAction() {
		super(Messages.OpenDependencyEditorAction_LABEL);
	}

	public void run() {
		if (selection != null && !selection.isEmpty()) {

			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			final IWorkbenchPage page = win.getActivePage();
			// A file selection wins; the query-row path is tried only when the first element is
			// not an IFile.
			IFile file = getFileFromSelection();
			try {
				// Both kinds of input open in this one editor, looked up by its fixed id.
				final IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
				        .findEditor("com.ibm.team.enterprise.metadata.collection.ui.collectionEditor"); //$NON-NLS-1$
				IEditorInput editorInput = null;
				if (file != null) {
					editorInput = new FileEditorInput(file);
				} else {
					editorInput = createTransportFileEditorInput();
				}
				// A null input means the first element is neither a file nor a result row, or the
				// row's repository was not connected and the user was already told, so nothing
				// opens.
				if (editorInput != null) {
					openEditor(editorInput, desc, page);
				}
				
			} catch (Exception e) {
				// Any failure here, including a TeamRepositoryException while fetching file
				// metadata, is only printed and no dialog is shown.
				e.printStackTrace();
			}

		}
	}

	private void openEditor(final IEditorInput editorInput, final IEditorDescriptor editorDescriptor,
	        final IWorkbenchPage page) throws Exception {

		// Transport inputs go through a permission check first; file inputs open directly on the
		// calling thread.
		if (editorInput instanceof TransportFileEditorInput) {

			Job job = new Job("") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					String errorMessage = null;
					TransportFileEditorInput tfEditorInput = (TransportFileEditorInput) editorInput;
					// The input stores its ids as strings; they are parsed back to UUIDs so
					// handles can be built without fetching the items.
					UUID fileItemUUID = UUID.valueOf(tfEditorInput.getFileItemId());
					UUID componentUUID = UUID.valueOf(tfEditorInput.getComponentId());

					ITeamRepository repository = tfEditorInput.getTeamRepository();

					IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repository);

					IVersionableHandle versionableHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(
							fileItemUUID, null);
					IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
							componentUUID, null);

					try {
						// The returned permissions are not used; only whether the call throws
						// matters, and a denial or any other repository error sets errorMessage.
						wm.getPermissions(versionableHandle, componentHandle, null);

					} catch (VersionablePermissionDeniedException e) {
						errorMessage = e.getLocalizedMessage();
					} catch (TeamRepositoryException e) {
						errorMessage = e.getLocalizedMessage();
					}

					// Copied to a final local so the anonymous UI job can capture it.
					final String error = errorMessage;
					UIJob updateUIJob = new UIJob("") { //$NON-NLS-1$

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// Any error, whatever its cause, shows the same no-read-permission
							// message rather than the text held in errorMessage.
							if (error != null) {
								MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
										.getShell(), Messages.SourceCodeData_ERROR_TITLE,
										Messages.SourceCodeData_NO_READ_PERMISSION);
							} else {
								try {
									// MATCH_INPUT | MATCH_ID brings forward an editor already open
									// with an equal input and the same id instead of opening a
									// second one.
									page.openEditor(editorInput, editorDescriptor.getId(), true,
											IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return Status.OK_STATUS;
						}

					};
					updateUIJob.schedule();
					// The background job reports OK even when the check failed; the user sees the
					// outcome through the UI job.
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			page.openEditor(editorInput, editorDescriptor.getId(), true,
					IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
		}

	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// ignore
	}

	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The cast assumes the workbench always delivers a structured selection to this delegate.
		this.selection = (IStructuredSelection) selection;
		// Enabled only for exactly one element, which is why run and the helpers look only at the
		// first element.
		setEnabled(this.selection != null && this.selection.size() == 1);
	}

	private IFile getFileFromSelection() {
		if (selection != null && !selection.isEmpty()) {
			Object context = selection.getFirstElement();
			if (context instanceof IFile) {
				return (IFile) context;
			}
		}
		return null;
	}

	/**
	 * Returns null when the first element is not a SelectResult, or after telling the user when the
	 * row's repository is not connected. The binding names must match the query variables
	 * repositoryId, streamId, componentId and fileItemId.
	 */
	private TransportFileEditorInput createTransportFileEditorInput() throws TeamRepositoryException {
		if (selection != null && !selection.isEmpty()) {
			Object context = selection.getFirstElement();
			if (context instanceof SelectResult) {
				SelectResult selectResult = (SelectResult) context;
				String repoId = ViewUtil.getBindingValue(selectResult, "repositoryId"); //$NON-NLS-1$
				String streamId = ViewUtil.getBindingValue(selectResult, "streamId"); //$NON-NLS-1$
				String componentId = ViewUtil.getBindingValue(selectResult, "componentId"); //$NON-NLS-1$
				String fileItemId = ViewUtil.getBindingValue(selectResult, "fileItemId"); //$NON-NLS-1$

				ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
				boolean foundIt = false;
				ITeamRepository repo = null;

				// Linear search over the repositories known to the client, stopping at the first
				// whose UUID string equals the row's repositoryId.
				for (int i = 0; i < repos.length && !foundIt; i++) {
					if (repoId.equals(repos[i].getId().getUuidValue())) {
						repo = repos[i];
						foundIt = true;
					}
				}
				if (repo == null) {
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							Messages.OpenDefaultEditorAction_NoRepositoryConnection_Title, Messages.OpenDefaultEditorAction_NoRepositoryConnection_Message);
					return null;
				}

				// Metadata is fetched synchronously with a NullProgressMonitor, so the calling
				// thread waits with no progress or cancel.
				TransportFile file = Utils.getSourceFileMetadata(repo, streamId, componentId, fileItemId,
				        new NullProgressMonitor());

				// The stream id travels with the transport file because the file itself does not
				// carry it into the input.
				return new TransportFileEditorInput(file, repo, streamId);
			}
		}
		return null;

	}
}
