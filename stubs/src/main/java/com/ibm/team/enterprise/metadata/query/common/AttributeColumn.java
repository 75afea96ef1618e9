/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import java.text.Collator;
import java.util.Comparator;

/**
 * A result column: the attribute whose binding the column shows. Columns are equal when their
 * attributes are, so a select clause holds each attribute once.
 */
public class AttributeColumn {
	private final IAttribute attribute;

	public AttributeColumn(IAttribute attribute) {
		this.attribute = attribute;
	}

	public IAttribute getAttribute() {
		return attribute;
	}

	/** The name of the result binding this column shows. */
	public String getName() {
		return attribute.getName();
	}

	/** Orders columns by the full display name of their attribute, by the rules of the default locale. */
	public static Comparator<AttributeColumn> createComparator() {
		final Collator collator = Collator.getInstance();
		return new Comparator<AttributeColumn>() {
			public int compare(AttributeColumn c1, AttributeColumn c2) {
				return collator.compare(c1.getAttribute().getFullDisplayName(), c2.getAttribute().getFullDisplayName());
			}
		};
	}

	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && attribute.equals(((AttributeColumn) other).attribute);
	}

	public int hashCode() {
		return attribute.hashCode();
	}

	public String toString() {
		return attribute.getName();
	}
}
