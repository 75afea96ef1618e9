/*
 * Holds the localized labels for the preference page checkboxes; the static block fills these
 * public fields from the message bundle when the class loads.
 */
package com.ibm.team.enterprise.metadata.query.ui.pref;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.pref.messages"; //$NON-NLS-1$

	public static String MetadataQueryPreferencePage_STARTUP_MODE;
	public static String MetadataQueryPreferencePage_WARNING_MODE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
