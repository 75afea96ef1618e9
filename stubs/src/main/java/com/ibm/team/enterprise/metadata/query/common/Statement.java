/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The body of a query: the conditions (a root term), the stream scope and the select clause
 * (result and sort columns). The statement is the source of the change events of its query.
 */
public class Statement {
	private final Term term = new Term(this);
	private final StreamScope streamScope = new StreamScope(this);
	private final SelectClause selectClause = new SelectClause(this);
	/** A copy is iterated, so a listener may add listeners while being told. */
	private final List<IMetadataQueryChangeListener> listeners = new CopyOnWriteArrayList<IMetadataQueryChangeListener>();

	/** A statement with no conditions, all streams in scope, and the default result and sort columns. */
	public Statement() {
		selectClause.initColumns(AttributeProviderFactory.getInstance().getDefaultAttributeColumns(),
				AttributeProviderFactory.getInstance().getDefaultAttributeSortColumns());
	}

	public Term getTerm() {
		return term;
	}

	public StreamScope getStreamScope() {
		return streamScope;
	}

	public SelectClause getSelectClause() {
		return selectClause;
	}

	/** Adds a listener; one already added is not added again. */
	public void addListener(IMetadataQueryChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** Tells the listeners that a condition changed, such as a value changed in place. */
	public void notifyExpressionChanged(MetadataQueryChangeEvent.Type type, MetadataQueryChangeEvent.SubType subType, Expression expression) {
		fireChange(new MetadataQueryChangeEvent(this, type, subType, expression));
	}

	/** Tells every listener of the event. */
	public void fireChange(MetadataQueryChangeEvent event) {
		for (IMetadataQueryChangeListener listener : listeners)
			listener.queryChanged(event);
	}

	/** The statement as readable SPARQL-like text (for showing only; the server reads the query text). */
	public String getSPARQLString() {
		StringBuilder text = new StringBuilder("SELECT"); //$NON-NLS-1$
		for (AttributeColumn column : selectClause.getColumns())
			text.append(" ?").append(column.getName()); //$NON-NLS-1$
		text.append("\nWHERE {\n"); //$NON-NLS-1$
		if (streamScope.isAllStreams())
			text.append("  # all streams\n"); //$NON-NLS-1$
		else
			text.append("  ?file :stream <").append(streamScope.getStreamUUID()).append("> .\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String separator = term.getOperator() == Term.Operator.GROUP ? " &&\n    " : " ||\n    "; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder filter = new StringBuilder();
		for (Expression expression : term.getExpressions()) {
			if (!(expression instanceof AttributeExpression))
				continue;
			AttributeExpression condition = (AttributeExpression) expression;
			if (filter.length() > 0)
				filter.append(separator);
			filter.append('?').append(condition.getAttribute().getName()).append(' ')
					.append(condition.getOperator() != null ? condition.getOperator().getId() : "?") //$NON-NLS-1$
					.append(" \"").append(condition.getValue()).append('"'); //$NON-NLS-1$
		}
		if (filter.length() > 0)
			text.append("  FILTER (").append(filter).append(")\n"); //$NON-NLS-1$ //$NON-NLS-2$
		text.append('}');
		List<AttributeSortColumn> sortColumns = selectClause.getSortColumns();
		if (!sortColumns.isEmpty()) {
			text.append("\nORDER BY"); //$NON-NLS-1$
			for (AttributeSortColumn column : sortColumns)
				text.append(column.getDirection() == AttributeSortColumn.Direction.ASCENDING ? " ASC(?" : " DESC(?") //$NON-NLS-1$ //$NON-NLS-2$
						.append(column.getName()).append(')');
		}
		return text.toString();
	}
}
