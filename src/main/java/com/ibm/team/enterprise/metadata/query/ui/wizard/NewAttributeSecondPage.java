/*
 * Builds the second page, a check-box table listing every available operator, where the user
 * chooses which operators the attribute supports. Starting choices come through setInitialOperator
 * before createControl. Without them, the first two rows are checked. Each check change runs
 * validate, which needs at least one checked row. getCheckedOperators reads the operators stored
 * on the checked rows and is what the wizard uses when it finishes.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.ui.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class NewAttributeSecondPage extends WizardPage {

	private Table operatorField;

	/**
	 * Stays null unless setInitialOperator got a non-empty list, which is what makes createControl
	 * use the two-row default.
	 */
	private AttributeOperator[] initialOperators;

	public NewAttributeSecondPage() {
		super("NewAttributeSecondPage"); //$NON-NLS-1$
		setTitle(Messages.NewAttributeSecondPage_Title);
		setDescription(Messages.NewAttributeSecondPage_Description);
	}

	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(c);
		operatorField = new Table(c, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(operatorField);
		AttributeOperator[] ops = AttributeOperator.availableOperators;
		for (int i = 0; i < ops.length; i++) {
			TableItem item = new TableItem(operatorField, SWT.CHECK);
			item.setText(ops[i].getDisplayName());
			// The operator object rides on its row, so getCheckedOperators can return operators
			// without looking up names.
			item.setData(ops[i]);
		}
		if (initialOperators != null) {
			for (AttributeOperator initialOperator : initialOperators) {
				for (int i = 0; i < operatorField.getItemCount(); i++) {
					TableItem item = operatorField.getItem(i);
					// Initial operators are matched by display name, not identity; a name with no
					// row is silently skipped.
					if (item.getText().equals(initialOperator.getDisplayName())) {
						item.setChecked(true);
						break;
					}
				}
			}
		} else {
			// check the first two operators by default
			operatorField.getItem(0).setChecked(true);
			operatorField.getItem(1).setChecked(true);
		}
		// attach listener
		operatorField.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkPageComplete();
			}
		});
		// Validated at creation too, so that a page with no operator checked is not complete.
		checkPageComplete();
		setControl(c);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(c, "com.ibm.team.filesystem.ide.ui.wizard_newAttributePage2"); //$NON-NLS-1$
	}

	private IStatus validate() {
		// operator cannot be empty
		if (getCheckedOperators().size() == 0)
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.NewAttributeSecondPage_NoOperator);
		return Status.OK_STATUS;
	}

	/**
	 * Unlike the first page, the error shown at creation is left visible.
	 */
	private void checkPageComplete() {
		IStatus state = validate();
		if (state.isOK()) {
			setErrorMessage(null);
			setPageComplete(true);
		} else if (state.getSeverity() == IStatus.ERROR) {
			setErrorMessage(state.getMessage());
			setPageComplete(false);
		}
	}

	/**
	 * Returns the operators in table order, and an empty list when nothing is checked.
	 */
	public List<AttributeOperator> getCheckedOperators() {
		List<AttributeOperator> ops = new ArrayList<AttributeOperator>();
		TableItem[] items = operatorField.getItems();
		for (TableItem item : items) {
			if (item.getChecked()) 
				ops.add((AttributeOperator) item.getData());
			
		}
		return ops;
	}

	/**
	 * A null or empty list is ignored, leaving the two-row default in place.
	 */
	public void setInitialOperator(List<AttributeOperator> ops) {
		if (ops != null && ops.size() > 0) {
			initialOperators = new AttributeOperator[ops.size()];
			initialOperators = ops.toArray(initialOperators);
		}
	}
}
