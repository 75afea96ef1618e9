/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One change to a query working copy: what kind, the statement, and what changed. */
public class MetadataQueryChangeEvent {

	public enum Type {
		/** The query was renamed; getName gives the new name. */
		NAME_CHANGED,
		/** Conditions changed; getExpression gives the condition concerned, if any. */
		TERM_CHANGED,
		/** All streams, the stream or its components changed. */
		STREAM_SCOPE_CHANGED,
		/** Result columns changed; getColumns gives those added or removed. */
		SELECT_COLUMN_CHANGED,
		/** Sort columns changed; getSortColumns gives those added, removed or changed. */
		SELECT_SORT_COLUMN_CHANGED
	}

	public enum SubType {
		NA,
		TERM_CONDITION_ADDED,
		TERM_CONDITION_REMOVED,
		TERM_CLEARED,
		TERM_OPERATOR_CHANGED,
		TERM_CONDITION_VALUE_CHANGED,
		EXPRESSION_OPERATOR_CHANGED,
		COLUMN_ADDED,
		COLUMN_REMOVED,
		COLUMN_CHANGED,
		COLUMN_REORDERED,
		SORT_COLUMN_ADDED,
		SORT_COLUMN_REMOVED,
		SORT_COLUMN_CHANGED,
		SORT_COLUMN_REORDERED
	}

	private final Statement statement;
	private final Type type;
	private final SubType subType;
	private Expression expression;
	private String name;
	private List<AttributeColumn> columns = Collections.emptyList();
	private List<AttributeSortColumn> sortColumns = Collections.emptyList();

	public MetadataQueryChangeEvent(Statement statement, Type type, SubType subType, Expression expression) {
		this.statement = statement;
		this.type = type;
		this.subType = subType != null ? subType : SubType.NA;
		this.expression = expression;
	}

	/** A NAME_CHANGED event. */
	public static MetadataQueryChangeEvent nameChanged(Statement statement, String name) {
		MetadataQueryChangeEvent event = new MetadataQueryChangeEvent(statement, Type.NAME_CHANGED, SubType.NA, null);
		event.name = name;
		return event;
	}

	/** A SELECT_COLUMN_CHANGED event for the given columns. */
	public static MetadataQueryChangeEvent columnsChanged(Statement statement, SubType subType, List<AttributeColumn> columns) {
		MetadataQueryChangeEvent event = new MetadataQueryChangeEvent(statement, Type.SELECT_COLUMN_CHANGED, subType, null);
		event.columns = new ArrayList<AttributeColumn>(columns);
		return event;
	}

	/** A SELECT_SORT_COLUMN_CHANGED event for the given sort columns. */
	public static MetadataQueryChangeEvent sortColumnsChanged(Statement statement, SubType subType, List<AttributeSortColumn> sortColumns) {
		MetadataQueryChangeEvent event = new MetadataQueryChangeEvent(statement, Type.SELECT_SORT_COLUMN_CHANGED, subType, null);
		event.sortColumns = new ArrayList<AttributeSortColumn>(sortColumns);
		return event;
	}

	public Type getType() {
		return type;
	}

	public SubType getSubType() {
		return subType;
	}

	public Statement getStatement() {
		return statement;
	}

	public Expression getExpression() {
		return expression;
	}

	public String getName() {
		return name;
	}

	public List<AttributeColumn> getColumns() {
		return columns;
	}

	public List<AttributeSortColumn> getSortColumns() {
		return sortColumns;
	}

	public String toString() {
		return type + "/" + subType; //$NON-NLS-1$
	}
}
