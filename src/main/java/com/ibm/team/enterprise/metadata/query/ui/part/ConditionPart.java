/*
 * Connects one attribute expression of a query to a condition control that a factory makes for
 * that expression's attribute. createConditionPartContent builds the control and an operator menu
 * with one action per operator. It then wires the control's selection provider so that selections
 * are written back into the expression. Working-copy events with the operator-changed subtype
 * refresh the menu label. The showSummary flag decides whether updateStatus writes a count of the
 * selected values into the section's status line.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.control.AbstractSelectionProvider;
import com.ibm.team.enterprise.metadata.query.ui.control.ConditionControlInput;
import com.ibm.team.enterprise.metadata.query.ui.control.IConditionControl;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

public class ConditionPart extends AbstractConditionPart {

	/**
	 * The expression this part edits; its attribute supplies the title, the operator list and the
	 * kind of control.
	 */
	private final AttributeExpression expression;
	/**
	 * Stays null until createConditionPartContent runs, and stays null if the factory has no
	 * control for the attribute; setFocus checks for this.
	 */
	private IConditionControl conditionControl;
	/**
	 * Starts false and is set only through showSummary; only updateStatus reads it.
	 */
	private boolean showSummary;
	
	public ConditionPart(AttributeExpression expression) {
		this.expression = expression;
		this.showSummary = false;
	}

	@Override
	protected void update(WorkingCopyChangeEvent event) {
		// Events that are not expression changes are ignored, and among expression changes only an
		// operator change does anything here.
		if(!event.isExpressionChangeEventType()) {
			return;
		}
		
		switch(event.getMetadataQueryChangeEventSubType()) {
			case EXPRESSION_OPERATOR_CHANGED:
				updateOperator();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected String getPartTitle() {
		// A nested attribute is shown with its parent, e.g. parent "A" and attribute "B" give "A >
		// B".
		if(expression.getAttribute().getParent() != null){
			return expression.getAttribute().getParent().getDisplayConditionName() 
					+ " > " + expression.getAttribute().getDisplayConditionName(); //$NON-NLS-1$
		} else {
			return expression.getAttribute().getDisplayConditionName();
		}
	}

	@Override
	protected void createPartContent(Composite contentArea) {
		createConditionPartContent(contentArea);
	}

	@Override
	protected Expression getExpression() {
		return expression;
	}

	public void setFocus() {
		if(conditionControl != null) {
			conditionControl.setFocus();
		}
	}

	protected void createConditionPartContent(Composite contentArea) {
		conditionControl = getInput().getControlFactory().createConditionControl(expression.getAttribute());

		// When the factory returns no control, the part gets no menu, no content and no listeners.
		if(conditionControl == null) { return; }
		conditionControl.init(this);
		
		// The menu is filled and its label set before the control creates its content.
		createOperatorMenu();
		updateOperator();
		conditionControl.createContent(contentArea);

		// Only a control that is a selection provider is handed to the section, which returns it
		// as the element for the status icon's tooltip.
		if(conditionControl instanceof AbstractSelectionProvider) {
			getCustomSection().setSelectionProvider((AbstractSelectionProvider)conditionControl);
		}
		
		// showSummary is read here, so a summary enabled before this point shows the count for the
		// expression's existing value.
		updateStatus();
		setInput();
		updateValues();
		// The listener is registered last, after the control has its input.
		installListeners();
	}

	private void setInput() {
		conditionControl.setInput(new ConditionControlInput(getInput().getProjectArea(), expression));
	}

	private void updateValues() {
		
	}

	private void installListeners() {
		conditionControl.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged(event);
			}
		});
	}

	protected List<AttributeOperator> getOperators() {
		return expression.getAttribute().getOperators();
	}

	/**
	 * Only the expression changes here; the menu label is refreshed by update when an
	 * operator-changed event arrives.
	 */
	protected void handleSetOperator(AttributeOperator operator) {
		expression.setOperator(operator);
	}
	
	private void updateOperator() {
		// Expects the expression to have an operator; the menu label shows its display name.
		getCustomSection().setMenuLabel(expression.getOperator().getDisplayName());
	}
	
	private void createOperatorMenu() {
		IMenuManager operatorMenu = getMenuManager();
		List<AttributeOperator> operators = getOperators();
		// One action per operator, in the order the attribute returns them, each labelled with the
		// operator's display name.
		for(AttributeOperator operator : operators) {
			SetOperatorAction action = new SetOperatorAction(operator);
			operatorMenu.add(action);
		}
		operatorMenu.update(true);
	}

	private class SetOperatorAction extends Action {
		private AttributeOperator operator;
		public SetOperatorAction(AttributeOperator operator) {
			super(operator.getDisplayName());
			this.operator = operator;
		}
		public void run() {
			handleSetOperator(operator);
		}
	}
	
	private void handleSelectionChanged(SelectionChangedEvent event) {
		ArrayList<Object> values = new ArrayList<Object>(getSelectionValues(event.getSelection()));
		
		Object expreValue = expression.getValue();

		// Only single (non-list) values are replaced by the selection
		if(expreValue != null && !(expreValue instanceof List<?>)) {
			if(!values.isEmpty()){
				expression.setValue(values.get(0));
			} else {
				expression.setValue(""); //$NON-NLS-1$
			}
		}
		updateStatus();
	}

	private List<Object> getSelectionValues(ISelection selection) {
		// Any selection that is not structured yields an empty list, so a single value is cleared
		// to "".
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			return structuredSelection.toList(); 
		}
		return Collections.emptyList();
	}
	
	/**
	 * @see com.ibm.team.enterprise.metadata.query.ui.control.IConditionControlSite#showSummary(boolean)
	 * @param show true to show summary in section status label
	 */
	@Override
	public void showSummary(boolean show) {
		// Only stores the flag; it takes effect at the next updateStatus call.
		showSummary = show;
	}

	private void updateStatus() {
		/**
		 * When enabled, shows the number of currently selected values in the section status label
		 */
		if(showSummary) {
			int number = 0;

			if(expression != null){
				Object value = expression.getValue();
				if(value != null){
					if(value instanceof List<?>){
						number = ((List<?>)value).size();
						// For a component tree, the element at index 1 is read as boolean text.
						// For example, [x, "true", y, z] of size 4 counts 3, while [x, "false", y,
						// z] counts 2. Any text other than "true" (in any case) counts as false.
						if(IAttribute.AttributeType.COMPONENT_TREE.equals(expression.getAttribute().getType()) && number >=2)
						{
					          String  tempStr = ((List)value).get(1).toString();
					          boolean result = Boolean.valueOf(tempStr);
					          if (result)
					          {
					        	  number = number -1;
					          } else {
					        	  number = number - 2;
					          }
						}
					}else if(value instanceof Map<?,?>){
						// A map counts one per key.
						number = ((Map<?,Object>)value).keySet().size();
					} else {
						// Other values count as 0 when their text is empty and as 1 otherwise.
						if(value.toString().isEmpty())
							number = 0;
						else
							number = 1;
					}
				}
			} 
			// ChoiceFormat picks the message pattern for the count, and NLS.bind then fills the
			// count into that pattern's placeholder.
			ChoiceFormat choiceFormat = new ChoiceFormat(Messages.ConditionPart_SELECTED_VALUES_CHOICEFORMAT);
			String format = choiceFormat.format(number);
			String msg = NLS.bind(format, number);
			// The fixed key "count" makes each update replace the earlier count message in the
			// section instead of adding a new one.
			getCustomSection().setStatusText("count", msg); //$NON-NLS-1$
		}
	}
	
	public boolean isDisposed() {
		return getCustomSection().isDisposed();
	}
	
}
