/*
 * Declares what a condition control offers its host: setup with a site, widget creation, input,
 * focus and a selection provider.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;

public interface IConditionControl
{

	void init(IConditionControlSite siteWrapper);
	
	void createContent(Composite parent);

	void setInput(ConditionControlInput input);

	void setFocus();

	ISelectionProvider getSelectionProvider();
}
