/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.Statement;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Checks that a query can be run. */
public class MetadataQueryValidator {
	private static final String ID = "com.ibm.team.enterprise.metadata.query"; //$NON-NLS-1$

	/**
	 * OK, or an ERROR naming the first problem: a single-stream scope with no stream chosen, no
	 * result column, a condition on a complex attribute, with an operator its attribute does not
	 * offer, without a value, or with a number condition whose value is not a number.
	 */
	public IStatus validate(IMetadataQuery query) {
		Statement statement = query != null ? query.getStatement() : null;
		if (statement == null)
			return error("The query has no statement."); //$NON-NLS-1$
		if (!statement.getStreamScope().isAllStreams() && statement.getStreamScope().getStreamUUID() == null)
			return error("The query is limited to one stream, but no stream is chosen."); //$NON-NLS-1$
		if (statement.getSelectClause().getColumns().isEmpty())
			return error("The query shows no result column. Choose at least one column."); //$NON-NLS-1$
		for (Expression expression : statement.getTerm().getExpressions()) {
			if (!(expression instanceof AttributeExpression))
				continue;
			AttributeExpression condition = (AttributeExpression) expression;
			String name = condition.getAttribute().getFullDisplayConditionName();
			if (condition.getAttribute().getType() == AttributeType.COMPLEX)
				return error("The condition \"" + name + "\" is on a group of attributes; choose one of its attributes."); //$NON-NLS-1$ //$NON-NLS-2$
			if (condition.getOperator() == null || !condition.getAttribute().getOperators().contains(condition.getOperator()))
				return error("The condition \"" + name + "\" has an operator its attribute does not offer."); //$NON-NLS-1$ //$NON-NLS-2$
			Object value = condition.getValue();
			if (value == null)
				return error("The condition \"" + name + "\" has no value."); //$NON-NLS-1$ //$NON-NLS-2$
			if (condition.getAttribute().getType() == AttributeType.NUMBER && !(value instanceof Number)
					&& value.toString().trim().length() > 0 && !isNumber(value.toString()))
				return error("The value \"" + value + "\" of the condition \"" + name + "\" is not a number."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return Status.OK_STATUS;
	}

	private static boolean isNumber(String text) {
		try {
			Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, ID, message);
	}
}
