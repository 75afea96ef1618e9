/*
 * Holds the localized UI strings for the dialogs in this package. Eclipse NLS fills these static
 * fields from the properties bundle named by BUNDLE_NAME when the class is first loaded. Each
 * public static String field is matched by its exact name to a key in that bundle, so renaming a
 * field also requires renaming its key.
 */
package com.ibm.team.enterprise.metadata.query.ui.dialog;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the bundle; NLS picks the properties file that best fits the current locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.dialog.messages";
	public static String SelectAttributeDialog_TITLE;
	public static String SelectAttributeDialog_DESCRIPTION;
	public static String SelectAttributeDialog_INVALID_SELECTION;
	public static String SelectAttributeDialog_ADD_BUTTON;
	public static String SelectAttributeDialog_EDIT_BUTTON;
	public static String SelectAttributeDialog_REMOVE_BUTTON;
	public static String SelectAttributeDialog_SHOW_BUILT_IN;
	public static String SelectAttributeDialog_SHOW_CUSTOM;
	public static String SelectAttributeDialog_SHOW_SCANNER;
	public static String SelectAttributeDialog_GROUP_BY_NAMESPACE;
	public static String SelectAttributeDialog_REMOVE_ATTRIBUTE_TITLE;
	public static String SelectAttributeDialog_REMOVE_ATTRIBUTE_CONFIRM;
	public static String SelectAttributeDialog_REMOVE_ATTRIBUTE_CONFIRM2;
	public static String StreamLabelProvider_STREAM_WITH_PROJECT_AREA;
	public static String ExportMetadataQueryResultDialog_TITLE;
	public static String ExportMetadataQueryResultDialog_PROMPT;
	public static String ExportMetadataQueryResultDialog_FILE_FORMAT;
	public static String ExportMetadataQueryResultDialog_DESTINATION;
	public static String ExportMetadataQueryResultDialog_BROWSE;

	static {
		    // initialize resource bundle
		    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		}
	/**
	 * Fields declared after the static block are still filled, because they have no initializers
	 * that could reset the values NLS set reflectively.
	 */
	public static String StreamSelectionDialog_TITLE;
	public static String StreamSelectionDialog_DESCRIPTION;
	public static String StreamSelectionDialog_SHOW_ALL_STREAMS;
	public static String StreamSelectionDialog_SHOW_STREAMS_IN_PROJECT_AREA;
	public static String StreamSelectionDialog_JOB_FETCH_PROCESS_AREAS;
	}
