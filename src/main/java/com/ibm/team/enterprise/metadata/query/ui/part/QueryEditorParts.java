/*
 * Maps part ids to part classes. Callers get the shared instance, which is created on the first
 * call, and pass an id to createPart, which has the FactoryMap build a new part from the
 * registered class.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.ui.util.FactoryMap;
import com.ibm.team.ui.editor.TeamFormPart;

public class QueryEditorParts {
	
	// ids of the parts
	public static final String NAME = "com.ibm.team.enterprise.metadata.query.ui.part.name"; //$NON-NLS-1$
	public static final String CONDITIONS = "com.ibm.team.enterprise.metadata.query.ui.part.conditions"; //$NON-NLS-1$
	public static final String SOURCE = "com.ibm.team.enterprise.metadata.query.ui.part.source"; //$NON-NLS-1$
	public static final String SCOPE = "com.ibm.team.enterprise.metadata.query.ui.part.scope"; //$NON-NLS-1$
	public static final String COLUMNS = "com.ibm.team.enterprise.metadata.query.ui.part.columns"; //$NON-NLS-1$
	public static final String SORTING = "com.ibm.team.enterprise.metadata.query.ui.part.sorting";	//$NON-NLS-1$

	
	private static QueryEditorParts instance;
	private FactoryMap<TeamFormPart> parts = new FactoryMap<TeamFormPart>();
	
	public static QueryEditorParts getInstance() {
		if (instance == null) {
			instance = new QueryEditorParts();
		}
		return instance;
	}
	
	private QueryEditorParts() {
		// NAME holds the same string as NamePart.PART_ID.
		parts.put(NAME, NamePart.class);
		parts.put(CONDITIONS, ConditionsPart.class);
		parts.put(SOURCE, SourcePart.class);
		parts.put(SCOPE, ScopePart.class);
		parts.put(COLUMNS, ColumnsPart.class);
		parts.put(SORTING, SortingPart.class);
	}
	
	/**
	 * Each call creates a new part; parts are not shared between callers.
	 */
	public TeamFormPart createPart(String id) {
		return parts.create(id);
	}
}
