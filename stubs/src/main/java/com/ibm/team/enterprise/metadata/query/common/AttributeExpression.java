/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.SubType;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on one attribute: the attribute, an operator and a value. An empty value ("", or a
 * component list with no component UUID) means any value.
 */
public class AttributeExpression extends Expression {
	private final IAttribute attribute;
	private AttributeOperator operator;
	private Object value;

	/**
	 * A condition for a term; add it with Term.addExpression.
	 * 
	 * @param value the value, or null for the default: the attribute's own initial value, else ""
	 *            ("true" for a boolean, an empty selection for components)
	 */
	public AttributeExpression(Term parent, IAttribute attribute, Object value) {
		super(parent);
		this.attribute = attribute;
		List<AttributeOperator> operators = attribute.getOperators();
		this.operator = operators.isEmpty() ? AttributeOperator.EQUALS : operators.get(0);
		this.value = value != null ? value : getDefaultValue(attribute);
	}

	/** The value of a new condition on the attribute. */
	public static Object getDefaultValue(IAttribute attribute) {
		if (attribute.getType() == IAttribute.AttributeType.COMPONENT_TREE) {
			List<String> components = new ArrayList<String>();
			components.add(Boolean.FALSE.toString());
			components.add(Boolean.TRUE.toString());
			return components;
		}
		if (attribute.getValue() != null && attribute.getValue().toString().length() > 0)
			return attribute.getValue().toString();
		if (attribute.getType() == IAttribute.AttributeType.BOOLEAN)
			return Boolean.TRUE.toString();
		return ""; //$NON-NLS-1$
	}

	public IAttribute getAttribute() {
		return attribute;
	}

	public AttributeOperator getOperator() {
		return operator;
	}

	public void setOperator(AttributeOperator operator) {
		if (operator == null || operator.equals(this.operator))
			return;
		this.operator = operator;
		changed(SubType.EXPRESSION_OPERATOR_CHANGED);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		if (value == null ? this.value == null : value.equals(this.value))
			return;
		this.value = value;
		changed(SubType.TERM_CONDITION_VALUE_CHANGED);
	}
}
