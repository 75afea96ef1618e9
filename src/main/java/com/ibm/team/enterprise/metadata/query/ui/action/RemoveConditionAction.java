/*
 * Menu action bound to one Expression at construction; running it calls remove on that expression,
 * shown with the remove-condition icon and label.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.ui.ImagePool;

import org.eclipse.jface.action.Action;

public class RemoveConditionAction extends Action {

	private final Expression expression;

	public RemoveConditionAction(Expression expression) {
		this.expression = expression;
		setImageDescriptor(ImagePool.REMOVE_CONDITION_ICON);
		setText(Messages.RemoveConditionAction_LABEL);
	}

	public void run() {
		expression.remove();
	}
}
