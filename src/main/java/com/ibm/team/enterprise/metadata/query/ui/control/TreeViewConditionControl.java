package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Condition control that offers its values as a tree of check boxes, with a "check all" button
 * (and any buttons a subclass adds) above it.
 * <p>
 * The condition's value is a list of strings edited in place: slot 0 holds the "check all" state
 * ("true"/"false"), the subclass's extra properties follow (see addOtherProperties), then the
 * values of the checked elements (see getRealCheckedElementValue).
 */
public abstract class TreeViewConditionControl extends AbstractConditionControl {

	protected CheckboxTreeViewer fTreeViewer;

	protected Button fCheckAllButton;

	/**
	 * Holds the check buttons in one row of fCheckNum columns.
	 */
	protected Composite fCheckComposite;

	/**
	 * The number of check buttons above the tree (columns of fCheckComposite).
	 */
	protected int fCheckNum = 1;

	/**
	 * The condition's value list, edited in place; null until initSelectedValues.
	 */
	protected List<String> fSelectedValues;

	protected AttributeExpression fExpression;

	protected Statement fStatement;

	private ITreeContentProvider fContentProvider;

	private ILabelProvider fLabelProvider;

	private int fWidthHintInChars = 40;

	private int fHeightHintInLines = 5;

	public TreeViewConditionControl() {
		super();
	}

	protected void setContentProvider(ITreeContentProvider contentProvider) {
		fContentProvider = contentProvider;
	}

	protected void setLabelProvider(ILabelProvider labelProvider) {
		fLabelProvider = labelProvider;
	}

	protected void setWidthHintInChars(int chars) {
		fWidthHintInChars = chars;
	}

	protected void setHeightHintInLines(int lines) {
		fHeightHintInLines = lines;
	}

