/*
 * Manages the header of a SharedHeaderFormEditor for a query. It sets the title text and image,
 * adds a context menu registered with the editor site, and puts Run, Save and Save Copy buttons in
 * the header toolbar. init must be called first, because it stores the editor and the header Form
 * that every other method uses. setInput can come later; it stores the query input that the Run
 * button reads when clicked, and refreshes the title. setStatus and clearStatus replace whatever
 * is in the header message area. A status that is not OK is shown with a hyperlink that opens an
 * error dialog with its details.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.ui.action.RunAction;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.jface.JazzResources;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;

/**
 * TitlePart with support for title image and message.
 */
public class TitlePart {

    /**
     * Null whenever setInput was given something other than a QueryEditorInput. The Run button
     * assumes it is set when clicked.
     */
    private QueryEditorInput input;
    private SharedHeaderFormEditor editor;
    private Form titleForm;
    /**
     * The one listener currently attached to the header's message hyperlink. setStatus detaches it
     * before showing a new status.
     */
    private IHyperlinkListener hyperlinkListener;
    private ResourceManager resourceManager;

    /**
     * Reports an always-empty selection and ignores listeners. It lets the header menu be
     * registered with the site without any selection behind it.
     */
    private class TitleSelectionProvider implements ISelectionProvider {
        public TitleSelectionProvider() {
        }
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
        }
        public ISelection getSelection() {
            return StructuredSelection.EMPTY;
        }
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        }
        public void setSelection(ISelection selection) {
        }
    }

    /**
     * Hyperlink listener to open a dialog when the message area hyperlink is
     * clicked.
     */
    private static class ShowStatusListener extends HyperlinkAdapter {
        private Shell parentShell;
        private String title;
        private IStatus status;
        private String message;

        /**
         * Create a hyperlink listener that will open a dialog when the text is
         * clicked.
         * 
         * @param parentShell
         *            shell to use when opening the dialog
         * @param title
         *            dialog title
         * @param status
         *            status to display in the dialog
         */
        public ShowStatusListener(Shell parentShell, String title, IStatus status) {
            // The dialog keeps the status's own message as its main text. The status is rebuilt
            // with the same severity, plugin, code and exception, but its message is replaced by
            // the exception's message. If there is no exception, or its message is null or empty,
            // INTERNAL_ERROR is used instead. For example, a status "Query failed" with exception
            // message "timeout" gives dialog text "Query failed" and details "timeout".
            this.parentShell = parentShell;
            this.title = title;
            this.message = status.getMessage();
            String detailsMessage;
            if (status.getException() == null || status.getException().getMessage() == null
                    || status.getException().getMessage().length() <= 0) {
                detailsMessage = Messages.INTERNAL_ERROR;
            } else {
                detailsMessage = status.getException().getMessage();
            }
            this.status = new Status(status.getSeverity(), status.getPlugin(), status.getCode(),
                    detailsMessage, status.getException());
        }

        public void linkActivated(HyperlinkEvent e) {
            openDialog();
        }

        /**
         * Open an error dialog showing the initial message and status.
         */
        public void openDialog() {
            ErrorDialog.openError(parentShell, title, message, status);           
        }
    }

    public void init(SharedHeaderFormEditor editor) {
        this.editor = editor;
        // The Form nested inside the editor's header form, which holds the title, image, toolbar
        // and message area.
        titleForm = editor.getHeaderForm().getForm().getForm();
        // Because it is owned by titleForm, the resource manager and the images it created are
        // released when the form is disposed.
        resourceManager = new LocalResourceManager(JFaceResources.getResources(), titleForm);
        // At this point input may still be null, so only the name is set and the image is left
        // unchanged.
        updateTitle();
        createContextMenu(titleForm);
        createActionArea(titleForm);
    }

    private void createContextMenu(Form form) {
        IMenuManager menuMgr = form.getMenuManager();
        menuMgr.add(new Separator("additions")); //$NON-NLS-1$
        // The menu is emptied each time before it is shown. The listener therefore adds the
        // "additions" separator again each time, giving contributions registered through
        // registerContextMenu a group to join.
        menuMgr.setRemoveAllWhenShown(true);

        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                manager.add(new Separator("additions")); //$NON-NLS-1$
            }
        });
        // registerContextMenu accepts only a MenuManager, so other IMenuManager implementations
        // are not registered.
        if (menuMgr instanceof MenuManager) {
            getEditor().getSite().registerContextMenu(getEditor().getSite().getId(),
                    (MenuManager) menuMgr, new TitleSelectionProvider());
        }
    }
    
    /**
     * Each ControlContribution creates its button only when the toolbar manager builds its
     * controls, which the updateToolBar call at the end triggers.
     */
    private void createActionArea(final Form titleForm) {
        IToolBarManager toolBarManager = titleForm.getToolBarManager();
        
        ControlContribution runActionArea = new ControlContribution("run") { //$NON-NLS-1$
            protected Control createControl(Composite parent) {
                Button runButton = editor.getToolkit().createButton(parent, Messages.TitlePart_RUN, SWT.PUSH);
                runButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // A new RunAction is made on each click. It is given the active part and
                        // then three single-item selections in turn: the query, the repository and
                        // the project area. Only after that is it run.
                        RunAction run = new RunAction();
                        run.setActivePart(getEditor().getSite().getPart());
                        run.selectionChanged(
                            new StructuredSelection(input.getMetadataQuery()));
                        run.selectionChanged(
                            new StructuredSelection(input.getTeamRepository()));
                        run.selectionChanged(
                            new StructuredSelection(input.getProjectArea()));
                        run.run();
                    }
                });
                return runButton;
            }
        };
        toolBarManager.add(runActionArea);
        
        ControlContribution saveActionArea = new ControlContribution("save") { //$NON-NLS-1$
            protected Control createControl(Composite parent) {
                final Button saveButton = editor.getToolkit().createButton(parent, Messages.TitlePart_SAVE, SWT.PUSH);
                saveButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        // The false flag saves without asking the user to confirm.
                        editor.getSite().getPage().saveEditor(editor, false);
                    }
                });               
                // Whenever the dirty state changes, Save is enabled only if the editor is dirty
                // and checkSaveButtonEnablement agrees. The first enablement below uses isDirty
                // alone.
                editor.addPropertyListener(new IPropertyListener() {
                    public void propertyChanged(Object source, int propId) {
                        if (source instanceof IEditorPart && propId == IEditorPart.PROP_DIRTY) {
                            saveButton.setEnabled(editor.isDirty() && checkSaveButtonEnablement());
                        }
                    }
                });
                saveButton.setEnabled(editor.isDirty());
                return saveButton;
            }
        };
        toolBarManager.add(saveActionArea);

        ControlContribution saveCopyActionArea = new ControlContribution("saveCopy") { //$NON-NLS-1$
            protected Control createControl(Composite parent) {
                final Button saveCopyButton = editor.getToolkit().createButton(parent, Messages.TitlePart_SAVE_COPY, SWT.PUSH);
                saveCopyButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        editor.doSaveAs();
                    }
                });               
                // Save Copy follows isSaveAsAllowed. It is checked once here and then again on
                // each change of the dirty state.
                editor.addPropertyListener(new IPropertyListener() {
                    public void propertyChanged(Object source, int propId) {
                        if (source instanceof IEditorPart && propId == IEditorPart.PROP_DIRTY) {
                            saveCopyButton.setEnabled(editor.isSaveAsAllowed());
                        }
                    }
                });
                saveCopyButton.setEnabled(editor.isSaveAsAllowed());
                return saveCopyButton;
            }
        };
        toolBarManager.add(saveCopyActionArea);
        
        titleForm.updateToolBar();
    }

    protected void updateTitle() {
        setImage(getImage());
        setTitle(getName());
    }

    /**
     * A null descriptor leaves the current image in place. A non-null one also clears the header's
     * busy indicator, through setBusy(false, ...).
     */
    protected void setImage(ImageDescriptor imageDescriptor) {
    	if (imageDescriptor != null) {
    		Image image = JazzResources.getImageWithDefault(getResourceManager(), imageDescriptor);
	        setBusy(false, image);
    	}
    }

    protected void setTitle(String text) {
        // Skips the call when the text is unchanged. A null title is always passed through.
        if (text == null || !text.equals(titleForm.getText())) {
            titleForm.setText(text);
        }
    }

    private void setBusy(boolean isBusy, Image image) {
        titleForm.setBusy(isBusy);
        titleForm.setImage(image);
    }

    /**
     * Fallback for calls made before init. A manager created here has no owning control.
     */
    private ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return resourceManager;
    }

    public void setInput(Object input) {
        if (input instanceof QueryEditorInput) {
            this.input = (QueryEditorInput) input;
        } else {
            this.input = null;
        }
        updateTitle();
    }

    /**
     * Display the given status using the given title.
     * 
     * @param title
     *            The title as displayed in the hyperlink text and in the
     *            dialog's title.
     * @param status
     *            The status to display in the hyperlink text and in the the
     *            error dialog.
     */
    public void setStatus(String title, IStatus status) {
        // Clearing all messages and detaching the old listener first means at most one status is
        // shown at a time. A null status therefore just clears the area.
        IMessageManager messageManager = editor.getHeaderForm().getMessageManager();
        messageManager.removeAllMessages();
        if (hyperlinkListener != null) {
            titleForm.removeMessageHyperlinkListener(hyperlinkListener);
            hyperlinkListener = null;
        }
        if (status != null) {
            showStatus(messageManager, title, status);
        }
    }

    public void clearStatus() {
        setStatus("", null); //$NON-NLS-1$
    }

    private void showStatus(IMessageManager messageManager, String title, IStatus status) {
        // An OK status shows nothing, so passing one to setStatus has the same effect as
        // clearStatus.
        if (status.isOK()) {
            return;
        }
        hyperlinkListener = new ShowStatusListener(editor.getSite().getShell(), title, status);
        titleForm.addMessageHyperlinkListener(hyperlinkListener);
        // The status object is the message key, and its severity chooses the icon type.
        messageManager.addMessage(status, title, null, getMessageType(status));
    }

    /**
     * CANCEL is shown as an error. OK and any other severity map to NONE, although showStatus
     * returns early for OK.
     */
    private int getMessageType(IStatus status) {
        int messageType;
        switch (status.getSeverity()) {
        case IStatus.ERROR:
        case IStatus.CANCEL:
            messageType = IMessageProvider.ERROR;
            break;
        case IStatus.INFO:
            messageType = IMessageProvider.INFORMATION;
            break;
        case IStatus.WARNING:
            messageType = IMessageProvider.WARNING;
            break;
        default:
            messageType = IMessageProvider.NONE;
            break;
        }
        return messageType;
    }

    /**
     * Only drops the reference. The resource manager made in init is released along with
     * titleForm.
     */
    public void dispose() {
        if (hyperlinkListener != null) {
            hyperlinkListener = null;
        }
    }

    protected SharedHeaderFormEditor getEditor() {
        return editor;
    }

    /**
     * These three methods are hooks a subclass can override: the fixed name label, the input's
     * image, and an extra condition for enabling Save.
     */
    protected String getName() {
        return Messages.TitlePart_NAME_LABEL;
    }

    /**
     * With no input this returns null, and setImage then keeps whatever image the header already
     * has.
     */
    protected ImageDescriptor getImage() {
        return (input != null) ? input.getImageDescriptor() : null;
    }

    /**
     * Returns true by default.
     * 
     * @return true
     */
    protected boolean checkSaveButtonEnablement() {
    	return true;
    }
}
