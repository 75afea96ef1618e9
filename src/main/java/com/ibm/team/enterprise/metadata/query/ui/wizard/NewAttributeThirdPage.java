/*
 * Builds the third page, two free-text fields for an attribute's list of available values and its
 * initial value. This page has no validation and does not change the completion state. Starting
 * values come through the two setters before createControl, and the wizard reads the getters when
 * it finishes.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewAttributeThirdPage extends WizardPage {

	private Text availableValueField;

	private Text initialValueField;

	/**
	 * Copied on set, so later changes to the caller's list do not reach this page.
	 */
	private List<Object> initialAvailableValue;

	private String initialInitialValue;

	public NewAttributeThirdPage() {
		super("NewAttributeThirdPage"); //$NON-NLS-1$
		setTitle(Messages.NewAttributeThirdPage_Title);
		setDescription(Messages.NewAttributeThirdPage_Description);
	}

	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(c);
		// available values
		Label label = new Label(c, SWT.LEFT);
		label.setText(Messages.NewAttributeThirdPage_AvailableValueLabel);
		availableValueField = new Text(c, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(availableValueField);
		// AttributeProviderFactory.objectsToString turns the stored values into the field text.
		if (initialAvailableValue != null)
			availableValueField.setText(AttributeProviderFactory.objectsToString(initialAvailableValue));
		// initial value
		label = new Label(c, SWT.LEFT);
		label.setText(Messages.NewAttributeThirdPage_InitialValueLabel);
		initialValueField = new Text(c, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(initialValueField);
		if (initialInitialValue != null)
			initialValueField.setText(initialInitialValue);
		setControl(c);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(c, "com.ibm.team.filesystem.ide.ui.wizard_newAttributePage3"); //$NON-NLS-1$
	}

	public String getInitialValue() {
		return initialValueField.getText();
	}

	/**
	 * Splits on commas with StringTokenizer, which drops empty tokens but does not trim. For
	 * example, "a,,b" gives [a, b], while "a, b" gives [a, " b"]. A blank field gives an empty
	 * list.
	 */
	public List<Object> getAvailableValues() {
		List<Object> values = new ArrayList<Object>();
		StringTokenizer st = new StringTokenizer(availableValueField.getText(), ",");
		while (st.hasMoreTokens())
			values.add(st.nextToken());
		return values;
	}

	public void setInitialAvailableValue(List<Object> values) {
		if (values != null) {
			initialAvailableValue = new ArrayList<Object>();
			initialAvailableValue.addAll(values);
		}
	}

	public void setInitialInitialValue(String value) {
		if (value != null) {
			initialInitialValue = value;
		}
	}

}
