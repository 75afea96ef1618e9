/*
 * Builds the HTML tooltip for a condition control: a bold condition name and operator, followed by
 * a bulleted list of the selected display values. The header appears only when the provider's
 * expression is an AttributeExpression. Hover tooltips cap the list, while other tooltips list
 * every value.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;

import java.util.HashMap;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/*
 * This adapter is used to generate the tooltip for condition controls.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ConditionSelectionDomainAdapter extends DomainAdapter
{
	// Most values listed in a hover tooltip before the rest are summed up in a single line.
	private static final int MAX_ENTRIES = 5;

	protected Object convertToDomainObject(Object object)
	{
		// Objects are used as given, with no conversion.
		return object;
	}

	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info)
	{
		// The input must be an AbstractSelectionProvider, or this cast throws ClassCastException.
		AbstractSelectionProvider selectionProvider = (AbstractSelectionProvider) input;
		Object expression = selectionProvider.getExpression();
		IAttribute attriObj = null;

		if (expression instanceof AttributeExpression)
		{
			AttributeExpression expressObj = (AttributeExpression) expression;
			attriObj = expressObj.getAttribute();
			body.append("&nbsp<b>").append(attriObj.getFullDisplayConditionName())
					.append("</b>").append("&nbsp").append(expressObj.getOperator()
					.getDisplayName());
		}

		body.append("<ul>");

		List<String> selectedValues = selectionProvider.getSelectDisplayValues();

		// With no value list, the tooltip shows only the header and an empty list.
		if (selectedValues == null)
		{
			body.append("</ul>");
			return;
		}

		int size = selectedValues.size();

		// An empty list means the condition has no value restriction, so the "any value" message
		// is shown instead.
		if (size == 0)
		{
			body.append("<li> ").append(Messages.CONDITION_TOOLTIP_ANY_VALUE);
		}
		else if (!info.isHoverTooltip)
		{
			for (String value : selectedValues)
			{
				body.append("<li> ").append(value);
			}
		}
		else
		{

			for (int idx = 0; idx < MAX_ENTRIES && idx < size; idx++)
			{
				String value = selectedValues.get(idx);
				body.append("<li> ").append(value);
			}

			// For example, 8 values show the first 5 plus a line that binds 3 into the "more"
			// message.
			if (size > MAX_ENTRIES)
			{
				int remaining = size - MAX_ENTRIES;
				body
						.append("<li> <i>")
						.append(NLS.bind(Messages.CONDITION_TOOLTIP_MORE_VALUE, remaining))
						.append("</i>");
			}
		}

		body.append("</ul>");
	}
}
