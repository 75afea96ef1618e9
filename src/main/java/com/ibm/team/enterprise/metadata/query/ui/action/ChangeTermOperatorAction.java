/*
 * A menu action, labelled with an operator's own label, that sets that operator on a term when
 * run.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.common.Term;

import org.eclipse.jface.action.Action;

public class ChangeTermOperatorAction extends Action {

	private final Term term;
	private final Term.Operator operator;

	public ChangeTermOperatorAction(Term term, Term.Operator operator) {
		super(operator.getLabel());
		this.term = term;
		this.operator = operator;
	}

	public void run() {
		term.setOperator(operator);
	}

}
