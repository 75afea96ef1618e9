/*
 * Lets the user choose and order the attribute columns of a query's select list through a slush
 * bucket widget, with one table of available columns and one of the columns the statement selects.
 * The button and double-click handlers only change the statement's select clause and never touch
 * the tables. The tables are brought back in line in update, which reacts to select-column change
 * events by refreshing the selected table and moving columns out of or into the available table.
 * setInput needs the viewers and slush bucket that createContent builds, so it must run after it.
 * Columns already selected are taken out of the available table, so a column normally shows in one
 * table only.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;
import com.ibm.team.enterprise.metadata.query.ui.util.AccessibleUtil;
import com.ibm.team.enterprise.metadata.query.ui.util.DefaultViewerComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;

/**
 * This part provides an interface for managing the set of attribute columns
 * that make up the "select list" of a query.
 */
public class ColumnsPart extends QueryEditorFormPart {

	/**
	 * The ID of this part.
	 */
	public static final String PART_ID = "com.ibm.team.enterprise.metadata.query.ui.part.columns"; //$NON-NLS-1$

	/**
	 * This is the button handler.
	 */
	private SelectionAdapter buttonDispatcher = new SelectionAdapter() {

		// The clicked button is found by comparing widget identity with each of the slush bucket's
		// buttons in turn; a widget matching none of them is ignored.
		public void widgetSelected(SelectionEvent e) {
			if (slushBucket.getAddButton() == e.widget) {
				handleAdd();
			} else if (slushBucket.getAddAllButton() == e.widget) {
				handleAddAll();
			} else if (slushBucket.getRemoveButton() == e.widget) {
				handleRemove();
			} else if (slushBucket.getRemoveAllButton() == e.widget) {
				handleRemoveAll();
			} else if (slushBucket.getUpButton() == e.widget) {
				handleMoveUp();
			} else if (slushBucket.getDownButton() == e.widget) {
				handleMoveDown();
			} else if (slushBucket.getDefaultsButton() == e.widget) {
				handleSetDefaults();
			}
		}
	};

	/**
	 * A double click listener for the viewers.
	 */
	private IDoubleClickListener doubleClickDispatcher = new IDoubleClickListener() {

		public void doubleClick(DoubleClickEvent event) {
			// A double-click on an available column adds the selection, and one on a selected
			// column removes it.
			if (availableColumnViewer == event.getViewer()) {
				handleAdd();
			} else if (selectedColumnViewer == event.getViewer()) {
				handleRemove();
			}
		}
	};

	/**
	 * Filter for the available columns; it currently accepts every column.
	 */
	private class AvailableColumnsFilter extends ViewerFilter {

