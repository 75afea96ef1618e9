/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

/**
 * A comparison of a condition. Operators are shared constants compared by id; the id is what the
 * query text stores.
 */
public class AttributeOperator {
	public static final AttributeOperator EQUALS = new AttributeOperator("is", "is"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final AttributeOperator NOT_EQUALS = new AttributeOperator("isNot", "is not"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final AttributeOperator CONTAINS = new AttributeOperator("contains", "contains"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final AttributeOperator NOT_CONTAINS = new AttributeOperator("notContains", "does not contain"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final AttributeOperator STARTS_WITH = new AttributeOperator("startsWith", "starts with"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final AttributeOperator ENDS_WITH = new AttributeOperator("endsWith", "ends with"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final AttributeOperator GREATER_THAN = new AttributeOperator("greaterThan", "is greater than"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final AttributeOperator LESS_THAN = new AttributeOperator("lessThan", "is less than"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Every operator, in the order offered to the user; "is" and "is not" come first. */
	public static final AttributeOperator[] availableOperators = { EQUALS, NOT_EQUALS, CONTAINS, NOT_CONTAINS,
			STARTS_WITH, ENDS_WITH, GREATER_THAN, LESS_THAN };

	private final String id;
	private final String displayName;

	private AttributeOperator(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The operator with this id, or null. */
	public static AttributeOperator valueOf(String id) {
		for (AttributeOperator operator : availableOperators)
			if (operator.id.equals(id))
				return operator;
		return null;
	}

	public String toString() {
		return id;
	}
}
