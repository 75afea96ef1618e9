/*
 * Shows two checkboxes bound to the boolean entries STARTUP_MODE_PROMPT and WARNING_MODE_PROMPT in
 * the plug-in's preference store. createContents reads the stored values into the checkboxes,
 * performDefaults resets the checkboxes to the store's defaults without writing anything, and
 * performOk writes the checkbox states back to the store. The STARTUP_MODE key is not read or
 * written here.
 */
package com.ibm.team.enterprise.metadata.query.ui.pref;

import com.ibm.team.enterprise.metadata.query.ui.Activator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MetadataQueryPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IPreferenceConstants {

	private Button startupModeButton;
	private Button warningModeButton;
	
	public MetadataQueryPreferencePage() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// SWT.NULL is style 0, so the container is a plain composite with no extra style bits.
		Composite container = new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().applyTo(container);		
		GridDataFactory.fillDefaults().applyTo(container);

		startupModeButton = new Button(container, SWT.CHECK);
		startupModeButton.setText(Messages.MetadataQueryPreferencePage_STARTUP_MODE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(startupModeButton); 
		// If the key has no stored value, the store's boolean lookup falls back to its default, so
		// the checkbox starts unchecked unless a default is registered.
		startupModeButton.setSelection(Activator.getDefault().getPreferenceStore().getBoolean(STARTUP_MODE_PROMPT));
		
		warningModeButton = new Button(container, SWT.CHECK);
		warningModeButton.setText(Messages.MetadataQueryPreferencePage_WARNING_MODE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(warningModeButton); 
		warningModeButton.setSelection(Activator.getDefault().getPreferenceStore().getBoolean(WARNING_MODE_PROMPT));		
		
		return container;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// The controls exist only after createContents has run and stay usable only until
		// disposal, so the reset is skipped when the page was never shown.
		if (startupModeButton != null && !startupModeButton.isDisposed()) {
			startupModeButton.setSelection(Activator.getDefault().getPreferenceStore()
					.getDefaultBoolean(STARTUP_MODE_PROMPT));
		}
		if (warningModeButton != null && !warningModeButton.isDisposed()) {
			warningModeButton.setSelection(Activator.getDefault().getPreferenceStore()
					.getDefaultBoolean(WARNING_MODE_PROMPT));
		}
		super.performDefaults();
	}

    /* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {	
		// Values are written only for live controls; a page that was never opened leaves the
		// stored preferences as they are.
		if (startupModeButton != null && !startupModeButton.isDisposed()) {
            Activator.getDefault().getPreferenceStore().setValue(STARTUP_MODE_PROMPT,
					startupModeButton.getSelection());
		}
		if (warningModeButton != null && !warningModeButton.isDisposed()) {
			Activator.getDefault().getPreferenceStore().setValue(WARNING_MODE_PROMPT,
					warningModeButton.getSelection());
		}

		// Returning true lets the preference dialog go on and close.
		return true;
	}
	
	}
