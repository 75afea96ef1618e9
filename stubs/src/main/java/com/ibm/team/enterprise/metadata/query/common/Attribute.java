/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An attribute definition: built-in (see AttributeProviderFactory), reported by a scanner, or a
 * custom attribute saved in the repository. Two attributes are equal when their namespace and name
 * are.
 */
public class Attribute implements IAttribute {
	private UUID attributeId;
	private final String namespace;
	private final String name;
	private String displayName;
	private final Object value;
	private final AttributeType type;
	private final List<Object> predefinedValues = new ArrayList<Object>();
	private final List<AttributeOperator> operators = new ArrayList<AttributeOperator>();
	private final String repositoryUrl;
	private IAttribute parent;
	private final List<IAttribute> children = new ArrayList<IAttribute>();

	/**
	 * @param attributeId the id, or null for an attribute not saved yet
	 * @param name the name, also shown to the user unless setDisplayName is called
	 * @param value the initial value of a new condition, or null
	 * @param predefinedValues the values a LIST or BOOLEAN attribute offers, or null
	 * @param operators the operators a condition may use, or null for the defaults of the type
	 * @param repositoryUrl the defining repository of a custom attribute, or null
	 */
	public Attribute(UUID attributeId, String namespace, String name, Object value, AttributeType type,
			List<Object> predefinedValues, List<AttributeOperator> operators, String repositoryUrl) {
		this.attributeId = attributeId;
		this.namespace = namespace;
		this.name = name;
		this.displayName = name;
		this.value = value;
		this.type = type;
		if (predefinedValues != null)
			this.predefinedValues.addAll(predefinedValues);
		this.operators.addAll(operators != null && !operators.isEmpty() ? operators : getDefaultOperators(type));
		this.repositoryUrl = repositoryUrl;
	}

	/** The operators an attribute of the type offers when none are given. */
	public static List<AttributeOperator> getDefaultOperators(AttributeType type) {
		List<AttributeOperator> result = new ArrayList<AttributeOperator>();
		if (type == null || type == AttributeType.COMPLEX)
			return result;
		result.add(AttributeOperator.EQUALS);
		result.add(AttributeOperator.NOT_EQUALS);
		if (type == AttributeType.STRING) {
			result.add(AttributeOperator.CONTAINS);
			result.add(AttributeOperator.NOT_CONTAINS);
			result.add(AttributeOperator.STARTS_WITH);
			result.add(AttributeOperator.ENDS_WITH);
		} else if (type == AttributeType.NUMBER) {
			result.add(AttributeOperator.GREATER_THAN);
			result.add(AttributeOperator.LESS_THAN);
		}
		return result;
	}

	/** The label of a type, as offered when a custom attribute is defined. */
	public static String getTypeLabel(AttributeType type) {
		switch (type) {
		case STRING:
			return "Text"; //$NON-NLS-1$
		case NUMBER:
			return "Number"; //$NON-NLS-1$
		case LIST:
			return "List"; //$NON-NLS-1$
		case BOOLEAN:
			return "Boolean"; //$NON-NLS-1$
		case COMPONENT_TREE:
			return "Components"; //$NON-NLS-1$
		default:
			return "Complex"; //$NON-NLS-1$
		}
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** Makes the attribute a child of this (complex) attribute. */
	public void addChildAttribute(Attribute child) {
		child.parent = this;
		children.add(child);
	}

	public UUID getAttributeId() {
		// An attribute not saved yet gets an id derived from its namespace and name.
		if (attributeId == null)
			attributeId = UUID.valueOf("_" + namespace + "#" + name); //$NON-NLS-1$ //$NON-NLS-2$
		return attributeId;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFullDisplayName() {
		return parent != null ? parent.getDisplayName() + " > " + displayName : displayName; //$NON-NLS-1$
	}

	public String getDisplayConditionName() {
		return displayName;
	}

	public String getFullDisplayConditionName() {
		return parent != null ? parent.getDisplayConditionName() + " > " + displayName : displayName; //$NON-NLS-1$
	}

	public AttributeType getType() {
		return type;
	}

	public IAttribute getParent() {
		return parent;
	}

	public List<IAttribute> getChildAttributes() {
		return Collections.unmodifiableList(children);
	}

	public List<AttributeOperator> getOperators() {
		return Collections.unmodifiableList(operators);
	}

	@SuppressWarnings("rawtypes")
	public List getPredefinedValues() {
		return predefinedValues;
	}

	public Object getValue() {
		return value;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public boolean equals(Object other) {
		if (!(other instanceof IAttribute))
			return false;
		IAttribute attribute = (IAttribute) other;
		return name.equals(attribute.getName()) && String.valueOf(namespace).equals(String.valueOf(attribute.getNamespace()));
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return getFullDisplayName();
	}
}
