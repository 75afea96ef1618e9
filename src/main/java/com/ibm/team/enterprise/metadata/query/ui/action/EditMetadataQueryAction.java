/*
 * Opens a stored metadata query in the query editor. The project area and query name are taken
 * from a navigator node when the action is built. Each run fetches that query from the area's
 * repository through the query client. A wait cursor is shown on the shell during the fetch, and
 * failures are reported in an error dialog.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.navigator.QueryNodeEE;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Edit an existing metadata query action
 */
public class EditMetadataQueryAction extends Action {

	
	private IWorkbenchPart part;
	private IProjectAreaHandle projectArea;
	private String name;

	public EditMetadataQueryAction(QueryNodeEE queryNode) {
	
		setText(Messages.EditMetadataQueryAction_LABEL);
		projectArea = queryNode.getProjectAreaHandle();
		name = queryNode.getLabel();
	}
	
	/**
	 * The action argument is ignored; only the part is kept for finding the page and the shell.
	 */
	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}
	
	public void run() {
		run(null);
	}

	/**
	 * The action argument is not used, which is why run() can pass null.
	 */
	public void run(IAction action) {

		IWorkbenchPage page = null;
		if (part!=null)
		{
			page = part.getSite().getPage();
		}
		else
		{
			page = FoundationUIUtils.getActivePage();
		}
		// without an active part, fall back to the shell of the page's window
		final Shell shell = part != null ? part.getSite().getShell() : page.getWorkbenchWindow().getShell();

		try {
			final ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();

			shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
			IMetadataQueryClient querycl = (IMetadataQueryClient)repository.getClientLibrary(IMetadataQueryClient.class);
			// The query is fetched again on each run, so the editor shows the repository's current
			// copy rather than a cached one.
			IMetadataQuery query = querycl.getMetadataQuery(projectArea, name, null);
			QueryEditorInput input = new QueryEditorInput(projectArea, query);
			page.openEditor(input, "com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor"); //$NON-NLS-1$
			
		} catch (final Exception e) {
			MessageDialog.openError(shell, Messages.SourceCodeData_ERROR_TITLE, NLS.bind(Messages.EditMetadataQueryAction_ERROR, name, e.getMessage()));
		}
		finally
		{
			// Clearing the cursor in finally restores it even when the fetch or the editor open
			// fails.
			shell.setCursor(null);
		}
		
	}
}
