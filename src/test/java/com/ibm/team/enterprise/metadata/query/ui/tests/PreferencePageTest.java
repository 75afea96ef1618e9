/*
 * Opens the workbench preference dialog on the metadata query page, flips the startup-mode check
 * box, confirms with Apply and Close, and then checks both the preference store and a reopened
 * dialog. The startup value is read before the first dialog opens, so the test holds whichever way
 * the store starts.
 */
package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.pref.IPreferenceConstants;
import com.ibm.team.enterprise.metadata.query.ui.pref.Messages;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** The preference page's two options are stored and shown again. */
public class PreferencePageTest {
	private static final String PAGE = "com.ibm.team.enterprise.metadata.query.ui.pref.MetadataQueryPreferencePage"; //$NON-NLS-1$

	private PreferenceDialog open() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE, null, null);
		// Without this, open() would run its own event loop until the dialog closed, and the test
		// could not drive its widgets on this thread.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	public void optionsAreStoredAndShownAgain() {
		// For example, a stored false must read true after the click.
		boolean startup = Activator.getDefault().getPreferenceStore().getBoolean(IPreferenceConstants.STARTUP_MODE_PROMPT);
		PreferenceDialog dialog = open();
		Button startupButton = TestUtil.button(dialog.getShell(), Messages.MetadataQueryPreferencePage_STARTUP_MODE);
		Button warningButton = TestUtil.button(dialog.getShell(), Messages.MetadataQueryPreferencePage_WARNING_MODE);
		assertNotNull(startupButton);
		assertNotNull(warningButton);
		TestUtil.click(startupButton);
		// Apply and Close stores the values and closes the dialog, so a new one is opened to see
		// what it shows.
		TestUtil.click(TestUtil.button(dialog.getShell(), "Apply and Close")); //$NON-NLS-1$
		assertEquals(!startup, Activator.getDefault().getPreferenceStore().getBoolean(IPreferenceConstants.STARTUP_MODE_PROMPT));

		dialog = open();
		try {
			assertEquals(!startup, TestUtil.button(dialog.getShell(), Messages.MetadataQueryPreferencePage_STARTUP_MODE).getSelection());
			// The warning option is left untouched, so its check box only has to match whatever
			// the store holds.
			assertEquals(Activator.getDefault().getPreferenceStore().getBoolean(IPreferenceConstants.WARNING_MODE_PROMPT),
					TestUtil.button(dialog.getShell(), Messages.MetadataQueryPreferencePage_WARNING_MODE).getSelection());
		} finally {
			// Closing in finally keeps a failed assertion from leaving the dialog open for later
			// tests.
			dialog.close();
		}
	}
}
