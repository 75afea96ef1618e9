/*
 * Collects an export format and a destination path for query results. The format combo lists the
 * registered exporters sorted by label, and each label is also the key that maps back to its
 * exporter. The path can be typed or picked through a save dialog that starts from the current
 * path. OK stays disabled until both inputs hold non-blank text. The okPressed method copies the
 * choices into fields so callers can read them through the getters after the dialog has closed.
 */
package com.ibm.team.enterprise.metadata.query.ui.dialog;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.export.IMetadataQueryResultExporter;
import com.ibm.team.enterprise.metadata.query.ui.export.MetadataQueryResultExporterFactory;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog displays the export options for metadata query result data.
 */
public class ExportMetadataQueryResultDialog extends TrayDialog {

    // controls
    private Combo methodCombo;
    private Text fileLocationField;
    private Button browseBtn;

    // values
    private String fileLocation;
    /**
     * Like fileLocation, this is filled only when OK is pressed, so both stay null after a cancel.
     */
    private IMetadataQueryResultExporter exporter;
    
    public ExportMetadataQueryResultDialog(Shell shell) {
        super(shell);
        // Adds resizing to the default style so the path field can be widened for long paths.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        setHelpAvailable(false);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.ExportMetadataQueryResultDialog_TITLE);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        GridLayout gl = (GridLayout) composite.getLayout();
        // The base dialog area already uses a GridLayout; three columns give each row a label, a
        // field and, on the destination row, the browse button.
        gl.numColumns = 3;
        ((GridData) composite.getLayoutData()).minimumWidth = 400;
        Label label = new Label(composite, SWT.LEFT);
        label.setText(Messages.ExportMetadataQueryResultDialog_PROMPT);
        GridDataFactory.fillDefaults().span(3, 1).applyTo(label);

        label = new Label(composite, SWT.LEFT);
        label.setText(Messages.ExportMetadataQueryResultDialog_FILE_FORMAT);
        GridDataFactory.fillDefaults().applyTo(label);
        methodCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Spanning two columns lines the combo up with the path field and browse button beneath
        // it.
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(methodCombo);
        // This needs the combo to exist, so it must follow its creation.
        fillExporters();

        label = new Label(composite, SWT.LEFT);
        label.setText(Messages.ExportMetadataQueryResultDialog_DESTINATION);
        GridDataFactory.fillDefaults().applyTo(label);
        fileLocationField = new Text(composite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fileLocationField);
        fileLocationField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Re-checks the inputs on every edit, so OK follows the field's content as it is
                // typed.
                updateButtons();
            }
        });
        
        browseBtn = new Button(composite, SWT.PUSH);
        browseBtn.setText(Messages.ExportMetadataQueryResultDialog_BROWSE);
        GridDataFactory.fillDefaults().applyTo(browseBtn);
        browseBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dlg = new FileDialog(getParentShell(), SWT.SAVE);
                // The exporter is found through the shown label, the same key fillExporters stored
                // it under.
                IMetadataQueryResultExporter exporter = (IMetadataQueryResultExporter) methodCombo.getData(methodCombo.getText());
                if ((exporter != null) && (exporter.getFileExtension() != null)) {
                    // Restricts the save dialog to that exporter's extension pattern; with no
                    // exporter or pattern, the dialog keeps its default filter.
                    dlg.setFilterExtensions(new String[] { exporter.getFileExtension() });
                }
                // Starts the save dialog at whatever path and name are already typed, so browsing
                // refines the current value instead of starting over.
                String[] filePathAndName = retrieveFilePathAndName();
                if (filePathAndName[0] != null) {
                    dlg.setFilterPath(filePathAndName[0]);
                }
                if (filePathAndName[1] != null) {
                    dlg.setFileName(filePathAndName[1]);
                }
                // Returns null when the save dialog is cancelled, in which case the typed path is
                // left as it was.
                String selectedFile = dlg.open();
                if (selectedFile != null) {
                    fileLocationField.setText(selectedFile);
                }
                updateButtons();
            }
        });
        
        return composite;
    }
    
    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        // The OK button exists only once the button bar is built, so the first check runs here and
        // not in createDialogArea; with an empty path, OK starts disabled.
        updateButtons();
        return buttonBar;
    }

    private void fillExporters() {
        List<IMetadataQueryResultExporter> exporters = MetadataQueryResultExporterFactory.getInstance().getAllExporters();
        Collections.sort(exporters, new Comparator<IMetadataQueryResultExporter>() {
            @Override
            public int compare(IMetadataQueryResultExporter exporter1, IMetadataQueryResultExporter exporter2) {
                // The String comparison is case-sensitive, so for example "CSV" sorts before
                // "csv".
                return exporter1.getLabel().compareTo(exporter2.getLabel());
            }
        });
        for (IMetadataQueryResultExporter exporter : exporters) {
            methodCombo.add(exporter.getLabel());
            // The label is the data key, so when two exporters share a label, the later one
            // replaces the earlier mapping while both labels appear in the list.
            methodCombo.setData(exporter.getLabel(),exporter);
        }
        // On an empty list, SWT ignores the out-of-range index; the combo stays blank and
        // validateInputs keeps OK disabled.
        methodCombo.select(0);
    }

    @Override
    protected void okPressed() {
        // Values are read here, before super.okPressed closes the dialog and disposes the widgets.
        fileLocation = fileLocationField.getText();
        exporter = (IMetadataQueryResultExporter)methodCombo.getData(methodCombo.getText());
        super.okPressed();
    }

    public String getFileLocation() {
        return fileLocation;
    }
    
    public IMetadataQueryResultExporter getMethod() {
        return exporter;
    }
    
    private void updateButtons() {
        getButton(IDialogConstants.OK_ID).setEnabled(validateInputs());
    }

    private boolean validateInputs() {
        // A whitespace-only entry counts as empty.
        if (methodCombo.getText().trim().isEmpty()) return false;
        if (fileLocationField.getText().trim().isEmpty()) return false;
        return true;
    }

    private String[] retrieveFilePathAndName() {
        String filePath = null;
        String fileName = null;
        try {
            if (fileLocationField != null) {
                String fileLocationText = fileLocationField.getText();
                if (fileLocationText != null && fileLocationText.length() > 0) {
                    // Splits at the last separator; for example, on a "/" system "/tmp/out.csv"
                    // gives index 4, path "/tmp/" and name "out.csv".
                    int index = fileLocationText.lastIndexOf(File.separator);
                    // An index of -1 (no separator) or 0 (a leading separator only) yields no
                    // path; "/out.csv" gives a null path and the name "out.csv".
                    if (index > 0) {
                        filePath = fileLocationText.substring(0, index + 1);
                    }
                    // A trailing separator, as in "/tmp/", leaves the name null; with no separator
                    // at all, the whole text becomes the name.
                    if (index < fileLocationText.length() - 1) {
                        fileName = fileLocationText.substring(index + 1);
                    }
                }
            }
        }
        catch (Exception e) {
            // We don't really care, but we will log the error anyway
            Activator.getDefault().logError(e.getMessage(), e);
        }
        // Always returns two elements, and either may be null; callers check each before use.
        return new String[] {filePath, fileName};
    }

}
