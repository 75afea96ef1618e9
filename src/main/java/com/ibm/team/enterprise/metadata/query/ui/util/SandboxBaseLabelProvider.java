/*
 * Labels sandbox elements with their root location and a folder image, taken from an inner
 * StandardLabelProvider. The text is then wrapped in a localized decoration when that root equals
 * the workspace location given to the constructor. Elements that are not sandboxes leave the label
 * unchanged.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A label provider for displaying sandbox information. Displays the root location of the sandbox, but labels it as the Eclipse workspace if the
 * root is the Eclipse workspace location.
 * 
 */
public class SandboxBaseLabelProvider extends BaseLabelProvider
{
    /**
     * This inner provider sets only the root path text and the shared folder image. The outer
     * updateLabel decides whether to decorate that text.
     */
    StandardLabelProvider locationProvider = new StandardLabelProvider(new BaseLabelProvider()
    {
        @Override
        public void updateLabel(ViewerLabel label, Object element)
        {
            if (element instanceof ISandbox)
            {
                ISandbox sandbox = (ISandbox)element;
                label.setText(sandbox.getRoot().toString());
                label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
            }
        }
    }, new ElementRemovedNotifierImpl());

    private ILocation workspaceRoot;

    public SandboxBaseLabelProvider(ILocation wsRoot)
    {
        super();
        workspaceRoot = wsRoot;
    }

    @Override
    public void updateLabel(ViewerLabel label, Object element)
    {
        if (element instanceof ISandbox)
        {
            ISandbox sandbox = (ISandbox)element;
            locationProvider.updateLabel(label, sandbox);
            // When workspaceRoot is null, no sandbox root equals it, so nothing is decorated.
            if (sandbox.getRoot().equals(workspaceRoot))
            {
                // The path text set a moment ago by locationProvider is bound into the message's
                // placeholder, so locationProvider must run first.
                label.setText(NLS.bind(Messages.SandboxBaseLabelProvider_ECLIPSE_WORKSPACE_DECORATION, label.getText()));
            }
        }
    }
}
