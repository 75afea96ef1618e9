package com.ibm.team.enterprise.metadata.query.ui.view;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.query.ui.navigator.SharedQueriesNodeEE;
import com.ibm.team.enterprise.metadata.query.ui.navigator.SourceCodeDataNodeEE;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

// Various static utility methods used by views
public class ViewUtil {

	// The 'Query' view id
	private static final String QUERY_VIEW_ID = "com.ibm.team.enterprise.metadata.query.ui.view.QueryView"; //$NON-NLS-1$
	
	// The 'Team Artifacts' view id
	private static final String TEAM_ARTIFACTS_VIEW_ID = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$

	// Open the 'Query' view
	public static final QueryView openQueryView() {
		// Returns null when the view cannot be created, so callers must check. The cast assumes
		// the view registered under QUERY_VIEW_ID is a QueryView.
		try {
		    return (QueryView)Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(QUERY_VIEW_ID);
		} catch (PartInitException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// Refresh the 'Team Artifacts' view
	public static void refreshTeamArtifacts() {
		// A null input means the refresh follows the view's current selection rather than a
		// project area.
		refreshTeamArtifacts(null);
	}

	// Refresh the 'Team Artifacts' view
	public static void refreshTeamArtifacts(QueryEditorInput queryEditorInput) {
		// Any exception is printed and swallowed, including a null window or page in the lookup
		// chain, so a refresh never passes a failure to the caller.
		try {
			TeamArtifactsNavigator teamArtifactsView = (TeamArtifactsNavigator)Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(TEAM_ARTIFACTS_VIEW_ID);
			// If the view is not open, we are done
			if (teamArtifactsView==null)
				return;
			// Without a query editor input, refresh based on the current selection in the view
			if (queryEditorInput==null) {
				// Get the current selection
				ISelection teamArtifactsViewSelection = teamArtifactsView.getSite().getSelectionProvider().getSelection();
				if (teamArtifactsViewSelection instanceof IStructuredSelection) {
					// Only the first selected element counts; any other selection leaves the view
					// untouched.
					Object selection = ((IStructuredSelection)teamArtifactsViewSelection).getFirstElement();
					// If the selection is the 'Queries' artifact root content node (if one of the queries nodes is selected, refresh it root parent queries node)
					if (selection instanceof SharedQueriesNodeEE || selection instanceof QueryNodeEE) 
						// Refresh the artifact queries node
						refreshQueries((IEnterpriseExtensionsNode)selection, teamArtifactsView);
				}
			} else {
				// Find the applicable 'Queries' artifact root content node
				IEnterpriseExtensionsNode queriesRootNode = null;
				Iterator<IEnterpriseExtensionsNode> nodesIt = EnterpriseExtensionsDomainRegistry.getInstance().getChildrenNodes(queryEditorInput.getProjectArea(), SourceCodeDataNodeEE.NODE_PATH_ID, null);
	   			// The first child with a matching id wins and ends the loop; with no match nothing
	   			// is refreshed.
	   			while (queriesRootNode==null && nodesIt.hasNext()) {
	   				IEnterpriseExtensionsNode node = nodesIt.next();
		   			if (node.getId().equals(SharedQueriesNodeEE.NODE_ID))
		   				queriesRootNode = node;
	   			}
	   			// Refresh the 'Queries' artifact root content node
				if (queriesRootNode!=null) 
					refreshQueries(queriesRootNode, teamArtifactsView);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A query node is refreshed through its parent, which is cast to SharedQueriesNodeEE without a
	 * check. Any other node type does nothing.
	 */
	private static void refreshQueries(IEnterpriseExtensionsNode node, TeamArtifactsNavigator teamArtifactsView) {
		SharedQueriesNodeEE sharedQueriesNodeEE = null;
		if (node instanceof QueryNodeEE)
			// Get the 'Queries' node parent (this will be refreshed)
			sharedQueriesNodeEE = (SharedQueriesNodeEE)((QueryNodeEE)node).getParent();
		else if (node instanceof SharedQueriesNodeEE)
			sharedQueriesNodeEE = (SharedQueriesNodeEE)node;
		if (sharedQueriesNodeEE!=null) {
			// Set the selection to the root 'Queries' node
			IStructuredSelection newSelection = new StructuredSelection(sharedQueriesNodeEE);
			// The selection moves to the root 'Queries' node before the refresh, so a selected
			// query node is replaced by its parent.
			teamArtifactsView.getSite().getSelectionProvider().setSelection(newSelection);
			// Refresh the root 'Queries' node
			teamArtifactsView.refresh();
		}
	}

	// Get a binding's value
	public static String getBindingValue(SelectResult selectResult, String bindingName) {
		// The first binding with a matching name wins.
		for (Binding binding : selectResult.getBindings()) {
			if (binding.getName().equals(bindingName)) 
				return binding.getValue();
		}
		// A missing binding yields an empty string, so callers cannot tell it apart from a binding
		// whose value is empty.
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Editors are matched by exact tab name. getEditor(false) does not restore an editor, so an
	 * editor that is not yet instantiated comes back null and is left open.
	 */
	public static void forceCloseEditors(String[] names) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 		
        IEditorReference[] references = page.getEditorReferences();
        for(IEditorReference ref : references) {
        	for(String name : names) {
        		if (ref.getName()!=null && ref.getName().equals(name))
        			forceCloseEditor(page, ref.getEditor(false));
        	}
        }        	
	}
	
	/**
	 * Closes without saving, so unsaved changes are discarded; any failure is ignored.
	 */
	public static void forceCloseEditor(IWorkbenchPage page, IEditorPart editorPart) {
		try {
			if (editorPart!=null)
				page.closeEditor(editorPart, false);
		} catch(Exception ex) { }
	}

}
