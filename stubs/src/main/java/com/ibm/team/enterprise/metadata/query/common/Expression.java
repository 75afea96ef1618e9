/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

/** A condition of a term. */
public abstract class Expression {
	private Term parent;

	protected Expression(Term parent) {
		this.parent = parent;
	}

	/** The term the condition belongs to (or is meant for). */
	public Term getParent() {
		return parent;
	}

	void setParent(Term parent) {
		this.parent = parent;
	}

	/** The statement of the term, or null. */
	public Statement getStatement() {
		return parent != null ? parent.getParent() : null;
	}

	/** Takes the condition out of its term. */
	public void remove() {
		if (parent != null)
			parent.removeExpression(this);
	}

	/** The value the condition compares with: a String, a Double or a list of Strings. */
	public abstract Object getValue();

	/** Tells the statement's listeners of a change of this condition. */
	protected void changed(MetadataQueryChangeEvent.SubType subType) {
		Statement statement = getStatement();
		if (statement != null && parent.getExpressions().contains(this))
			statement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED, subType, this);
	}
}