	public void createContent(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();
		GridLayoutFactory.fillDefaults().applyTo(parent);

		fCheckComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().numColumns(fCheckNum).applyTo(fCheckComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fCheckComposite);
		fCheckAllButton = toolkit.createButton(fCheckComposite, Messages.TREEVIEW_CONTROLE_CHECK_ALL_BUTTON, SWT.CHECK);
		fCheckAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleCheckedAll(true);
			}
		});
		addOtherCheckButtons();

		Tree tree = toolkit.createTree(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		PixelConverter pixelConverter = new PixelConverter(tree);
		GridDataFactory.fillDefaults().grab(true, true)
				.hint(pixelConverter.convertWidthInCharsToPixels(fWidthHintInChars), pixelConverter.convertHeightInCharsToPixels(fHeightHintInLines))
				.applyTo(tree);
		fTreeViewer = new CheckboxTreeViewer(tree);
		fTreeViewer.setContentProvider(fContentProvider);
		fTreeViewer.setLabelProvider(fLabelProvider);
		fTreeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				fTreeViewer.setSubtreeChecked(event.getElement(), event.getChecked());
				updateAttribute(event.getElement(), event.getChecked());
				handleCheckedAllButtonStatus(event.getElement(), event.getChecked());
				notifySelectionChanged(fTreeViewer.getSelection());
			}
		});
		// The section shows how many values are chosen.
		getSite().showSummary(true);
	}

	/**
	 * The input is the list (or array) of elements to offer.
	 */
	@Override
	protected void inputChanged(Object input) {
		if (fTreeViewer == null || fTreeViewer.getTree().isDisposed()) {
			return;
		}
		if (input instanceof List<?>) {
			fTreeViewer.setInput(((List<?>) input).toArray());
		} else if (input instanceof Object[]) {
			fTreeViewer.setInput(input);
		}
		fTreeViewer.expandAll();
	}

	/**
	 * Takes the condition and its value list from the input. A condition without a list gets one;
	 * a list without the "check all" slot or the subclass's properties gets their defaults.
	 */
	@SuppressWarnings("unchecked")
	protected void initSelectedValues() {
		if (getInput() == null || getInput().getExpression() == null) {
			return;
		}
		fExpression = getInput().getExpression();
		fStatement = fExpression.getStatement();
		Object value = fExpression.getValue();
		if (value instanceof List<?>) {
			fSelectedValues = (List<String>) value;
		} else {
			fSelectedValues = new ArrayList<String>();
			fExpression.setValue(fSelectedValues);
		}
		if (fSelectedValues.isEmpty()) {
			fSelectedValues.add(Boolean.FALSE.toString());
		}
		if (getOtherProperties(fSelectedValues) == null) {
			addOtherProperties(fSelectedValues);
		}
		handleOtherPropertiesStatus();
	}

	/**
	 * Applies the "check all" button to the elements shown. After a click (isSelectionAction) the
	 * elements are checked or unchecked and the state is kept in slot 0. Otherwise, with the button
	 * on, every element shown is checked; with it off, the check marks follow the value list.
	 */
	protected void handleCheckedAll(boolean isSelectionAction) {
		if (fTreeViewer == null || fTreeViewer.getTree().isDisposed() || fCheckAllButton == null || fCheckAllButton.isDisposed()) {
			return;
		}
		boolean checkAll = fCheckAllButton.getSelection();
		for (Object element : getVisibleElements()) {
			if (checkAll || isSelectionAction) {
				fTreeViewer.setSubtreeChecked(element, checkAll);
				updateAttribute(element, checkAll);
			} else {
				fTreeViewer.setSubtreeChecked(element, isValueChecked(element));
			}
		}
		if (isSelectionAction) {
			setCheckAllValue(checkAll);
			notifySelectionChanged(fTreeViewer.getSelection());
		}
	}

	/**
	 * Brings the "check all" button in line with the tree: off when an element was unchecked,
	 * otherwise on when every element shown is checked. Only a change by the user (a non-null
	 * element) is kept in slot 0.
	 */
	protected void handleCheckedAllButtonStatus(Object element, boolean isChecked) {
		if (fTreeViewer == null || fTreeViewer.getTree().isDisposed() || fCheckAllButton == null || fCheckAllButton.isDisposed()) {
			return;
		}
		boolean allChecked;
		if (element != null && !isChecked) {
			allChecked = false;
		} else {
			Object[] elements = getVisibleElements();
			allChecked = elements.length > 0;
			for (Object each : elements) {
				if (!fTreeViewer.getChecked(each)) {
					allChecked = false;
					break;
				}
			}
		}
		fCheckAllButton.setSelection(allChecked);
		if (element != null) {
			setCheckAllValue(allChecked);
		}
	}

	/**
	 * Once the input is shown: sets the "check all" button from slot 0 and the check marks from
	 * the value list (all elements shown when the button is on).
	 */
	protected void firstHandleCheckAllButtonStatus() {
		if (fSelectedValues == null || fCheckAllButton == null || fCheckAllButton.isDisposed()) {
			return;
		}
		boolean checkAll = !fSelectedValues.isEmpty() && Boolean.valueOf(fSelectedValues.get(0)).booleanValue();
		fCheckAllButton.setSelection(checkAll);
		handleCheckedAll(false);
		if (!checkAll) {
			handleCheckedAllButtonStatus(null, false);
		}
	}

	/**
	 * Adds or removes the element's value in the value list.
	 */
	protected abstract void updateAttribute(Object element, boolean isChecked);

	private void setCheckAllValue(boolean checkAll) {
		if (fSelectedValues == null || fSelectedValues.isEmpty()) {
			return;
		}
		String value = Boolean.toString(checkAll);
		if (!value.equals(fSelectedValues.get(0))) {
			fSelectedValues.set(0, value);
			fireValueChanged();
		}
	}

	private void fireValueChanged() {
		if (fStatement != null && fExpression != null) {
			fStatement.notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED,
					MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, fExpression);
		}
	}

	private boolean isValueChecked(Object element) {
		String value = getRealCheckedElementValue(element);
		return value != null && fSelectedValues != null && fSelectedValues.contains(value);
	}

	/**
	 * The top-level elements the filters let through.
	 */
	private Object[] getVisibleElements() {
		Object input = fTreeViewer.getInput();
		Object[] elements = input != null && fContentProvider != null ? fContentProvider.getElements(input) : null;
		List<Object> result = new ArrayList<Object>();
		if (elements != null) {
			for (Object element : elements) {
				if (!isFilter(element)) {
					result.add(element);
				}
			}
		}
		return result.toArray();
	}

	public void setSelection(ISelection selection) {
		if (fTreeViewer != null && !fTreeViewer.getTree().isDisposed() && selection instanceof IStructuredSelection
				&& !selection.isEmpty()) {
			fTreeViewer.setSelection(selection);
		}
	}

	public void setFocus() {
		if (fTreeViewer != null && !fTreeViewer.getTree().isDisposed()) {
			fTreeViewer.getTree().setFocus();
		}
	}

	/**
	 * The checked elements shown, as displayed, then the subclass's extra properties.
	 */
	@Override
	public List<String> getSelectDisplayValues() {
		List<String> result = new ArrayList<String>();
		if (fTreeViewer != null && !fTreeViewer.getTree().isDisposed()) {
			for (Object element : getVisibleElements()) {
				if (fTreeViewer.getChecked(element)) {
					String display = getCheckedElementDisplay(element);
					if (display != null) {
						result.add(display);
					}
				}
			}
		}
		addOtherPropertiesDisplayValues(result);
		return result;
	}

	/**
	 * Subclasses add further check buttons to fCheckComposite.
	 */
	protected void addOtherCheckButtons() {
	}

	/**
	 * The subclass's properties kept after slot 0 of the value list, or null when the list lacks
	 * them. None by default.
	 */
	protected List<String> getOtherProperties(List<String> value) {
		return Collections.emptyList();
	}

	/**
	 * Puts the defaults of the subclass's properties into the value list.
	 */
	protected void addOtherProperties(List<String> value) {
	}

	/**
	 * Brings the subclass's buttons in line with its properties in the value list.
	 */
	protected void handleOtherPropertiesStatus() {
	}

	/**
	 * Subclasses add display values for their properties.
	 */
	protected void addOtherPropertiesDisplayValues(List<String> result) {
	}

	/**
	 * True when the element is hidden by a filter; such elements are left out of "check all".
	 */
	protected boolean isFilter(Object element) {
		return false;
	}

	/**
	 * The value kept in the value list for a checked element.
	 */
	protected abstract String getRealCheckedElementValue(Object checkedElement);

	/**
	 * The text shown for a checked element.
	 */
	protected abstract String getCheckedElementDisplay(Object checkedElement);
}
