package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.ui.action.AddConditionsAction;
import com.ibm.team.enterprise.metadata.query.ui.action.RemoveConditionAction;
import com.ibm.team.enterprise.metadata.query.ui.control.IConditionControlSite;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.jface.GradientUtilities;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base for parts that show one condition inside a titled custom section with remove and
 * add-condition toolbar actions. Subclasses supply the expression, the title and the client
 * content.
 */
public abstract class AbstractConditionPart extends QueryEditorFormPart implements
		IConditionControlSite {

	private CustomSection customSection;

	/**
	 * Create the main content of this part.
	 * 
	 * @param parent
	 */
	@Override
	public void createContent(Composite parent) {
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getToolkit();
		customSection = toolkit.createCustomSection(parent, CustomSection.STYLE_STATUS);
		customSection.setTitle(getPartTitle());

		/*
		 * Set the section's gradient after its title has been set.
		 */
		FormColors colors = getToolkit().getColors();
		GradientUtilities.setVerticalGradient(customSection,
				colors.getColor(IFormColors.H_GRADIENT_END),
				colors.getColor(IFormColors.H_GRADIENT_START));

		// The client content is built before the toolbar actions are installed. getExpression()
		// and its getParent() must both be available by the time createContent runs.
		createPartContent(customSection.getClientComposite());
		installToolbarActions();
	}

	private void installToolbarActions() {
		getToolBarManager().add(new RemoveConditionAction(getExpression()));
		// The add action is given the parent of this part's expression, not the expression itself,
		// plus the section's shell.
		getToolBarManager().add(
				new AddConditionsAction(customSection.getShell(),
						getExpression().getParent()));
		// With false, only items that are not up to date are refreshed.
		getToolBarManager().update(false);
	}

	@Override
	public boolean stretchHorizontally() {
		return true;
	}

	@Override
	public boolean stretchVertically() {
		return true;
	}

	/**
	 * This and the other accessors that use customSection work only after createContent; before
	 * that the field is null.
	 */
	@Override
	public IToolBarManager getToolBarManager() {
		return getCustomSection().getToolBarManager();
	}

	@Override
	public FormToolkit getToolkit() {
		return getSite().getToolkit();
	}

	@Override
	public void showStatusText(String text) {
		getCustomSection().setStatusText("status", text);
	}

	/**
	 * Convenience method used by sub classes to access the part's menu manager
	 * 
	 * @return IMenuManager
	 */
	protected IMenuManager getMenuManager() {
		return getCustomSection().getMenuManager();
	}

	/**
	 * Convenience method used by sub classes to access the part's custom
	 * section.
	 * 
	 * @return CustomSection
	 */
	protected CustomSection getCustomSection() {
		return customSection;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Assumes createContent has run; otherwise getCustomSection() returns null here.
		getCustomSection().dispose();
	}

	/**
	 * Subclasses must implement this method. It is used by this part to for the
	 * purposes of installing toolbar items.
	 * 
	 * @return Expression
	 */
	abstract protected Expression getExpression();

	/**
	 * Subclasses must implement this method in order to fill this part's client
	 * area
	 */
	abstract protected void createPartContent(Composite parent);

	/**
	 * Subclasses must implement this method which returns the title to use for
	 * this "condition as node".
	 * 
	 * @return String
	 */
	abstract protected String getPartTitle();

}
