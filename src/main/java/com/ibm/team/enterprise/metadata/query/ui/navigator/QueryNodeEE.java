package com.ibm.team.enterprise.metadata.query.ui.navigator;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.ImagePool;
import com.ibm.team.enterprise.metadata.query.ui.action.DuplicateMetadataQueryAction;
import com.ibm.team.enterprise.metadata.query.ui.action.EditMetadataQueryAction;
import com.ibm.team.enterprise.metadata.query.ui.action.RenameMetadataQueryAction;
import com.ibm.team.enterprise.metadata.query.ui.action.RunAction;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A leaf node standing for one shared query, identified by its label.
 */
public class QueryNodeEE extends AbstractEnterpriseExtensionsNode {
    private String fLabel;

    /**
     * Constructor with everything needed for AbstractEnterpriseExtensionsNode.
     */
    public QueryNodeEE(String label, DomainSubtreeRoot dsr, IProjectAreaHandle projectArea, IEnterpriseExtensionsNode parent) {
        this.fLabel = label;
        setDomainSubtreeRoot(dsr);
        setProjectAreaHandle(projectArea);
        setParent(parent);
    }   

    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        // Query-specific actions are offered only for a single selection; with more than one item
        // selected, only the superclass entries appear.
        if (selection.size() == 1) {
            Object selected = selection.getFirstElement();
            if (selected instanceof QueryNodeEE) {
                // Create an edit query action that can be executed by selecting
                // an item in the Team Artifacts tree
                EditMetadataQueryAction queryAction = new EditMetadataQueryAction((QueryNodeEE) selected);
                queryAction.setActivePart(null, getDomainSubtreeRoot().getDomain().getWorkbenchPart());
                manager.appendToGroup("additions", queryAction); //$NON-NLS-1$

                // Create a duplicate query action that can be executed by selecting
                // an item in the Team Artifacts tree
                DuplicateMetadataQueryAction duplicateAction = 
                    new DuplicateMetadataQueryAction((QueryNodeEE) selected, null);
                manager.appendToGroup("additions", duplicateAction); //$NON-NLS-1$

                // Create a rename query action that can be executed by selecting
                // an item in the Team Artifacts tree
                RenameMetadataQueryAction renameAction = new RenameMetadataQueryAction();
                renameAction.setSelection(new StructuredSelection(selected));
                renameAction.setActivePart(getDomainSubtreeRoot().getDomain().getWorkbenchPart());
                manager.appendToGroup("additions", renameAction); //$NON-NLS-1$
            }
        }
        // The superclass entries are always appended after this node's own actions.
        super.contributeContextMenuActions(manager, selection);
    }

    @Override
    public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
    	// Only a single selected element can be opened; anything else returns false without
    	// running anything.
    	if (selection.size() != 1) {
    		return false;
    	}
        // Get a reference to the object that was selected on the Team Artifacts tree
        Object element = selection.getFirstElement();
        if (element instanceof QueryNodeEE) {
            // Create and run a run action for the selected query
            RunAction runAction = new RunAction();
            // The active part is taken from the selected node's domain, not from the site passed
            // in.
            runAction.setActivePart(((QueryNodeEE) element).getDomainSubtreeRoot().getDomain().getWorkbenchPart());
            runAction.selectionChanged(new StructuredSelection(element));
            runAction.run();
            return true;
        }
        return false;
    }

    @Override
    public Image getIcon() {
        return Activator.getImage(ImagePool.QUERY_OBJECT_PATH);
    }

    @Override
    public String getLabel() {
        return fLabel;
    }

    @Override
    public boolean hasChildren() {
        // A query node never has children, so the navigator shows no expand control for it.
        return false;
    }
}
