/*
 * Lets the user export every row of a view's query results to a file in a chosen format. The init
 * method keeps the view and, if the view can supply export data, also uses it as the data source.
 * The run method asks for a format and a destination in a dialog, confirms before overwriting an
 * existing file, and has the chosen exporter write the gathered table data inside a progress
 * dialog. Write failures are shown to the user and logged.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.dialog.ExportMetadataQueryResultDialog;
import com.ibm.team.enterprise.metadata.query.ui.export.IMetadataQueryResultExporter;
import com.ibm.team.enterprise.metadata.query.ui.export.IQueryResultExportSupplier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * This view action will cause the query results associated with the view to be
 * exported, regardless of row selection.
 */
public class ExportAllScdQueryResultAction implements IViewActionDelegate {

    /**
     * Set by init; its shell parents every dialog this action opens.
     */
    private IViewPart view;
    /**
     * Stays null unless the view passed to init implements the supplier interface, and in that
     * case run does nothing.
     */
    private IQueryResultExportSupplier exportSupplier;
    
    @Override
    public void run(IAction action) {
        if (exportSupplier == null) return;
        if (view == null) return;
        
        final ExportMetadataQueryResultDialog dlg = new ExportMetadataQueryResultDialog(view.getSite().getShell());
        // Only an OK result goes on; cancelling the dialog leaves the file system untouched.
        if (dlg.open() == IDialogConstants.OK_ID) {
            final IMetadataQueryResultExporter exporter = dlg.getMethod();
            final String fileLocation = dlg.getFileLocation();
            
            try {
                
                IRunnableWithProgress op = new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        
                        try {
                            File file = new File(fileLocation);
                            
                            if (file.exists()) {
                                // Declining the prompt leaves the existing file as it was and ends
                                // the operation without writing anything.
                                if (!MessageDialog.openConfirm(view.getSite().getShell(), Messages.ExportAllScdQueryResultAction_TITLE, Messages.ExportAllScdQueryResultAction_OVERWRITE_CONFIRM)) {
                                    return;
                                }
                            }
                            // Opening the stream truncates an existing file, so it must come after
                            // the overwrite confirmation.
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                exporter.serializeToStream(exportSupplier.gatherExportData(monitor), fos);
                            } finally {
                                // The stream is closed even when gathering or serializing throws,
                                // so the file handle is always released.
                                fos.close();
                            }
                        }
                        catch (IOException e) {
                            // The exception is wrapped because this run method may only throw
                            // these two checked types; it is caught below.
                            throw new InvocationTargetException(e);
                        }
                    }
                };
                
                // With fork set to false, the operation runs in the calling UI thread, which is
                // what lets it open the overwrite prompt directly. The true argument shows a
                // Cancel button, and cancelling surfaces as the InterruptedException caught below.
                new ProgressMonitorDialog(view.getSite().getShell()).run(false, true, op);
            }
            catch (InterruptedException e) {
                // nothing to do here
            }
            catch (InvocationTargetException e) {
                String errorMessage = e.getLocalizedMessage();
                // An InvocationTargetException built from a cause alone carries no message of its
                // own, so the cause's text is used instead.
                if ((errorMessage == null) && (e.getCause() != null)) {
                    errorMessage = e.getCause().getLocalizedMessage();
                }
                MessageDialog.openError(view.getSite().getShell(), Messages.ExportAllScdQueryResultAction_TITLE,
                        NLS.bind(Messages.ExportAllScdQueryResultAction_ERROR, errorMessage));
                // The whole exception is logged so the stack trace is kept alongside the short
                // message shown in the dialog.
                Activator.getDefault().logError(e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override
    public void init(IViewPart view) {
        this.view = view;
        // A view that cannot supply data leaves exportSupplier null, so the action does nothing
        // for that view.
        if (view instanceof IQueryResultExportSupplier) {
            exportSupplier = (IQueryResultExportSupplier) view;
        }
    }

}
