/*
 * Holds this package's translated strings; at class load, NLS fills each public static field from
 * the bundle key that has the same name.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import org.eclipse.osgi.util.NLS;

/**
 * Translatable strings.
 * 
 */
public class Messages
{
	/**
	 * The bundle path; the keys in it must match the field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.control.messages";//$NON-NLS-1$
	
	public static String AbstractConditionControl_INITIALIZING_INPUT;
	
	public static String AbstractConditionControl_LOADING_INPUT_ERROR;

	public static String AbstractConditionControl_LOADING_INPUT_MESSAGE;

	public static String CONDITION_TOOLTIP_ANY_VALUE;

	/**
	 * Used with NLS.bind, which fills in the number of values left out of a hover tooltip.
	 */
	public static String CONDITION_TOOLTIP_MORE_VALUE;
	
	public static String TREEVIEW_CONTROLE_CHECK_ALL_BUTTON;

	public static String COMPONENT_TREEVIEW_CONTROLE_CURRENT_PA_BUTTON;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
