/*
 * Holds the localized strings for the query editor parts. The static initializer calls
 * NLS.initializeMessages, which fills each public static String field from the bundle named by
 * BUNDLE_NAME by matching the field name to a key. Renaming a field therefore also needs the
 * matching key renamed in that bundle.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle on the class path; NLS picks the locale-specific variant
	 * of it at load time.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.part.messages"; //$NON-NLS-1$
	
	public static String INTERNAL_ERROR;
	
	/**
	 * Keys carry a prefix naming the part that reads them; NamePart uses NamePart_NAME_LABEL as
	 * the label beside its text field.
	 */
	public static String NamePart_NAME_LABEL;
	
	public static String ScopePart_ALL_STREAM_RADIO_LABEL;
	public static String ScopePart_STREAM_RADIO_LABEL;
	public static String ScopePart_SCOPE_GROUP_LABEL;
	public static String ScopePart_BROWSE_BUTTON_LABEL;
	

	public static String ConditionPart_ATTRIBUTE_PATH_SEPARATOR;
	public static String ConditionPart_SELECTED_VALUES_CHOICEFORMAT;
	
	/**
	 * Field values are available only after the class has been loaded, since they are assigned in
	 * the static initializer rather than declared with values.
	 */
	public static String TitlePart_NAME_LABEL;
	public static String TitlePart_RUN;
	public static String TitlePart_SAVE;
	public static String TitlePart_SAVE_COPY;
	public static String TitlePart_TOGGLE_MODE_BASIC;
	public static String TitlePart_TOGGLE_MODE_ADVANCED;
	public static String TitlePart_WARN_SWITCHING_MODE_TITLE;
	public static String TitlePart_WARN_SWITCHING_MODE_MESSAGE;
	public static String TitlePart_WARN_SWITCHING_MODE_DONOT_DISPLAY;
	
	public static String ConditionsPart_LINKS_INTRO;
	public static String ConditionsPart_BASIC_MODE_LINK;
	public static String ConditionsPart_BASIC_MODE_DESCRIPTION;
	public static String ConditionsPart_ADVANCED_MODE_LINK;
	public static String ConditionsPart_ADVANCED_MODE_DESCRIPTION;
	public static String ConditionsPart_REMEMBER_CHOICE_LABEL;
	
	public static String SlushBucket_SET_DEFAULTS;
	public static String SlushBucket_SLUSHBUCKET_ADD;
	public static String SlushBucket_SLUSHBUCKET_ADD_ALL;
	public static String SlushBucket_SLUSHBUCKET_MOVE_DOWN;
	public static String SlushBucket_SLUSHBUCKET_MOVE_DOWN_TOOLTIP;
	public static String SlushBucket_SLUSHBUCKET_MOVE_UP;
	public static String SlushBucket_SLUSHBUCKET_MOVE_UP_TOOLTIP;
	public static String SlushBucket_SLUSHBUCKET_REMOVE;
	public static String SlushBucket_SLUSHBUCKET_REMOVE_ALL;
	public static String SlushBucket_SLUSHBUCKET_REFRESH;
	public static String SlushBucket_SLUSHBUCKET_REFRESH_TOOLTIP;
	public static String SlushBucket_MOVE_TO_RIGHT;
	public static String SlushBucket_MOVE_TO_LEFT;
	public static String SlushBucket_MOVE_ALL_TO_RIGHT;
	public static String SlushBucket_MOVE_ALL_TO_LEFT;
	
	public static String ColumnsPart_AVAILABLE_COLUMNS;
	public static String ColumnsPart_SELECTED_COLUMNS;

	public static String SortingPart_DIRECTION_ASC;
	public static String SortingPart_DIRECTION_DESC;

	public static String SortingPart_AVAILABLE_COLUMNS;
	public static String SortingPart_SELECTED_COLUMNS;
	public static String SortingPart_COLUMN;
	public static String SortingPart_DIRECTION;

	
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
}
