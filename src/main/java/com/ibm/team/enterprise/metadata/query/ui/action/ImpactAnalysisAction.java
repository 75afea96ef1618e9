/*
 * Starts an impact analysis wizard for the single file that is selected. The selection may be a
 * local workspace resource, a query result row or a remote repository resource. First it checks
 * that a local or remote resource is shared. Then, under a busy cursor, it turns the selection
 * into a JazzFile and looks up any language definition recorded for the file. Last it opens the
 * wizard with both, unless the file has no stream. selectionChanged and setActivePart must be
 * called before run, since run reads the selection, shell and part they set.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.core.api.MetadataFactory;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.query.ui.util.JazzFile;
import com.ibm.team.enterprise.metadata.query.ui.util.UIUtils;
import com.ibm.team.enterprise.metadata.query.ui.wizard.ImpactAnalysisWizard;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Perform an impact analysis for the selected file
 */

public class ImpactAnalysisAction extends Action implements IObjectActionDelegate {
	
	private Shell shell;
	private IStructuredSelection selection;
	private IWorkbenchPart part;
	
	public ImpactAnalysisAction() {
		super(Messages.ImpactAnalysisAction_LABEL);
	}
	
	
	/**
	 * Stores both the shell the wizard dialog opens on and the part used for error dialogs and the
	 * workbench.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
		part = targetPart;
	}
	
	
	
	/**
	 * Picks the JazzFile factory overload that matches the selected object's runtime type, and
	 * returns null for any other type.
	 */
	private JazzFile getJazzFile(IProgressMonitor monitor) throws TeamRepositoryException {
		
		final Object object = ImpactAnalysisWizard.getValidObjectFromSelection(selection);
		if (object instanceof IResource) 
		{			
	    	return JazzFile.createJazzFile((IResource)object, monitor);
		}
		else if (object instanceof SelectResult) 
		{			
	    	return JazzFile.createJazzFile((SelectResult)object, monitor);
		}
		else if (object instanceof AbstractAdaptableRemoteResource)
		{
			return JazzFile.createJazzFile((AbstractAdaptableRemoteResource)object, monitor);
		}
	    return null;
	}
	
	
	public void run()
	{
		final Object object = ImpactAnalysisWizard.getValidObjectFromSelection(selection);
		// Query result rows skip the shared check, which applies only to local and remote
		// resources.
		if (object instanceof IResource || object instanceof AbstractAdaptableRemoteResource) 
		{						
			IAdaptable rs = (IAdaptable)object;
			if (!Utils.isShared(rs))
			{
				MessageDialog.openError(part.getSite().getShell(), Messages.ImpactAnalysis_ERROR_TITLE , Messages.ImpactAnalysis_ERROR_FILE_NOT_SHARED);
				return;
			}
		}
		
		// One-element arrays let the anonymous runnable hand its results back, since it can only
		// capture final locals.
		final JazzFile[] jazzFile= new JazzFile[1];
		final ILanguageDefinition[] initialLangDef = new ILanguageDefinition[1];
		
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {

				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						jazzFile[0] = getJazzFile(monitor);

						String langdefUUID = null;
						
						// The language definition UUID comes from a different place for each kind
						// of selection. For a local file it comes from the local metadata
						// property. For a query result it comes from the file item's user
						// properties. For another adaptable it comes from the metadata of its
						// shareable.
						if (object instanceof IResource) 
						{
							// check if there is associated language definition
							IMetadata metadata = MetadataFactory.getInstance().getMetadata(new File(jazzFile[0].getFilePath()));
							if (metadata != null)
								langdefUUID = metadata.getProperty("team.enterprise.language.definition"); //$NON-NLS-1$
						}
						else if (object instanceof SelectResult) 
						{			
							
							ITeamRepository teamRepository= jazzFile[0].getTeamRepository();
					
							IWorkspaceManager workspaceManager=SCMPlatform.getWorkspaceManager(teamRepository);
							// Rebuilds item handles from the JazzFile's stored stream, component
							// and file item ids. It then fetches the complete file item from the
							// stream's configuration to read its user properties.
							IWorkspaceConnection workspaceConnection= workspaceManager.getWorkspaceConnection((IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(jazzFile[0].getStreamId()), null), monitor);
							IConfiguration config = workspaceConnection.configuration((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(jazzFile[0].getComponentId()), null));
							IVersionable fileItem = config.fetchCompleteItem((IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(jazzFile[0].getFileItemId()), null), monitor);
							
							langdefUUID = (String)fileItem.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
						}
						else if (object instanceof IAdaptable) {
							// check if there is associated language definition
							IMetadata metadata = MetadataFactory.getInstance().getMetadata(ImpactAnalysisUtils.getSharable((IAdaptable)object));
							if (metadata != null)
								langdefUUID = metadata.getProperty("team.enterprise.language.definition"); //$NON-NLS-1$
						}
						// A null or empty UUID counts as no language definition, so the wizard
						// then starts with none.
						boolean hasUUID = langdefUUID != null && langdefUUID.length() > 0;
						if (hasUUID)
						{
							initialLangDef[0] = (ILanguageDefinition)ClientFactory.getSystemDefinitionModelClient(jazzFile[0].getTeamRepository()).findSystemDefinitionComplete(langdefUUID, null, ILanguageDefinition.ITEM_TYPE, monitor);
						}
					}
					catch (TeamRepositoryException ex)
					{
						// Repository errors are wrapped so the catch below can log them and show
						// them to the user.
						throw new InvocationTargetException(ex);
					}
				}
				
			});
		} catch (InterruptedException e) {
		}
		catch (InvocationTargetException ex)
		{
			String message = Messages.ImpactAnalysis_General_Error;
			Throwable t = ex.getTargetException();
			// If the wrapped exception has no cause, the wrapper itself is logged and shown.
			if (t == null)
			{
				t = ex;
			}
			Activator.log(message, t);
			UIUtils.showError(Messages.ImpactAnalysis_ERROR_TITLE, message, t);
		}
		
		
		
		// Nothing opens when no JazzFile was resolved, for example for an unsupported selection
		// type or after a failure.
		if (jazzFile[0] == null) {return;}
		
		// A file with no stream id cannot be analysed, so an error is shown instead of the wizard.
		if (jazzFile[0].getStreamId()==null) 
		{
			UIUtils.showError(Messages.ImpactAnalysis_General_Error, Messages.ImpactAnalysis_ERROR_NO_STREAM, null);
		}
		else
		{
			ImpactAnalysisWizard wizard = new ImpactAnalysisWizard(jazzFile[0], initialLangDef[0]);
			wizard.init(part.getSite().getWorkbenchWindow().getWorkbench(), selection);
			WizardDialog dialog= new WizardDialog(shell, wizard);
			dialog.create();
			dialog.open();
		}
	}

	public void run(IAction action) {
		run();
	}
	
	/**
	 * The cast assumes the workbench passes a structured selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = (IStructuredSelection)selection;
		// only enabled if exactly one element is selected
		setEnabled(this.selection != null && this.selection.size() == 1);
	}

}
