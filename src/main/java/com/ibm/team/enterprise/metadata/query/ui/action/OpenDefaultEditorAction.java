/*
 * Opens an editor for the single selected item, which is either a workspace IFile or a query
 * result row that carries a "filePath" binding. The workbench fills the selection field through
 * selectionChanged, and run then hands off to openFileFromSelection. That method either opens the
 * local file in its default editor or, when a caller asks for remote access, looks up the
 * repository, stream, component and file item named by the row's bindings and opens the repository
 * copy. Each failure ends in a message dialog, or in console output when bindings are missing.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.build.ui.actions.OpenRemoteFileAction;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * <code>OpenDefaultEditorAction</code> is an action that handles the "Open" on an IFile
 * or a SelectResult which has a binding named "filePath".
 * An open is attempted to open an editor for the file.
 * 
 */
public class OpenDefaultEditorAction extends Action implements IObjectActionDelegate {

	/**
	 * Last selection passed to selectionChanged, read by run and openFileFromSelection; null until
	 * the first selection event.
	 */
	protected IStructuredSelection selection;

	/**
	 * Constructs an action for an Open.
	 */
	public OpenDefaultEditorAction() {
		// Uses the localized default label; the second constructor lets a caller give its own
		// label.
		super(Messages.OpenDefaultEditorAction_LABEL);
	}
	
	public OpenDefaultEditorAction(String label) {
		super(label);
	}

	/**
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
        // An empty or absent selection does nothing, so run is safe to call before any selection
        // has arrived.
        if (selection != null && !selection.isEmpty()){
			// Always asks for the local copy, so the remote branch of openFileFromSelection is
			// reached only when some other caller passes false.
			openFileFromSelection(true);
        }
    }

    /**
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    	// not used because there is no need to know the part
    }

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		run();
	}
	
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = (IStructuredSelection) selection;
		// Enabled only for exactly one element, because only the first element is ever opened.
		setEnabled(this.selection != null && this.selection.size() == 1);
	}

	/**
	 * Open a file based on the current selection 
	 */
	protected void openFileFromSelection(boolean local) {
		// When local is true, a missing local file ends in a message and nothing else is tried;
		// when false, the file is opened from the repository through the row's id bindings.
		if (selection != null && !selection.isEmpty()){
			IFile file = null;
			// Only the first element is used; an IFile opens directly, a SelectResult is resolved
			// through its bindings, and any other type is ignored.
			Object context =  selection.getFirstElement();
			if(context instanceof IFile){
				file = (IFile)context;
				openLocalFile(file);
			}else {
				if(context instanceof SelectResult){
					String filePathString = ViewUtil.getBindingValue((SelectResult)context, "filePath");
					if(filePathString != null && filePathString.length()>0){
						// Delimiters are returned as tokens, so the remainder after the project
						// name keeps its slashes. For example, "/MyProj/src/a.cbl" gives the
						// tokens "/", "MyProj", "/", "src", "/", "a.cbl".
						StringTokenizer st = new StringTokenizer(filePathString,"/",true); //$NON-NLS-1$
						// Drops the leading "/" token so that the next token is the project name;
						// a path without a leading slash starts with the project name directly.
						if(filePathString.startsWith("/")) //$NON-NLS-1$
							st.nextToken();
						String projectName = st.nextToken();
						StringBuffer sb = new StringBuffer();
						while(st.hasMoreTokens())
							sb.append(st.nextToken());
						IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
						IProject project = root.getProject(projectName);
						if(project != null)
							file = project.getFile(new Path(sb.toString()));
						
						if(local){
							if(file != null && file.exists()){
								openLocalFile(file);
								return;
							}else {
								MessageDialogFactory.showMessage(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
										.getShell(), 4, Messages.OpenDefaultEditorAction_NoLocalFile_Title,
										NLS.bind(Messages.OpenDefaultEditorAction_NoLocalFile_Message, file.getName()));
								return;
							}
						}
						// All four ids must be bound on the row; openRemoteFile gives up if any is
						// null.
						String repositoryId = ViewUtil.getBindingValue((SelectResult)context, "repositoryId");
						String fileItemId = ViewUtil.getBindingValue((SelectResult)context, "fileItemId");
						String streamId = ViewUtil.getBindingValue((SelectResult)context, "streamId");
						String componentId = ViewUtil.getBindingValue((SelectResult)context, "componentId");
						
						// The path passed on is the workspace-relative full path of the local file
						// handle, used as the display path for the remote copy.
						openRemoteFile(repositoryId, streamId, fileItemId, componentId,
								file.getFullPath().toString());
					}	
					
				}
			}
					
		}
	}
	
