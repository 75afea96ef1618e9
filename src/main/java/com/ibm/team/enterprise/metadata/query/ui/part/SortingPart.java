package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn;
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

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;

/**
 * Provides user with options for specifying columns to be used for sorting.
 */
public class SortingPart extends QueryEditorFormPart {
    
    /**
     * Part identifier.
     */
    public static final String PART_ID = "com.ibm.team.enterprise.metadata.query.ui.part.sorting"; //$NON-NLS-1$
    
    /**
     * An ordered collection of sort direction literals displayed to the user.
     * The index of a literal is the value used by the direction cell editor.
     */
    private static final String[] SORT_DIRECTION_LITERALS = 
        new String[] { 
        Messages.SortingPart_DIRECTION_ASC, 
        Messages.SortingPart_DIRECTION_DESC };
    
    /**
     * Dispatches button events from the slush bucket control to this part.
     */
    private SelectionAdapter buttonDispatcher = new SelectionAdapter() {
        // Compares against each slush bucket button by identity, so exactly one handler runs per
        // event. Events from any other widget are ignored.
        public void widgetSelected(SelectionEvent e) {
            if(slushBucket.getAddButton() == e.widget){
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
     * Change movement and sort column selection as a result of a double-click
     * on an item.
     */
    private IDoubleClickListener doubleClickDispatcher = 
        new IDoubleClickListener() {
        
        // A double-click moves the item to the other list: from the available table it adds, from
        // the selected table it removes.
        public void doubleClick(DoubleClickEvent event) {
            if(availableColumnViewer == event.getViewer()) {
                handleAdd();
            } else if (selectedColumnViewer == event.getViewer()) {
                handleRemove();
            }
        }
     
    };
    
    /**
     * Displays all possible sort columns.
     */
    private TableViewer availableColumnViewer;
    
    /**
     * Displays selected sort columns.
     */
    private TableViewer selectedColumnViewer;
    
    /**
     * Slush bucket control.            
     */
    private SlushBucket slushBucket;
    
    /**
     * Query statement associated with the editor input.
     */
    private Statement statement;

    /**
     * All available sort columns.
     */
    private List<AttributeSortColumn> availableSortColumns;

    /**
     * Perform updates triggered by editor model changes. 
     */
    @Override
    protected void update(WorkingCopyChangeEvent event) {
        // Only sort column events are handled here. A subtype that is not listed falls through the
        // switch and does nothing.
        if(event.getMetadataQueryChangeEventType() == MetadataQueryChangeEvent.Type.SELECT_SORT_COLUMN_CHANGED) {
            MetadataQueryChangeEvent.SubType subType = event.getMetadataQueryChangeEventSubType();
            switch (subType) {
                case SORT_COLUMN_ADDED:
                    addSortColumns(event.getMetadataQueryChangeEvent().getSortColumns());
                    break;
                case SORT_COLUMN_REMOVED:
                    removeSortColumns(event.getMetadataQueryChangeEvent().getSortColumns());
                    break;
                case SORT_COLUMN_CHANGED:
                    updateAll();
                    break;
                case SORT_COLUMN_REORDERED:
                    updateSortColumns();
                    break;
            }
        }
    }
    
    /**
     * Update viewers to reflect changes to the query statement and any
     * custom resource attributes.
     */
    @Override
    public void setInput(Object input) {
        // The statement and the available column list must be assigned before the viewers get
        // their input. The handlers and updateAll read both fields.
        super.setInput(input);
        statement = getInput().getStatement();
        availableSortColumns = AttributeProviderFactory.getInstance().
            getAvailableAttributeSortColumns();
        // Custom attribute columns are added only when the active editor is a QueryEditor.
        // Otherwise just the built-in sort columns are offered.
        IEditorPart editor = getSite().getWorkbenchPage().getActiveEditor();
        
        if(editor instanceof QueryEditor) {
            availableSortColumns.addAll(
                AttributeProviderFactory.getInstance().
                createAttributeSortColumn2(
                    ((QueryEditor)editor).getCustomAttributes()
                    )
                );
        }
        
        availableColumnViewer.setInput(availableSortColumns);
        selectedColumnViewer.setInput(statement);
        // Runs last so that columns already in the statement are hidden from the freshly filled
        // available viewer.
        updateAll();
    }
    
    /**
     * Update sort column viewers to reflect the addition or removal of 
     * custom attributes.
     * 
     * @param customAttributes new collection of custom attributes
     */
    public void refreshAvailableColumns(List<IAttribute> customAttributes) {         
        // Update the available columns.
        availableSortColumns = AttributeProviderFactory.getInstance().
            getAvailableAttributeSortColumns();
        
        // Custom columns are appended after the built-in ones. The viewer comparator decides the
        // order shown.
        availableSortColumns.addAll(
            AttributeProviderFactory.getInstance().
                createAttributeSortColumn2(customAttributes));
        
        availableColumnViewer.setInput(availableSortColumns);
        
        // Determine if there are any selected columns that have been deleted.
        
        List<AttributeSortColumn> deletedColumns = new ArrayList<AttributeSortColumn>();
        
        // Deleted columns are collected first and removed afterwards, because removing while
        // walking by index would shift the remaining items.
        int numItems = selectedColumnViewer.getTable().getItemCount();
        for(int i = 0; i < numItems; i++) {
            AttributeSortColumn attributeColumn = 
                (AttributeSortColumn) selectedColumnViewer.getElementAt(i);
            
            // Columns are matched by attribute display name, not by identity. Two attributes with
            // the same display name count as the same column.
            if(!isInAvailableColumn(attributeColumn)){
                deletedColumns.add(attributeColumn);
            }
        }
        
        // The deleted columns leave the statement. Its removal event puts them back in the
        // available viewer, where they no longer belong, so they are taken out of it again.
        statement.getSelectClause().removeSortColumns(deletedColumns);
        availableColumnViewer.remove(deletedColumns.toArray());
        
        // Add selected items to their corresponding list.
        
        numItems = selectedColumnViewer.getTable().getItemCount();
        List<AttributeSortColumn> selectedAttributeColumns = 
            new ArrayList<AttributeSortColumn>();
        
        for(int i=0; i < numItems; i++) {
            selectedAttributeColumns.add((AttributeSortColumn)
                selectedColumnViewer.getElementAt(i));
        }
        
        // Re-selects the remaining columns and hides them from the rebuilt available viewer, the
        // same way an add does.
        addSortColumns(selectedAttributeColumns);
    }
    
    /**
     * Determine if the provided sort column is in the available sort columns
     * list.
     * 
     * @param attributeColumn attribute column to find in available sort columns
     * @return true if the provided column is available as a sort column,
     *         false otherwise
     */
    private boolean isInAvailableColumn(AttributeSortColumn attributeColumn) {
        // Linear scan over the available columns. A null display name on the given column would
        // throw here.
        for(AttributeSortColumn availableColumn : availableSortColumns) {
            if(attributeColumn.getAttribute().getDisplayName().equals(
                    availableColumn.getAttribute().getDisplayName()))
                return true;
        }
        
        return false;
    }
    
    /*
     * @see com.ibm.team.ui.editor.TeamFormPart#createContent(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createContent(Composite parent) {
        QueryEditorToolkit toolkit = 
            (QueryEditorToolkit) getSite().getToolkit();
        slushBucket = toolkit.createSlushBucket(parent, 
            Messages.SortingPart_AVAILABLE_COLUMNS, 
            Messages.SortingPart_SELECTED_COLUMNS);
        
        availableColumnViewer = new TableViewer(slushBucket.getAvailableTable());
        availableColumnViewer.setContentProvider(new AttributeColumnContentProvider());
        availableColumnViewer.setLabelProvider(new AttributeColumnLabelProvider());
        // Available columns are always shown sorted by the attribute column comparator, whatever
        // order the list holds.
        availableColumnViewer.
            setComparator(new DefaultViewerComparator(
                               AttributeColumn.createComparator()));
        
        // This filter accepts every element. Hiding selected columns is done by explicit removal
        // instead.
        availableColumnViewer.addFilter(new AvailableColumnsFilter());
        
        // Initialize all model-dependent per-column attributes
        
        Table selectedTable = slushBucket.getSelectedTable();
        selectedTable.setHeaderVisible(true);
        selectedTable.setLinesVisible(true);
        TableLayout selectedTableLayout = new TableLayout();
        selectedTable.setLayout(selectedTableLayout);
        
        // Column 0 shows the attribute and column 1 the direction. addSortColumns relies on index
        // 1 when it opens the direction editor.
        TableColumn attributeColumn = new TableColumn(selectedTable, SWT.NONE);
        attributeColumn.setText(Messages.SortingPart_COLUMN);
        // Columns are not resizable, so the 60/40 weight split of the table width always holds.
        attributeColumn.setResizable(false);
        selectedTableLayout.addColumnData(new ColumnWeightData(60));
        
        TableColumn directionColumn = new TableColumn(selectedTable, SWT.NONE);
        directionColumn.setText(Messages.SortingPart_DIRECTION);
        directionColumn.setResizable(false);
        selectedTableLayout.addColumnData(new ColumnWeightData(40));
        
        // The viewer is created after both table columns exist so the TableViewerColumns below can
        // wrap them.
        selectedColumnViewer = new TableViewer(slushBucket.getSelectedTable());
        
        // Define columns on the selected table. 
        
        selectedColumnViewer.setContentProvider(
            new SelectedSortColumnContentProvider());
        
        TableViewerColumn attributeViewerColumn =
            new TableViewerColumn(selectedColumnViewer, attributeColumn);
        attributeViewerColumn.setLabelProvider(
            AttributeColumnLabelProvider.createCellLabelProvider());
        
        TableViewerColumn directionViewerColumn =
            new TableViewerColumn(selectedColumnViewer, directionColumn);
        // Only the direction column is editable. The attribute column has label support alone.
        directionViewerColumn.setEditingSupport(
            new SortCriteriaEditingSupport(selectedColumnViewer));
        directionViewerColumn.setLabelProvider(
            new SortColumnDirectionLabelProvider());
        
        slushBucket.addSelectionListener(buttonDispatcher);
        availableColumnViewer.
            addDoubleClickListener(doubleClickDispatcher);
        selectedColumnViewer.
            addDoubleClickListener(doubleClickDispatcher);

        // Accessibility
        AccessibleUtil.setAccessibleName(
            slushBucket.getAvailableTable(), Messages.SortingPart_AVAILABLE_COLUMNS);
        AccessibleUtil.setAccessibleName(
            slushBucket.getSelectedTable(), Messages.SortingPart_SELECTED_COLUMNS);
    }
    
    /**
     * Filter for the available sort columns viewer; it accepts every element.
     */
    private class AvailableColumnsFilter extends ViewerFilter {

        @Override
        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
            // Nothing is filtered out.
            return true;
        }
        
    }

    /**
     * Add selected columns to an select clause's sort criteria.
     */
    private void handleAdd(){
        List<AttributeSortColumn> addedColumns = getSortColumnsFromSelection(
                availableColumnViewer.getSelection());
        // This handler changes only the statement. The viewers are brought up to date in update()
        // when the sort column event is handled.
        statement.getSelectClause().addSortColumns(addedColumns);
    }
    
    /**
     * Adds all columns from the available columns list to the selected sort
     * columns list.
     */
    private void handleAddAll() {
        // Each available column is copied, so the statement receives new instances rather than the
        // objects backing the available viewer.
        List<AttributeSortColumn> sortColumns = 
                new ArrayList<AttributeSortColumn>(availableSortColumns.size());
        
        for (AttributeSortColumn available : availableSortColumns) {
            sortColumns.add(new AttributeSortColumn(available));
        }
        
        statement.getSelectClause().addSortColumns(sortColumns);
    }
    
    /**
     * Remove selected columns from an select clause's sort criteria.
     */
    private void handleRemove(){
        List<AttributeSortColumn> sortColumns = 
            getSortColumnsFromSelection(selectedColumnViewer.getSelection());
        statement.getSelectClause().removeSortColumns(sortColumns);
    }
    
    /**
     * Removes all sort columns from an select clause's sort criteria.
     */
    private void handleRemoveAll(){
        statement.getSelectClause().removeAllSortColumns();
    }
    
    /**
     * Move selected columns up in an select clause's sort criteria.
     */
    private void handleMoveUp(){
        List<AttributeSortColumn> movedSortColumns = getSortColumnsFromSelection(
                selectedColumnViewer.getSelection());
        // -1 moves the selected columns one place toward the top; handleMoveDown passes 1 for the
        // opposite direction.
        statement.getSelectClause().moveSortColumns(movedSortColumns, -1);
    }
    
    /**
     * Move selected columns down in an select clause's sort criteria.
     */
    private void handleMoveDown(){
        List<AttributeSortColumn> movedSortColumns = getSortColumnsFromSelection(
                selectedColumnViewer.getSelection());
        statement.getSelectClause().moveSortColumns(movedSortColumns, 1);
    }
    
    /**
     * Update the viewers to show the addition of sort columns from a select
     * clause.
     * 
     * @param sortColumns collection of sort columns belonging to a select
     *        clause
     */
    private void addSortColumns(List<AttributeSortColumn> sortColumns){
        // Refresh first, so the new columns exist as table items before they are selected and
        // edited.
        selectedColumnViewer.refresh();
        selectedColumnViewer.setSelection(
                new StructuredSelection(sortColumns));
        if(sortColumns.size() > 0){
            // Opens the direction combo (column index 1) on the first added column. With an empty
            // list no editor is opened.
            selectedColumnViewer.editElement(sortColumns.get(0), 1);
        }
        availableColumnViewer.remove(sortColumns.toArray());
        slushBucket.updateButtonEnablement();
    }
    
    /**
     * Update the viewers to show the removal of sort columns from a select
     * clause.
     * 
     * @param sortColumns collection of sort columns belonging to a select
     *      clause
     */
    private void removeSortColumns(List<AttributeSortColumn> sortColumns){ 
        selectedColumnViewer.refresh();
        // Returned columns go back into the available viewer, where the comparator sorts them.
        // They are then selected so the user sees where they went.
        availableColumnViewer.add(sortColumns.toArray());
        availableColumnViewer.setSelection(new StructuredSelection(sortColumns));
        slushBucket.updateButtonEnablement();
    }
    
    /**
     * Update the available columns viewer to remove columns that have
     * been added to the selected columns viewer.
     */
    private void updateAll(){
        // Refreshing the available viewer restores every column from its input list. Selected ones
        // are removed afterwards; reversing the order would show them again.
        selectedColumnViewer.refresh();
        availableColumnViewer.refresh();
        TableItem[] items = selectedColumnViewer.getTable().getItems();
        List<AttributeSortColumn> columns = 
            new ArrayList<AttributeSortColumn>(items.length);
        
        for(final TableItem item : items){
            columns.add((AttributeSortColumn) item.getData());
        }
        
        availableColumnViewer.remove(columns.toArray());
        slushBucket.updateButtonEnablement();
    }
    
    /**
     * Update the selected columns viewer to reflect changes in the
     * sort criteria from a select clause.
     */
    private void updateSortColumns(){
        selectedColumnViewer.refresh();
        slushBucket.updateButtonEnablement();
    }
    
    /**
     * Set the default sort criteria for the statement.
     */
    private void handleSetDefaults(){
        statement.getSelectClause().setSortColumns(
                AttributeProviderFactory.getInstance().getDefaultAttributeSortColumns());
    }

    /**
     * Retrieve sort columns from a the provided structured selection.
     * 
     * @param selection selected sort columns (items in an arbitrary collection)
     * @return list of sort columns
     */
    private List<AttributeSortColumn> getSortColumnsFromSelection(
            ISelection selection){
        // A selection that is not structured yields an immutable empty list. Elements that are not
        // sort columns are skipped.
        if(selection instanceof IStructuredSelection){
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            ArrayList<AttributeSortColumn> columns = 
                new ArrayList<AttributeSortColumn>(structuredSelection.size());
            
            for(final Iterator<?> iterator = structuredSelection.iterator(); iterator.hasNext();){
                final Object element = iterator.next();
                if(element instanceof AttributeSortColumn){
                    columns.add((AttributeSortColumn) element);
                }
            }
            return columns;
        }
        return Collections.emptyList();
    }

    /**
     * Content provider for the selected sort column table viewer to display
     * any sort columns that are associated with the statement's select clause.
     */
    private static class SelectedSortColumnContentProvider implements IStructuredContentProvider {

        public void dispose() {
            // Nothing to do. 
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Nothing to do. Input change is handled by part implementation.
        }

        /**
         * Return the sort columns from the select clause of the provided
         * statement.
         */
        public Object[] getElements(Object inputElement) {
            // Elements are read from the statement's select clause on every refresh. Any other
            // input yields no rows.
            if(inputElement instanceof Statement){
                Statement statement = (Statement) inputElement;
                return statement.getSelectClause().getSortColumns().toArray();
            }
            return new Object[0];
        }
        
    }
    
    /**
     * Label provider for the column describing sort ordering in the
     * selected sort columns viewer.
     */
    private static class SortColumnDirectionLabelProvider extends CellLabelProvider {

        @Override
        public void update(ViewerCell cell) {
            AttributeSortColumn column = (AttributeSortColumn) cell.getElement();
            AttributeSortColumn.Direction direction = column.getDirection();
            // Anything other than ASCENDING, null included, is shown with the descending literal
            // at index 1.
            cell.setText(direction == AttributeSortColumn.Direction.ASCENDING ?
                    SORT_DIRECTION_LITERALS[0] : SORT_DIRECTION_LITERALS[1]);
        }
        
    }
    
    /**
     * Enables editing of sort criteria.
     */
    private static class SortCriteriaEditingSupport extends EditingSupport {

        /**
         * Cell editor for sorting criteria.
         */
        private CellEditor cellEditor;

        /**
         * Selected column viewer.
         */
        private TableViewer tableViewer;

        /**
         * Create the editing support.
         * 
         * @param viewer selected sort column viewer. 
         */
        public SortCriteriaEditingSupport(TableViewer viewer) {
            super(viewer);
            this.tableViewer = viewer;
        }

        /**
         * Can edit anything.
         */
        @Override
        protected boolean canEdit(Object element) {
            // Every row's direction can be edited.
            return true;
        }

        /**
         * Initializes a combo box cell editor if it has not been initialized
         * already.
         */
        @Override
        protected CellEditor getCellEditor(Object element) {
            if(cellEditor == null){
                // Created once and shared by all rows. READ_ONLY means the value is always an
                // index into SORT_DIRECTION_LITERALS, never typed text.
                cellEditor = new ComboBoxCellEditor(this.tableViewer.getTable(), SORT_DIRECTION_LITERALS, SWT.READ_ONLY);
            }
            return cellEditor;
        }

        /**
         * Maps the sort ordering to the index of the shown value in a
         * ComboBoxCellEditor.
         */
        @Override
        protected Object getValue(Object element) {
            if(element instanceof AttributeSortColumn){
                AttributeSortColumn column = (AttributeSortColumn) element;
                // 0 and 1 follow the order of SORT_DIRECTION_LITERALS: ascending first, then
                // descending.
                return column.getDirection() == AttributeSortColumn.Direction.ASCENDING ? 0 : 1;
            }
            return 0;
        }

        /**
         * Updates the sort ordering associated with the sort column.
         */
        @Override
        protected void setValue(Object element, Object value) {
            if(element instanceof AttributeSortColumn && value instanceof Integer){
                AttributeSortColumn column = (AttributeSortColumn) element;
                Integer index = (Integer) value;
                // Index 0 sets ascending. Any other index, including -1, sets descending.
                column.setDirection(
                        index == 0 ? AttributeSortColumn.Direction.ASCENDING : AttributeSortColumn.Direction.DESCENDING);
                // Refresh so the direction label provider redraws the new value.
                tableViewer.refresh();
            }
        }
        
    }

    /**
     * We are interested in filling all available width.
     */
    @Override
    public boolean stretchHorizontally() {
        return true;
    }

    /**
     * We are interested in filling all available height.
     */
    @Override
    public boolean stretchVertically() {
        return true;
    }
    
}
