/*
 * Shows one query term as a section whose title is the term's operator, with a toolbar for
 * removing children and adding conditions, and a wrapping area holding one ConditionPart per
 * AttributeExpression. createContent must run before update, because update and its helpers use
 * customSection, conditionComposite and removeAction, which only createContent sets. update
 * responds to expression events from the working copy. It adds, disposes or clears condition
 * parts, or refreshes the title, and then re-evaluates the remove action. fPartAssociations maps
 * each shown expression, by identity, to its part. That map is how a removed expression's part is
 * found and how a new part is placed after its predecessor.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.query.ui.action.AddConditionsAction;
import com.ibm.team.enterprise.metadata.query.ui.action.ChangeTermOperatorAction;
import com.ibm.team.enterprise.metadata.query.ui.action.RemoveChildrenAction;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * The term part displays all the boolean logic between expressions.
 */
public class TermPart extends QueryEditorFormPart {

	/**
	 * On GTK, newly shown condition parts do not receive focus.
	 */
	private static boolean WORK_AROUND_32664 = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$

	private final Term term;
	private CustomSection customSection;
	private Composite conditionComposite;
	private Action addConditionsAction;
	private Action removeAction;
	/**
	 * Pairs each displayed expression with the part showing it. Lookups scan in insertion order
	 * and compare expressions with ==, so the first pair for an expression wins.
	 */
	private final List<PartAssociation> fPartAssociations = new ArrayList<PartAssociation>();

	public TermPart(Term term) {
		this.term = term;
	}

	/**
	 * Events that are not expression changes are ignored.
	 */
	protected void update(WorkingCopyChangeEvent event) {
		if (!event.isExpressionChangeEventType()) {
			return;
		}
		MetadataQueryChangeEvent.SubType eventSubType = event
				.getMetadataQueryChangeEventSubType();
		switch (eventSubType) {
		case TERM_CONDITION_ADDED:
			addCondition(event.getExpression());
			break;

		case TERM_CONDITION_REMOVED:
			removeCondition(event.getExpression());
			break;

		case TERM_OPERATOR_CHANGED:
			updateOperator();
			break;
		case TERM_CLEARED:
			removeAllConditions();
			break;
		default:
			break;
		}
		// This runs for every expression event, including subtypes the switch does not handle, so
		// the remove action always follows the term's current contents.
		updateButtonEnablement();
	}

	/**
	 * Change the operator shown in section title.
	 */
	private void updateOperator() {
		Term.Operator operator = term.getOperator();
		setOperatorLabel(operator.getLabel(), operator.getDescription());
	}

	/**
	 * The operator label becomes the section title and its description becomes the label of the
	 * section's drop-down menu.
	 */
	private void setOperatorLabel(String label, String description) {
		getCustomSection().setTitle(label);
		getCustomSection().setMenuLabel(description);
	}

	/**
	 * The order matters: installToolbar creates removeAction before updateButtonEnablement reads
	 * it. conditionComposite must exist before createConditionSections puts parts into it.
	 * WrapLayout spacing of 10 pixels separates condition sections both across and down.
	 */
	public void createContent(Composite parent) {
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite()
				.getToolkit();

		GridLayoutFactory.fillDefaults().applyTo(parent);

		customSection = toolkit.createCustomSection(parent, 0);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(customSection);
		GridLayoutFactory.fillDefaults().applyTo(
				customSection.getClientComposite());

		conditionComposite = toolkit.createComposite(customSection.getClientComposite());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				conditionComposite);
		WrapLayout wrapLayout = new WrapLayout();
		wrapLayout.setSpacing(10, 10);
		conditionComposite.setLayout(wrapLayout);

