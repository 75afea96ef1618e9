/*
 * Makes a server-side copy of a query node's metadata query and opens it in the query editor as a
 * new, unsaved query. It uses the given name for the copy or, when that is null, a name formatted
 * from the source label. The editor opens on the active part's page, or on the workbench's active
 * page when no part was set.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.navigator.QueryNodeEE;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.ITeamRepository;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Duplicate an existing metadata query action
 */
public class DuplicateMetadataQueryAction extends Action {

	private QueryNodeEE queryNode;
	private String newQueryName;
	private IWorkbenchPart part;
	
	public DuplicateMetadataQueryAction(QueryNodeEE queryNode, String newQueryName) {
		
		setText(Messages.DuplicateMetadataQueryAction_LABEL);
		this.queryNode = queryNode; 
		this.newQueryName = newQueryName;
	}

	public void setActivePart(IWorkbenchPart part) {
		this.part = part;
	}
	
	public void run() {
		// Without a source node, run does nothing.
		if (queryNode == null) {
			return;
		}
		IWorkbenchPage page  = null;
		if (part!=null)
		{
			page = part.getSite().getPage();
		}
		else
		{
			page = FoundationUIUtils.getActivePage();
		}
		
		final String srcName = queryNode.getLabel();
		
		// The generated name is stored back into the field, so a later run of the same instance
		// reuses it.
		if (newQueryName==null)
			newQueryName = generateNewName1(srcName);
				
		try {
			final ITeamRepository repository = (ITeamRepository)queryNode.getProjectAreaHandle().getOrigin();
			IMetadataQueryClient querycl = (IMetadataQueryClient)repository.getClientLibrary(IMetadataQueryClient.class);
			// The copy is made under the source node's project area, through the query client of
			// that area's repository.
			IMetadataQuery newQuery = querycl.duplicateMetadataQuery(queryNode.getProjectAreaHandle(), srcName, newQueryName, null);
			QueryEditorInput input = new QueryEditorInput(queryNode.getProjectAreaHandle(), newQuery);
			// Marking the input new and dirty makes the editor treat the copy as unsaved.
			input.setIsNew(true);
			input.setIsDirty(true);
			page.openEditor(input, "com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor"); //$NON-NLS-1$
			
		} catch (Exception e) {
			// Any failure, including a failed editor open, is shown with the source name and the
			// exception message.
			MessageDialog.openError(page.getActivePart().getSite().getShell(), Messages.SourceCodeData_ERROR_TITLE, NLS.bind(Messages.DuplicateMetadataQueryAction_ERROR, srcName, e.getMessage()));
		}
		
	}
	
	/**
	 * Formats the COPYNAME1 pattern with the original name as its only argument.
	 */
	public static String generateNewName1 (String originalName)
	{
		return MessageFormat.format(Messages.DuplicateMetadataQueryAction_COPYNAME1, originalName);
	}

	/**
	 * Same as generateNewName1 but with the COPYNAME2 pattern.
	 */
	public static String generateNewName2 (String originalName)
	{
		return MessageFormat.format(Messages.DuplicateMetadataQueryAction_COPYNAME2, originalName);
	}

}
