package com.ibm.team.enterprise.metadata.query.ui;

/**
 * The IDs of the context-sensitive help topics for Metadata query UI.
 * 
 * Context-sensitive help infopops are selected by ID in the plugin layout
 */
public interface IHelpContextIds {

	/**
	 * Every ID below is PREFIX plus a suffix, e.g. PREFIX + ".editor_conditions". These are
	 * compile-time constants, so classes using them inline the value and must be rebuilt if PREFIX
	 * changes.
	 */
	public static final String PREFIX = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$

	// Editor
	public static final String HELP_CONTEXT_EDITOR_CONDITIONS = PREFIX + ".editor_conditions"; //$NON-NLS-1$
	
	// Editor
	public static final String HELP_CONTEXT_EDITOR_RESULT_LAYOUT = PREFIX + ".editor_resultLayout"; //$NON-NLS-1$

	// Select attribute dialog
	public static final String HELP_CONTEXT_DIALOG_SELECT_ATTRIBUTES = PREFIX + ".dialog_selectAttributes"; //$NON-NLS-1$
	
	// Query results
	public static final String HELP_CONTEXT_VIEW_QUERY_RESULTS = PREFIX + ".view_queryResults"; //$NON-NLS-1$
	
	// Select stream dialog
	public static final String HELP_CONTEXT_DIALOG_SELECT_STREAM = PREFIX + ".dialog_selectStream"; //$NON-NLS-1$
	
	// New Attribute wizard page 1
	public static final String HELP_CONTEXT_WIZARD_NEW_ATTRIBUTE_PAGE1 = PREFIX + ".wizard_newAttributePage1"; //$NON-NLS-1$
	
	// New Attribute wizard page 2
	public static final String HELP_CONTEXT_WIZARD_NEW_ATTRIBUTE_PAGE2 = PREFIX + ".wizard_newAttributePage2"; //$NON-NLS-1$
	
	// New Attribute wizard page 3
	public static final String HELP_CONTEXT_WIZARD_NEW_ATTRIBUTE_PAGE3 = PREFIX + ".wizard_newAttributePage3"; //$NON-NLS-1$
	
	// Impact analysis wizard page 1
	public static final String HELP_CONTEXT_WIZARD_IMPACT_ANALYSIS_PAGE1 = PREFIX + ".wizard_impactAnalysisPage1"; //$NON-NLS-1$

}
