/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.SubType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The conditions of a statement and how they combine: all must hold (group) or any (alternative). */
public class Term {

	public enum Operator {
		/** Every condition must hold. */
		GROUP("Match all", "All of the conditions must be met"), //$NON-NLS-1$ //$NON-NLS-2$
		/** At least one condition must hold. */
		ALTERNATIVE("Match any", "Any of the conditions may be met"); //$NON-NLS-1$ //$NON-NLS-2$

		private final String label;
		private final String description;

		private Operator(String label, String description) {
			this.label = label;
			this.description = description;
		}

		public String getLabel() {
			return label;
		}

		public String getDescription() {
			return description;
		}
	}

	private final Statement statement;
	private Operator operator = Operator.GROUP;
	private final List<Expression> expressions = new ArrayList<Expression>();

	Term(Statement statement) {
		this.statement = statement;
	}

	/** The statement whose conditions this term holds. */
	public Statement getParent() {
		return statement;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		if (this.operator == operator)
			return;
		this.operator = operator;
		fire(SubType.TERM_OPERATOR_CHANGED, null);
	}

	/** The conditions, in the order they were added. */
	public List<Expression> getExpressions() {
		return Collections.unmodifiableList(new ArrayList<Expression>(expressions));
	}

	/** Adds a condition to this term (and takes it from any term it was in). */
	public void addExpression(Expression expression) {
		if (expressions.contains(expression))
			return;
		if (expression.getParent() != null && expression.getParent() != this)
			expression.getParent().removeExpression(expression);
		expression.setParent(this);
		expressions.add(expression);
		fire(SubType.TERM_CONDITION_ADDED, expression);
	}

	public void removeExpression(Expression expression) {
		if (expressions.remove(expression))
			fire(SubType.TERM_CONDITION_REMOVED, expression);
	}

	public void removeAllExpressions() {
		if (expressions.isEmpty())
			return;
		expressions.clear();
		fire(SubType.TERM_CLEARED, null);
	}

	private void fire(SubType subType, Expression expression) {
		statement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED, subType, expression);
	}
}
