/*
 * Holds the localized strings for the query editor. The static block has NLS fill each public
 * static field from the properties bundle named by BUNDLE_NAME, matching keys to field names. Any
 * field whose key is absent from the bundle receives a missing-message placeholder instead of
 * staying null. Fields must stay public static non-final Strings for that reflection-based fill to
 * work.
 */
package com.ibm.team.enterprise.metadata.query.ui.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.editor.messages"; //$NON-NLS-1$
	
	public static String INTERNAL_ERROR;
	
	public static String QueryConditionsPage_TAB_NAME;
	
	public static String QueryEditorInput_TOOLTIP;
	public static String QueryEditorInput_NEW_NAME;
	
	public static String QueryEditor_SAVE_ERROR;
	public static String QueryEditor_NAME_VALIDATION_ACTIONREQUEST;
	public static String QueryEditor_STREAM_SCOPE_VALIDATION_ERROR;
	public static String QueryEditor_STREAM_SCOPE_VALIDATION_ACTIONREQUEST;
	
	public static String QueryEditor_SAVE_JOB_NAME;
	public static String QueryEditor_SAVE_PROBLEM;
	
	public static String QueryConditionsPage_LINKS_INTRO;
	public static String QueryConditionsPage_BASIC_MODE_LINK;
	public static String QueryConditionsPage_BASIC_MODE_DESCRIPTION;
	public static String QueryConditionsPage_ADVANCED_MODE_LINK;
	public static String QueryConditionsPage_ADVANCED_MODE_DESCRIPTION;
	public static String QueryConditionsPage_REMEMBER_CHOICE_LABEL;

	public static String QueryResultLayoutPage_RESULT_LAYOUT_TAB_NAME;
	public static String QueryResultLayoutPage_COLUMNS_SECTION_NAME;
	public static String QueryResultLayoutPage_SORTING_SECTION_NAME;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
