/*
 * Handles delete and open ("jazz.open") menu operations for selections made only of QueryNodeEE
 * nodes. Delete builds a fresh DeleteMetadataQueryAction per call, while open reuses the one
 * RunAction field.
 */
package com.ibm.team.enterprise.metadata.query.ui.navigator;

import com.ibm.team.enterprise.metadata.query.ui.action.DeleteMetadataQueryAction;
import com.ibm.team.enterprise.metadata.query.ui.action.RunAction;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class QueryMenuOperationTarget implements IMenuOperationTarget {
    /**
     * Shared by doOperation and getLabel, so the open label comes from the same action that runs.
     */
    RunAction runAction = new RunAction();
    
    public boolean canDoOperation(String actionId, IStructuredSelection selection) {
        // Example: two QueryNodeEE nodes with DELETE give true; the same nodes with any other id,
        // or a selection holding any other element, give false.
        if (isValidMultiSelection(selection) && (actionId.equals(IMenuOperationTarget.DELETE) || actionId.equals("jazz.open"))) { //$NON-NLS-1$
             return true;
        }
        return false;
    }

    public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
        if (isValidMultiSelection(selection)) {
            if (actionId.equals(IMenuOperationTarget.DELETE)) {
                DeleteMetadataQueryAction deleteAction = new DeleteMetadataQueryAction();
                deleteAction.setSelection(selection);
                deleteAction.setActivePart(site.getPage().getActivePart());
                deleteAction.run();
            } else if (actionId.equals("jazz.open")) { //$NON-NLS-1$
                runAction.setActivePart(site.getPage().getActivePart());
                runAction.selectionChanged(selection);
                runAction.run();
            }
        }
    }

    public String getLabel(String actionId) {
        // Constant-first equals makes a null actionId return null.
        if ("jazz.open".equals(actionId)) { //$NON-NLS-1$
            return runAction.getText();
        } else {
            return null;
        }
    }

    protected boolean isValidSelection(IStructuredSelection selection) {
        // True only for exactly one element, and that element a QueryNodeEE.
        if (selection.size() == 1 && selection.getFirstElement() instanceof QueryNodeEE) {
            return true;
        }
        return false;
    }
    
    protected boolean isValidMultiSelection(IStructuredSelection selection) {
        // Stops at the first element that is not a QueryNodeEE; an empty selection has none, so it
        // returns true.
        Iterator iterator = selection.iterator();
        while (iterator.hasNext()) {
            if (!(iterator.next() instanceof QueryNodeEE)) {
                return false;
            }
        }
        return true;
    }
}
