/*
 * A confirm-then-delete action for the metadata query nodes selected in a view. After the user
 * confirms, it collects the selected nodes' labels inside a modal progress dialog and deletes
 * those queries on the server in one call. It then refreshes the team artifacts view and
 * force-closes editors for the deleted names. The selection and the active part must be set before
 * run is called.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.ui.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteMetadataQueryAction extends Action {

	private IStructuredSelection selection;
	private IWorkbenchPart part;

	public DeleteMetadataQueryAction() {
		setText(Messages.DeleteMetadataQueryAction_LABEL);
	}

	public void setSelection(IStructuredSelection selection) {
		this.selection = selection;
	}
	
	/**
	 * These two fields are shared between the progress runnable and the code after it. They are
	 * reset at the start of each confirmed run, so no names from an earlier run carry over.
	 */
	List<String> deletedNames = new ArrayList<String>();
	IProjectAreaHandle projectArea;

	
	@Override
	public void run() {
		
		if (selection == null) {
				return;
		}
		
		MessageDialog dialog = new MessageDialog(part.getSite().getShell(), Messages.DeleteMetadataQueryAction_CONFIRM_TITLE, null, 
				Messages.DeleteMetadataQueryAction_CONFIRM_MESSAGE, MessageDialog.WARNING, 
				new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
		dialog.setBlockOnOpen(true);
		// The buttons are Yes and No, with No (index 1) as the default. A result of 0 means Yes;
		// any other result, including closing the dialog, deletes nothing.
		if (dialog.open() == 0)
		{
			try {
		
				deletedNames.clear();
				projectArea = null;
				// The runnable is not forked, so it runs on the UI thread, and it can be
				// cancelled. Cancelling surfaces as an InterruptedException, which just returns.
				new ProgressMonitorDialog(part.getSite().getShell()).run(false, true, new IRunnableWithProgress() {
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						Iterator iter;
						IMetadataQueryClient querycl = null;
						try {
							for (iter = selection.iterator(); iter.hasNext();) {
								QueryNodeEE queryNode =  (QueryNodeEE)iter.next();
								// The project area and the query client come from the first
								// selected node and are used for the whole batch. Every element is
								// cast to QueryNodeEE.
								if (projectArea==null)
									projectArea= queryNode.getProjectAreaHandle();
								if (querycl==null)
								{
									final ITeamRepository repository = (ITeamRepository)queryNode.getProjectAreaHandle().getOrigin();
									querycl = (IMetadataQueryClient)repository.getClientLibrary(IMetadataQueryClient.class);
								}
								deletedNames.add(queryNode.getLabel());
							}
							
							String[] deletedNamesArr = new String[deletedNames.size()];
							deletedNames.toArray(deletedNamesArr);
							
							// An empty selection leaves projectArea null, so no delete request is
							// sent.
							if (projectArea!=null && deletedNames.size()>0)
								querycl.deleteMetadataQueries(projectArea, deletedNamesArr, monitor);
								
						}
						catch (TeamRepositoryException e1) {
							// Server errors are wrapped so that the outer catch can show them with
							// the cause's localized message.
							throw new InvocationTargetException(e1);
						}
					}

					
				});
			} catch (final InterruptedException e) {
				return;
			} catch (final InvocationTargetException e) {
				MessageDialog.openError(part.getSite().getShell(), Messages.DeleteMetadataQueryAction_MESSAGE_LABEL, Messages.bind(Messages.DeleteMetadataQueryAction_ERROR, e.getTargetException().getLocalizedMessage()));
				return;
			}
			
			// The views are refreshed and the editors closed only after the delete call returned
			// without an exception.
			if (projectArea!=null && deletedNames.size()>0)
			{
				String[] deletedNamesArr = new String[deletedNames.size()];
				deletedNames.toArray(deletedNamesArr);
				ViewUtil.refreshTeamArtifacts();
				ViewUtil.forceCloseEditors(deletedNamesArr);
			}
			
		}
	}
	
	
	public void setActivePart(IWorkbenchPart part) {
		this.part = part;
	}
}
