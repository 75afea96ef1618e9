/*
 * Localized texts of the query view: when the class loads, NLS.initializeMessages fills each
 * public static String field from the bundle key of the same name.
 */
package com.ibm.team.enterprise.metadata.query.ui.view;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.view.messages"; //$NON-NLS-1$

	public static String QueryView_RESULTS;
	public static String QueryView_RESULTS_LIMITED;
	public static String QueryView_RESULTS_NOT_READABLE;
	public static String QueryView_QUERY_FAILED;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
