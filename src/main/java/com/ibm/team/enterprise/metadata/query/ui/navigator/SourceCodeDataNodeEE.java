package com.ibm.team.enterprise.metadata.query.ui.navigator;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.ImagePool;
import com.ibm.team.enterprise.metadata.query.ui.action.NewMetadataQueryAction;
import com.ibm.team.enterprise.scd.ide.ui.action.OpenScanConfigurationsAction;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;

public class SourceCodeDataNodeEE extends AbstractEnterpriseExtensionsNode {
	public static final String NODE_PATH_ID = "SourceCodeData"; //$NON-NLS-1$

    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
        if (selection.size() == 1) {
            Object selected = selection.getFirstElement();
            if (selected instanceof SourceCodeDataNodeEE) {
                Object categoryElement = 
                    ((SourceCodeDataNodeEE) selected).getDomainSubtreeRoot().getCategoryElement();
                // The category may be a team area. It is mapped to its project area so the new
                // query and the scan configurations belong to the project area.
                if (categoryElement instanceof ITeamArea) {
                    categoryElement = ((ITeamArea) categoryElement).getProjectArea();
                }
                // Any category other than a team area must already be a project area handle,
                // otherwise this cast fails.
                IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) categoryElement;
                
                // Create a Metadata Query EE action handler and add it to the "new" group ...
                NewMetadataQueryAction newQueryAction =
            		new NewMetadataQueryAction(projectAreaHandle);
                newQueryAction.setActivePart(null, getDomainSubtreeRoot().getDomain().getWorkbenchPart());
                manager.appendToGroup("jazz.new.group", newQueryAction); //$NON-NLS-1$
                
                // ... and a Scan Configurations EE action handler to the "open" group
                OpenScanConfigurationsAction openScanConfigurationsAction =
                	new OpenScanConfigurationsAction(projectAreaHandle);
				openScanConfigurationsAction.setActivePart(null, getDomainSubtreeRoot().getDomain().getWorkbenchPart());
                // The two actions go into different groups: new query under "new", scan
                // configurations under "open".
                manager.appendToGroup("jazz.open.group", openScanConfigurationsAction); //$NON-NLS-1$
            }
        }
        // The superclass entries are added after both actions above.
        super.contributeContextMenuActions(manager, selection);
    }

    /**
     * Returns the icon for the Source Code Data toplevel node.
     */
    @Override
    public Image getIcon() {
        return Activator.getImage(ImagePool.SOURCE_CODE_DATA_NODE_PATH);
    }

    /**
     * Returns the label displayed under the Source Code Data toplevel node. This is internationalized via the properties file.
     * @return The Source Code Data label
     */
    @Override
    public String getLabel() {
        return Messages.SOURCE_CODE_DATA_NODE_LABEL;
    }

	@Override
	protected String[] getOperationIds() {
		return new String[] {
			"com.ibm.teamz.dep.query.server.saveQuery", //$NON-NLS-1$
		};
	}
}
