package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.util.ConvertingValueSelectionProvider;
import com.ibm.team.enterprise.metadata.query.ui.util.IValueConverter;
import com.ibm.team.jface.util.UIUpdaterJob;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Abstract base class to simplify the development of condition controls.
 * 
 * This control wraps the basic input properties and allows easy setup of input
 * providers where the input computation takes place in another thread.
 * 
 */
public abstract class AbstractConditionControl extends AbstractSelectionProvider implements IConditionControl {

    /**
     * Job taking care of refreshing the control input.
     * 
     * It can be configured with an IInputProvider specifies how to compute the control input and displays the result in
     * a ConditionControl.
     */
    private UIUpdaterJob refreshJob = new UIUpdaterJob(Messages.AbstractConditionControl_INITIALIZING_INPUT) {
        // Both fields are written by runInBackground and read afterwards by runInUI, which is how
        // the result reaches the UI step.
        private Object resolvedInput;

        private IStatus status;

        @Override
        public IStatus runInBackground(IProgressMonitor monitor) {
            try {
                if (inputProvider != null) {
                    resolvedInput = inputProvider.createInput(getInput().getProjectArea(), input.getValue(), monitor);
                } else {
                    // With no provider the resolved input is an empty string, which subclasses
                    // such as the combo control ignore.
                    resolvedInput = ""; //$NON-NLS-1$
                }
                status = Status.OK_STATUS;
                return status;
            } catch (Exception e) {
                // The failure is kept in status so runInUI shows its message instead of updating
                // the control. The job itself still returns OK.
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.AbstractConditionControl_LOADING_INPUT_ERROR, e);
                Activator.log(status);
                return Status.OK_STATUS;
            }
        }

        @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            // The result is dropped once the site is disposed.
            if (!site.isDisposed()) {
                if (status.isOK()) {
                    site.showStatusText(""); //$NON-NLS-1$
                    inputChanged(resolvedInput);
                    if (selectionProvider != null) {
                        // The previous selection is re-applied only after a successful load, and
                        // only if a selection provider was ever requested.
                        restoreLastSelection(selectionProvider.getLastSelection(true));
                    }
                } else {
                    site.showStatusText(status.getMessage());
                }
            }
            return super.runInUI(monitor);
        }
    };
    private ConvertingValueSelectionProvider selectionProvider;
    private IInputProvider inputProvider;
    private IValueConverter converter;
    private ConditionControlInput input;
    private IConditionControlSite site;

    /**
     * Additional UI style that this control must honor.
     */
    protected int style;

    public AbstractConditionControl(int style) {
        this.style = style;
    }

    public AbstractConditionControl() {
        this(0);
    }
    
    public void init(IConditionControlSite site) {
        this.site = site;
    }

    public void setInputProvider(IInputProvider provider) {
        this.inputProvider = provider;
    }

    public void setConverter(IValueConverter converter) {
        this.converter = converter;
        // If no provider exists yet, getSelectionProvider applies the converter when it creates
        // one.
        if (selectionProvider != null) {
            selectionProvider.setValueConverter(converter);
        }
    }

    /**
     * With an input provider the control is updated later by the job. Without one, inputChanged
     * receives the ConditionControlInput itself.
     */
    public void setInput(ConditionControlInput input) {
        this.input = input;
        if (inputProvider != null) {
            refreshInput();
        } else {
            inputChanged(input);
        }
    }

    protected ConditionControlInput getInput() {
        return input;
    }

    /**
     * init must have been called first, because the loading message goes to the site before the
     * job is scheduled.
     */
    private void refreshInput() {
        if (inputProvider != null) {
            site.showStatusText(Messages.AbstractConditionControl_LOADING_INPUT_MESSAGE);
            refreshJob.schedule();
        }
    }

    protected boolean hasInputProvider() {
        if (inputProvider != null) {
            return true;
        }
        return false;
    }

    public ISelectionProvider getSelectionProvider() {
        if (selectionProvider == null) {
            // Created lazily on first request. The converter is set even when it is still null.
            selectionProvider = new ConvertingValueSelectionProvider(this);
            selectionProvider.setValueConverter(converter);
        }
        return selectionProvider;
    }

    /**
     * Enable access to the underlying site.
     * 
     * @return underlying site
     */
    protected IConditionControlSite getSite() {
        return site;
    }

    /**
     * Restores the selection of the previous control.
     * 
     * This method is called, if a selection is available, when a new input has been computed successfully and was
     * displayed.
     * 
     * The default implementation simply sets the selection.
     * Subclasses may implement a more sophisticated behavior.
     * 
     * @param lastSelection
     *            the last selection that was available
     */
    protected void restoreLastSelection(ISelection lastSelection) {
        setSelection(lastSelection);
    }

    /**
     * Return the expression for this condition control page
     */
    public Object getExpression() {
        // setInput must have been called first, or this throws a NullPointerException.
        return getInput().getExpression();
    }
    
    /**
     * Return a list of display values when select is used (like Sev(s)) 
     */
    public List<String> getSelectDisplayValues() {
        // The default returns null. Subclasses that use select override it.
        return null;
    }
    
    /**
     * Abstract method that is called to notify implementors that the input changed.
     * 
     * @param input
     *            the new input; if a conversion was necessary and the conversion succeeded, the input is a converted
     *            input instance
     */
    protected abstract void inputChanged(Object input);
}
