/*
 * Shows a condition's predefined values in an SWT combo and reports the combo text as a
 * one-element structured selection, whether the user types or picks from the list. createContent
 * must run before the combo is used: inputChanged returns early while it is null, but setFocus and
 * setSelection use it directly. The style passed to the constructor is added to the combo's own
 * style flags.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Condition control based on SWT Combo
 * 
 * @see {@link Combo} 
 * 
 */
public class ComboConditionControl extends AbstractConditionControl {

    private ModifyListener modifyListener = new ModifyListener() {

        public void modifyText(ModifyEvent e) {
            // Fires on every text change, including setText in inputChanged and setSelection, so
            // changes made in code also notify listeners.
            notifySelectionChanged(new StructuredSelection(combo.getText()));
        }
    };

    public ComboConditionControl(int style) {
        super(style);
    }

    @Override
    protected void inputChanged(Object input) {
        // Input that is not a ConditionControlInput is ignored.
        if ((combo == null) || (!(input instanceof ConditionControlInput)))
            return;

        // Setup the values of the Combo
        // populate it with the predefined values
        // and set the selected value into the combo
        List<Object> values = ((ConditionControlInput)input).getPredefinedValues();
        // Values are added after any items already in the combo.
        for (Object value : values) {
            combo.add(value.toString());
        }
        Object selectedValue = ((ConditionControlInput)input).getValue();
        // The current value must not be null, since its toString is shown.
        combo.setText(selectedValue.toString());
    }

    public void createContent(Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        combo = new Combo(parent, SWT.DROP_DOWN | SWT.BORDER | style);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(combo);
        combo.addModifyListener(modifyListener);
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                notifySelectionChanged(new StructuredSelection(combo.getText()));
            }
        });
    }

    public void setFocus() {
        combo.setFocus();
    }

    public void setSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            // Only the first element of the selection is shown.
            combo.setText(ssel.getFirstElement().toString());
        }
    }

    private Combo combo;

}