		installOperatorMenu();
		installToolbar();
		updateOperator();
		createConditionSections();
		updateButtonEnablement();
	}

	private void installOperatorMenu() {
		IMenuManager operatorMenu = customSection.getMenuManager();
		operatorMenu.add(new ChangeTermOperatorAction(term, Term.Operator.GROUP));
		operatorMenu
				.add(new ChangeTermOperatorAction(term, Term.Operator.ALTERNATIVE));
		// The argument true forces the menu to rebuild so the two operator actions appear at once.
		operatorMenu.update(true);
	}

	private void installToolbar() {
		removeAction = new RemoveChildrenAction(term);
		IToolBarManager toolbar = customSection.getToolBarManager();
		toolbar.add(removeAction);
		installAddConditionAction();
		toolbar.update(true);
	}

	private void installAddConditionAction() {
		QueryEditorInput input = getInput();
		// Adds the action only once, and only when an input and the section exist. If getInput is
		// null when createContent runs, no add action is installed by this call.
		if (input != null && customSection != null && addConditionsAction == null) {
			addConditionsAction = new AddConditionsAction(customSection
					.getShell(), term);
			customSection.getToolBarManager().add(addConditionsAction);
		}
	}

	/**
	 * Create nested sections.
	 */
	private void createConditionSections() {
		for (Expression expression : term.getExpressions()) {
			addCondition(expression);
		}
	}

	/**
	 * Only AttributeExpression conditions get a part. Other expression kinds are skipped, so they
	 * have no association, and removing them later does nothing.
	 */
	private void addCondition(Expression condition) {
		if (condition instanceof AttributeExpression) {
			addSingleCondition((AttributeExpression) condition);
		}
	}

	private void addSingleCondition(AttributeExpression expression) {
		ConditionPart part = new ConditionPart(expression);
		showPart(part);
	}

	/**
	 * A new part's section is created as the last child of conditionComposite. It is then moved
	 * right after its predecessor's section so that WrapLayout, which places children in child
	 * order, matches the term's order. For example, with expressions [a, b, c] and c already
	 * shown, adding b moves b's section below a's, giving a, b, c.
	 */
	private void showPart(AbstractConditionPart part) {
		part.init(getSite());
		part.setInput(getInput());
		part.createContent(conditionComposite);
		QueryEditorFormPart predecessor = findPredecessor(part
				.getExpression());
		Control predecessorControl = getControl(predecessor);
		if (predecessorControl != null) {
			part.getCustomSection().moveBelow(predecessorControl);
		}
		associatePart(part.getExpression(), part);
		refreshLayout();
		// Focus is set only off GTK, as the field comment explains.
		if (!WORK_AROUND_32664) {
			part.setFocus();
		}
	}

	private void associatePart(Expression expression, QueryEditorFormPart part) {
		fPartAssociations.add(new PartAssociation(expression, part));
	}

	private QueryEditorFormPart getAssociatedPart(Expression expression) {
		for (PartAssociation partAssociation : fPartAssociations) {
			if (partAssociation.expression == expression) {
				return partAssociation.part;
			}
		}
		return null;
	}

	/**
	 * Returns immediately after the removal, so the list is never modified again while the loop
	 * iterates it.
	 */
	private QueryEditorFormPart disassociatePart(Expression expression) {
		for (PartAssociation partAssociation : fPartAssociations) {
			if (partAssociation.expression == expression) {
				fPartAssociations.remove(partAssociation);
				return partAssociation.part;
			}
		}
		return null;
	}

	/**
	 * The part of the expression just before this one in the term, or null when it is the first.
	 */
	private QueryEditorFormPart findPredecessor(Expression expression) {
		// indexOf matches with equals, while the associations match with ==. An index of 0 (first)
		// or -1 (absent) gives null. An index of 2 gives the part of the expression at index 1, or
		// null if that expression has no part.
		int index = term.getExpressions().indexOf(expression);
		return index > 0 ? getAssociatedPart(term.getExpressions().get(index - 1)) : null;
	}

	/**
	 * An expression with no part, such as a non-attribute one, leaves the layout untouched.
	 */
	private void removeCondition(Expression condition) {
		TeamFormPart part = disassociatePart(condition);
		if (part != null) {
			part.dispose();
			refreshLayout();
		}
	}

	/**
	 * Every part is disposed before the list is cleared, so no part is left referenced after a
	 * TERM_CLEARED event.
	 */
	private void removeAllConditions() {
		for (PartAssociation partAssociation : fPartAssociations) {
			partAssociation.part.dispose();
		}
		fPartAssociations.clear();
		refreshLayout();
	}

	/**
	 * Inside a scrolled form, reflow recomputes the scroll extents after sections are added or
	 * removed. Without one, only this section is laid out again.
	 */
	private void refreshLayout() {
		SharedScrolledComposite form = getScrolledComposite();
		if (form != null) {
			form.reflow(true);
			form.layout(true, true);
		} else {
			customSection.layout(true, true);
		}
	}

	/**
	 * Walks up the parent chain and returns the nearest SharedScrolledComposite, or null at the
	 * top of the chain.
	 */
	private SharedScrolledComposite getScrolledComposite() {
		for (Composite parent = customSection.getParent(); parent != null; parent = parent
				.getParent()) {
			if (parent instanceof SharedScrolledComposite) {
				return (SharedScrolledComposite) parent;
			}
		}
		return null;
	}

	private void updateButtonEnablement() {
		// Counts every expression in the term, including those without a displayed part.
		removeAction.setEnabled(!term.getExpressions().isEmpty());
	}

	CustomSection getCustomSection() {
		return customSection;
	}

	public void dispose() {
		super.dispose();
		fPartAssociations.clear();
		customSection.dispose();
	}

	/**
	 * Returns the section of a ConditionPart or TermPart. Any other type, or null, gives null, and
	 * showPart then leaves the new section where it was created.
	 */
	private CustomSection getControl(QueryEditorFormPart part) {
		if (part instanceof ConditionPart) {
			return ((ConditionPart) part).getCustomSection();
		} else if (part instanceof TermPart) {
			return ((TermPart) part).getCustomSection();
		} else {
			return null;
		}
	}

	/**
	 * Immutable pair of an expression and the part that displays it.
	 */
	private static class PartAssociation {
		final Expression expression;
		final QueryEditorFormPart part;

		public PartAssociation(Expression expression, QueryEditorFormPart part) {
			this.expression = expression;
			this.part = part;
		}
	}
}
