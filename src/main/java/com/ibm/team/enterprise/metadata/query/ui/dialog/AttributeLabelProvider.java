package com.ibm.team.enterprise.metadata.query.ui.dialog;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels of the attribute tree: a namespace group shows its namespace, an attribute its display
 * name.
 */
public class AttributeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof AttributeNamespace) {
			return ((AttributeNamespace) element).getNamespace();
		}
		if (element instanceof IAttribute) {
			return ((IAttribute) element).getDisplayName();
		}
		return super.getText(element);
	}
}
