/*
 * Declares the host services a condition control uses: a toolbar, a form toolkit, status text, a
 * summary toggle and a disposal check.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IConditionControlSite
{
	public IToolBarManager getToolBarManager();

	public FormToolkit getToolkit();
	
	public void showStatusText(String message);
	
	public void showSummary(boolean showSummary);

	public boolean isDisposed();
}
