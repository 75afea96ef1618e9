/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * An attribute of the source code data that a query can test (a condition), show (a result
 * column) or sort by. Its name is also the name of the result binding that carries its value.
 */
public interface IAttribute {

	/** The kind of value an attribute holds; it decides the condition control and the operators. */
	enum AttributeType {
		STRING,
		NUMBER,
		LIST,
		BOOLEAN,
		/**
		 * A set of components. The value of a condition is a list of strings: [0] "true" when
		 * "check all" is on, [1] "true" when only components of the query's project area count,
		 * then the UUIDs of the chosen components. No UUID means any component.
		 */
		COMPONENT_TREE,
		/** A group of child attributes (such as the dependencies of a file); not a condition itself. */
		COMPLEX
	}

	UUID getAttributeId();

	/** The attribute's name, also the name of its result binding. */
	String getName();

	String getNamespace();

	String getDisplayName();

	/** The display name with the parent's, such as "Dependencies > Logical Name". */
	String getFullDisplayName();

	String getDisplayConditionName();

	String getFullDisplayConditionName();

	AttributeType getType();

	/** The complex attribute this one belongs to, or null. */
	IAttribute getParent();

	List<IAttribute> getChildAttributes();

	/** The operators a condition on this attribute may use; the first is the default. */
	List<AttributeOperator> getOperators();

	/** The values offered for a LIST or BOOLEAN attribute (a mutable list, empty for others). */
	@SuppressWarnings("rawtypes")
	List getPredefinedValues();

	/** The initial value of a new condition, or null for the type's default. */
	Object getValue();

	/** The URI of the repository that defined this custom attribute; null for built-in and scanner attributes. */
	String getRepositoryUrl();
}
