/*
 * Wraps another label provider and gives viewers one object that serves both the viewer-label and
 * the plain text/image interfaces. Label requests are forwarded to whichever interface the
 * delegate implements, and listener and label-property calls go to the delegate while it exists.
 * Once the delegate is disposed they fall back to the base class. Disposal of the delegate is tied
 * to this provider's disposal only when the wrapper owns it.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class VariableAwareLabelProvider extends BaseLabelProvider implements IViewerLabelProvider, ILabelProvider {

    private IBaseLabelProvider fLabelProvider;
    /**
     * True, the default, means disposing this wrapper also disposes the delegate.
     */
    private final boolean fDisposeDelegate;

    public VariableAwareLabelProvider(IBaseLabelProvider labelProvider) {
        this(labelProvider, true);
    }

    public VariableAwareLabelProvider(IBaseLabelProvider labelProvider, boolean disposeDelegate) {
        fLabelProvider= labelProvider;
        fDisposeDelegate= disposeDelegate;

    }

    public void updateLabel(ViewerLabel label, Object element) {
        // The viewer-label interface is tried first. A delegate that is neither kind, or is null,
        // leaves the label unchanged.
        if (fLabelProvider instanceof IViewerLabelProvider) {
            ((IViewerLabelProvider) fLabelProvider).updateLabel(label, element);
        } else if (fLabelProvider instanceof ILabelProvider) {
            ILabelProvider lp= (ILabelProvider) fLabelProvider;
            label.setText(lp.getText(element));
            label.setImage(lp.getImage(element));
        }
    }

    public Image getImage(Object element) {
        // A throwaway label is filled through updateLabel so text and image come from one path; if
        // the delegate sets nothing, text stays "" and the image null.
        ViewerLabel label= new ViewerLabel("", null); //$NON-NLS-1$
        this.updateLabel(label, element);
        return label.getImage();
    }

    public String getText(Object element) {
        ViewerLabel label= new ViewerLabel("", null); //$NON-NLS-1$
        this.updateLabel(label, element);
        return label.getText();
    }

    /**
     * Listeners go to the delegate while it exists; after disposeDelegate they are kept by the
     * base class instead.
     */
    public void addListener(ILabelProviderListener listener) {
        if (fLabelProvider != null) {
            fLabelProvider.addListener(listener);
        } else {
            super.addListener(listener);
        }
    }

    public void dispose() {
        if (fDisposeDelegate) {
            disposeDelegate();
        }
        super.dispose();
    }

    public void disposeDelegate() {
        if (fLabelProvider != null) {
            fLabelProvider.dispose();
            // Clearing the field stops a second dispose and makes the other methods fall back to
            // the base class.
            fLabelProvider= null;
        }
    }

    public boolean isLabelProperty(Object element, String property) {
        if (fLabelProvider != null) {
            return fLabelProvider.isLabelProperty(element, property);
        } else {
            return super.isLabelProperty(element, property);
        }
    }

    public void removeListener(ILabelProviderListener listener) {
        if (fLabelProvider != null) {
            fLabelProvider.removeListener(listener);
        } else {
            super.removeListener(listener);
        }
    }

}