	private void openRemoteFile(String repositoryId, String streamId, String fileItemId, String componentId,
			String filePathString) {
		// Missing ids are only printed to the console; the user sees no dialog in this case.
		if(repositoryId == null || streamId == null || fileItemId == null || componentId == null){
			System.out.println("OpenDefaultEditorAction.openRemoteFile repositoryId[" + repositoryId +
					"] streamId[" + streamId +
					"] componentId[" + componentId +
					"] fileItemId[" + fileItemId + "]");
			return;
		}
		ITeamRepository repo = null;
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		UUID repoId = UUID.valueOf(repositoryId);
		// Scans every connected repository for one whose id matches the bound repository id; with
		// no match, repo stays null.
		for(int i=0;i<repos.length;i++){
			if(repoId.equals(repos[i].getId()))
				repo = repos[i];
		}
		if(repo == null){
			MessageDialogFactory.showMessage(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell(), 4, Messages.OpenDefaultEditorAction_NoRepositoryConnection_Title,
					Messages.OpenDefaultEditorAction_NoRepositoryConnection_Message);
			return;
		}
		// Builds item handles straight from the bound UUIDs with no state id, so the stream,
		// component and file are looked up by item id alone.
		IWorkspaceHandle streamHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null);
		try {
			IWorkspaceConnection streamConnection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(streamHandle, null);
			IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(componentId), null);
			IConfiguration configuration = streamConnection.configuration(componentHandle); 

			IFileItemHandle fileItemHandle = (IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemId), null);
			// Fetches the full file item from the stream's configuration of the component; this
			// and the calls around it can throw TeamRepositoryException, which is reported in the
			// catch below.
			IFileItem fileItem = (IFileItem) configuration.fetchCompleteItem(fileItemHandle, null);
			StateId stateId = new StateId(fileItem);
			WorkspaceNamespace namespace = WorkspaceNamespace.create(streamConnection, componentHandle);
			new FileItemWrapper(stateId,filePathString,namespace);
			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			UIContext.createPageContext(win.getShell(), win.getActivePage());
			// Delegates the actual open to the build UI action, passing the file item's current
			// state id and the active part.
			OpenRemoteFileAction action = new OpenRemoteFileAction(repo, UUID.valueOf(fileItemId), 
					fileItem.getStateId(), win.getActivePage().getActivePart(), filePathString);
			action.run();
		} catch (TeamRepositoryException e) {
			MessageDialogFactory.showMessage(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell(), 4, Messages.OpenDefaultEditorAction_RepositoryFileError_Title,
					NLS.bind(Messages.OpenDefaultEditorAction_RepositoryFileError_Message, e.getLocalizedMessage()));
		}
	}
	
	private void openLocalFile(IFile file) {
		// Picks the editor registered as default for the file name, falling back to the platform
		// text editor when none is registered.
		IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
			.getDefaultEditor(file.getName());
		if (desc == null) {
			desc = PlatformUI.getWorkbench().getEditorRegistry()
				.findEditor("org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
		}
		try {
			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			IWorkbenchPage page = win.getActivePage();
			page.openEditor(new FileEditorInput(file), desc.getId());
		} catch (Exception e) {
			Activator.log(e.getMessage(), e);
			MessageDialogFactory.showMessage(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 4,
					Messages.SourceCodeData_ERROR_TITLE, e.getLocalizedMessage());
		}
	
	}
}
