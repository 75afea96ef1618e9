/*
 * A menu action that adds one prepared expression to a term when run, with the add-condition icon
 * and label. Each instance is tied to a single term and expression pair.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.query.ui.ImagePool;

import org.eclipse.jface.action.Action;

public class AddConditionAction extends Action {

	private Expression expression;
	private Term term;

	public AddConditionAction(Term term, Expression expression) {
		this.term = term;
		this.expression = expression;
		setImageDescriptor(ImagePool.ADD_CONDITION_ICON);
		setText(Messages.AddConditionsAction_LABEL);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		// Each run adds the same expression object again.
		term.addExpression(expression);
	}
}