		/**
		 * Every element passes, so the filter hides nothing; selected columns leave the available
		 * table through remove calls instead.
		 */
		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			return true;
		}

	};

	// the slush bucket widget
	private SlushBucket slushBucket;
	/**
	 * The available viewer's input is the availableColumns list, while the selected viewer's input
	 * is the statement itself, read through SelectedColumnsContentProvider.
	 */
	private TableViewer availableColumnViewer, selectedColumnViewer;
	private Statement statement;
	/**
	 * Rebuilt by setInput and refreshAvailableColumns; handleAddAll hands this whole list to the
	 * select clause.
	 */
	private List<AttributeColumn> availableColumns;

	@Override
	protected void update(WorkingCopyChangeEvent event) {
		// Events of any other type leave both tables untouched.
		if (event.getMetadataQueryChangeEventType() == MetadataQueryChangeEvent.Type.SELECT_COLUMN_CHANGED) {
			MetadataQueryChangeEvent.SubType subType = event
					.getMetadataQueryChangeEventSubType();
			switch (subType) {
			case COLUMN_ADDED:
				addColumns(event.getMetadataQueryChangeEvent().getColumns());
				break;
			case COLUMN_REMOVED:
				removeColumns(event.getMetadataQueryChangeEvent().getColumns());
				break;
			// A changed column can alter both tables, so both are rebuilt; a reorder keeps the
			// same members, so only the selected table is refreshed.
			case COLUMN_CHANGED:
				updateAll();
				break;
			case COLUMN_REORDERED:
				updateColumns();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void setInput(Object input) {
		super.setInput(input);
		// getInput is read only after super.setInput has stored the new input.
		statement = getInput().getStatement();
		availableColumns = AttributeProviderFactory.getInstance()
				.getAvailableAttributeColumns();
		// Custom attribute columns are added only when the active editor is a QueryEditor;
		// otherwise only the factory's columns are offered.
		IEditorPart editor = getSite().getWorkbenchPage().getActiveEditor();
		if (editor instanceof QueryEditor) {
			availableColumns.addAll(AttributeProviderFactory.getInstance()
					.createAttributeColumn(
							((QueryEditor) editor).getCustomAttributes()));
		}
		availableColumnViewer.setInput(availableColumns);
		selectedColumnViewer.setInput(statement);
		slushBucket.updateButtonEnablement();
		// updateAll runs after both inputs are set, so columns the statement already selects are
		// removed from the available table.
		updateAll();
	}

	/*
	 * Add/Remove custom attributes for available columns TableViewer.
	 */
	public void refreshAvailableColumns(List<IAttribute> customAttributes) {
		// Builds the list the same way as setInput, but from the given custom attributes and
		// without looking at the active editor.
		availableColumns = AttributeProviderFactory.getInstance()
				.getAvailableAttributeColumns();
		availableColumns.addAll(AttributeProviderFactory.getInstance()
				.createAttributeColumn(customAttributes));
		availableColumnViewer.setInput(availableColumns);

		// Selected columns whose display name matches no available column are removed from the
		// statement. Its removal event puts them back in the available viewer, where they no longer
		// belong, so they are taken out of it again.
		List<AttributeColumn> deletedColumns = new ArrayList<AttributeColumn>();
		// Example: if the statement selects A and B but the new available list has only A by
		// display name, B is collected here and then removed from the select clause.
		int numItems = selectedColumnViewer.getTable().getItemCount();
		for (int i = 0; i < numItems; i++) {
			AttributeColumn attributeColumn = (AttributeColumn) selectedColumnViewer
					.getElementAt(i);
			if (!isInAvailableColumn(attributeColumn)) {
				deletedColumns.add(attributeColumn);
			}
		}
		statement.getSelectClause().removeColumns(deletedColumns);
		availableColumnViewer.remove(deletedColumns.toArray());

		// The count is read again instead of reused, and every remaining selected column goes to
		// addColumns, which selects them and takes them out of the fresh available table.
		numItems = selectedColumnViewer.getTable().getItemCount();
		List<AttributeColumn> selectedAttributeColumns = new ArrayList<AttributeColumn>();
		for (int i = 0; i < numItems; i++) {
			selectedAttributeColumns.add((AttributeColumn) selectedColumnViewer
					.getElementAt(i));
		}
		addColumns(selectedAttributeColumns);
	}

	/**
	 * Matching uses getDisplayName, not the full display name shown as the label, and stops at the
	 * first match; an empty available list returns false for every column.
	 */
	private boolean isInAvailableColumn(AttributeColumn attributeColumn) {
		for (Iterator iterator = availableColumns.iterator(); iterator
				.hasNext();) {
			AttributeColumn availableColumn = (AttributeColumn) iterator.next();
			if (attributeColumn.getAttribute().getDisplayName().equals(
					availableColumn.getAttribute().getDisplayName())) {
				return true;
			}
		}
		return false;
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
	 * Create the main content of this part.
	 * 
	 * @param parent
	 */
	@Override
	public void createContent(Composite parent) {
		// The site's toolkit must be a QueryEditorToolkit, or this cast throws ClassCastException.
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite()
				.getToolkit();

		slushBucket = toolkit.createSlushBucket(parent,
				Messages.ColumnsPart_AVAILABLE_COLUMNS,
				Messages.ColumnsPart_SELECTED_COLUMNS);

		availableColumnViewer = new TableViewer(slushBucket.getAvailableTable());
		availableColumnViewer
				.setContentProvider(new AttributeColumnContentProvider());
		availableColumnViewer
				.setLabelProvider(new AttributeColumnLabelProvider());
		// Only the available table is sorted; the selected table has no comparator, so it keeps
		// the select clause's order, which the up and down buttons depend on.
		availableColumnViewer.setComparator(new DefaultViewerComparator(
				AttributeColumn.createComparator()));
		availableColumnViewer
				.addFilter(new ColumnsPart.AvailableColumnsFilter());

		selectedColumnViewer = new TableViewer(slushBucket.getSelectedTable());
		selectedColumnViewer
				.setContentProvider(new SelectedColumnsContentProvider());
		selectedColumnViewer.setLabelProvider(new AttributeColumnLabelProvider());
		// One listener serves all of the slush bucket's buttons, with buttonDispatcher telling
		// them apart.
		slushBucket.addSelectionListener(buttonDispatcher);
		availableColumnViewer.addDoubleClickListener(doubleClickDispatcher);
		selectedColumnViewer.addDoubleClickListener(doubleClickDispatcher);

		/*
		 * set names for accessibility
		 */
		AccessibleUtil.setAccessibleName(slushBucket.getAvailableTable(),
				Messages.ColumnsPart_AVAILABLE_COLUMNS);
		AccessibleUtil.setAccessibleName(slushBucket.getSelectedTable(),
				Messages.ColumnsPart_SELECTED_COLUMNS);
	}

	private void handleAdd() {
		// The selection is turned into columns and added to the statement; the tables change later
		// through update.
		List<AttributeColumn> columns = getColumnsFromSelection(availableColumnViewer
				.getSelection());
		statement.getSelectClause().addColumns(columns);
	}

	private void handleAddAll() {
		// The whole available list is passed, not just what the available table shows.
		statement.getSelectClause().addColumns(availableColumns);
	}

	private void handleRemove() {
		List<AttributeColumn> columns = getColumnsFromSelection(selectedColumnViewer
				.getSelection());
		statement.getSelectClause().removeColumns(columns);
	}

	private void handleRemoveAll() {
		statement.getSelectClause().removeAllColumns();
	}

	private void handleMoveUp() {
		List<AttributeColumn> columns = getColumnsFromSelection(selectedColumnViewer
				.getSelection());
		// An offset of -1 moves the selected columns one place up; handleMoveDown passes 1 to move
		// them down.
		statement.getSelectClause().moveColumns(columns, -1);
	}

	private void handleMoveDown() {
		List<AttributeColumn> columns = getColumnsFromSelection(selectedColumnViewer
				.getSelection());
		statement.getSelectClause().moveColumns(columns, 1);
	}

	private void addColumns(List<AttributeColumn> columns) {
		// The selected table is refreshed from the statement first, so the new columns exist as
		// items before they are selected and taken out of the available table.
		selectedColumnViewer.refresh();
		selectedColumnViewer.setSelection(new StructuredSelection(columns));
		availableColumnViewer.remove(columns.toArray());
		slushBucket.updateButtonEnablement();
	}

	private void removeColumns(List<AttributeColumn> columns) {
		selectedColumnViewer.refresh();
		// The removed columns are put back into the available table, where the comparator sorts
		// them, and selected there.
		availableColumnViewer.add(columns.toArray());
		availableColumnViewer.setSelection(new StructuredSelection(columns));
		slushBucket.updateButtonEnablement();
	}

	private void updateAll() {
		// Refreshing the available table restores its whole input list, so every column now in the
		// selected table, read from each item's data, is removed from it again.
		selectedColumnViewer.refresh();
		availableColumnViewer.refresh();
		TableItem[] items = selectedColumnViewer.getTable().getItems();
		List<AttributeColumn> columns = new ArrayList<AttributeColumn>(
				items.length);
		for (TableItem item : items) {
			columns.add((AttributeColumn) item.getData());
		}
		availableColumnViewer.remove(columns.toArray());
		slushBucket.updateButtonEnablement();
	}

	private void updateColumns() {
		selectedColumnViewer.refresh();
		slushBucket.updateButtonEnablement();
	}

	private void handleSetDefaults() {
		// Replaces the entire select list with the factory's default columns instead of merging
		// them.
		statement.getSelectClause().setColumns(
				AttributeProviderFactory.getInstance()
						.getDefaultAttributeColumns());
	}

	private List<AttributeColumn> getColumnsFromSelection(ISelection selection) {
		// Elements that are not AttributeColumns are skipped, and a selection that is not
		// structured gives an empty list.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			List<AttributeColumn> columns = new ArrayList<AttributeColumn>(
					structuredSelection.size());
			for (Iterator<?> iterator = structuredSelection.iterator(); iterator
					.hasNext();) {
				Object element = iterator.next();
				if (element instanceof AttributeColumn) {
					columns.add((AttributeColumn) element);
				}
			}
			return columns;
		}
		return Collections.emptyList();
	}

	/**
	 * Content provider for the selected viewer.
	 */
	private static class SelectedColumnsContentProvider implements
			IStructuredContentProvider {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java
		 * .lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// The selected columns are read from the statement each time, so a refresh shows the
			// select clause's current order; any other input shows an empty table.
			if (inputElement instanceof Statement) {
				Statement statement = (Statement) inputElement;
				return statement.getSelectClause().getColumns().toArray();
			}
			return new Object[0];
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.
		 * jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}
}
