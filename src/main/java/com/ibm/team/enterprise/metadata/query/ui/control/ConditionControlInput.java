/*
 * Bundles the project area and the attribute expression that a condition control works on, and
 * caches the expression's attribute when the object is built.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.List;

public class ConditionControlInput
{
	protected AttributeExpression fExpression;
	
	protected IAttribute fAttribute;
	
	protected IProjectAreaHandle fProjectArea;
	
	public ConditionControlInput(IProjectAreaHandle projectArea, AttributeExpression expression)
	{
		fProjectArea = projectArea;
		fExpression = expression;
		// With a null expression the attribute stays null, and getValue and getPredefinedValues
		// then throw NullPointerException.
		if (expression != null) this.fAttribute = expression.getAttribute();
	}

	public List<Object> getPredefinedValues()
	{
		return fAttribute.getPredefinedValues();
	}

	public Object getValue()
	{
		return fExpression.getValue();
	}

	public IAttribute getAttribute()
	{
		return this.fAttribute;
	}

	public AttributeExpression getExpression()
	{
		return fExpression;
	}

	public IProjectAreaHandle getProjectArea()
	{
		return fProjectArea;
	}
	
}
