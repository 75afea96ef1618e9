package com.ibm.team.enterprise.metadata.query.ui.navigator;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.ImagePool;
import com.ibm.team.enterprise.metadata.query.ui.action.NewMetadataQueryAction;
import com.ibm.team.enterprise.metadata.query.ui.util.UIUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.IElementCollector;

public class SharedQueriesNodeEE extends AbstractEnterpriseExtensionsNode {
	public static final String NODE_PATH_ID = "SourceCodeData/SharedQueries"; //$NON-NLS-1$
	public static final String NODE_ID = "com.ibm.team.enterprise.metadata.query.ui.sharedqueries"; //$NON-NLS-1$

    /**
     * Read and written only inside synchronized(this), so only one fetch runs at a time per node.
     */
    private boolean isFetching;

    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        if (selection.size() == 1) {
            Object selected = selection.getFirstElement();
            if (selected instanceof SharedQueriesNodeEE) {
                IProjectAreaHandle projectAreaHandle = ((SharedQueriesNodeEE) selected).getProjectAreaHandle();
                NewMetadataQueryAction newQueryAction = new NewMetadataQueryAction(projectAreaHandle);
                newQueryAction.setActivePart(null, getDomainSubtreeRoot().getDomain().getWorkbenchPart());
                manager.appendToGroup("jazz.new.group", newQueryAction); //$NON-NLS-1$
            }
        }
        super.contributeContextMenuActions(manager, selection);
    }

    /**
     * Returns the icon for the SharedQueriesNodeEE node.
     */
    public Image getIcon() {
        return Activator.getImage(ImagePool.SHARED_QUERIES_PATH);
    }

    /**
     * Returns the label of this node. This is internationalized via the properties file.
     * @return SharedQueriesNodeEE label
     */
    public String getLabel() {
        return Messages.SharedQueriesNode_label;
    }


    /**
     * Fetch all of the MetadataQuery objects and add them to the SharedQueriesNodeEE.
     */
    @Override
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
        // Skip if a fetch is already in progress
        synchronized (this) {
            // A fetch that arrives while another is running returns at once, without adding
            // elements or calling collector.done().
            if (isFetching) {
                return;
            }
            isFetching = true;
        }
        try {
            // The total is UNKNOWN because the number of queries is only known after the server
            // call.
            monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
            collectSharedQueryNodes(collector, monitor);
        } finally {
            synchronized (this) {
                // Reset in finally, so a failed fetch does not block later ones.
                isFetching = false;
            }
        }
    }

    /**
     * Utility method that gets the MetadataQueries from the server and uses the element collector to have them shown.
     * @param collector - used to having the nodes added in the navigator.
     * @param monitor - use for cancelling or spawning off sub-tasks
     */
    private void collectSharedQueryNodes(IElementCollector collector, IProgressMonitor monitor) {
        // Obtain the Project Area Handle of this node
        IProjectAreaHandle projectAreaHandle = getProjectAreaHandle();

        // Create a list for the Shared Query Node objects
        List<QueryNodeEE> queryNodes = new ArrayList<QueryNodeEE>();

        // Obtain the Source Code Data Query names corresponding to the Project Area Handle
        ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
        // The handle's origin is assumed to be an ITeamRepository; the client library comes from
        // that repository.
        IMetadataQueryClient client = (IMetadataQueryClient) repository.getClientLibrary(IMetadataQueryClient.class);
        List<String> names;
        try {
            // If this call throws, queryNodes stays empty, and the collector still receives an
            // empty array and done(), so the node shows no children; an error dialog says why.
            names = client.getQueryNames(projectAreaHandle);

            // Create a QueryNodeEE object for each Source Code Data Query and add it to the queryNodes List
            for (String name : names) {
                // Each child gets this node as its parent and shares its project area and subtree
                // root.
                queryNodes.add(new QueryNodeEE(name, getDomainSubtreeRoot(), getProjectAreaHandle(), this));
            }
        } catch (TeamRepositoryException e) {
            // The node shows no children, and the user is told why
            e.printStackTrace();
            UIUtils.showError(com.ibm.team.enterprise.metadata.query.ui.action.Messages.SourceCodeData_ERROR_TITLE, e.getLocalizedMessage(), e);
        }

        // Add the queryNodes List to the SharedQueriesNodeEE
        collector.add(queryNodes.toArray(), monitor);
        collector.done();
    }

    @Override
    public boolean hasChildren() {
        // Always true, so the node can be expanded before its children are fetched.
        return true;
    }
}
