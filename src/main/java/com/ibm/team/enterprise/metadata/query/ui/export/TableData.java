package com.ibm.team.enterprise.metadata.query.ui.export;

import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class maintains a model of table data to supply to an
 * IMetadataQueryResultExporter.
 */
public class TableData {
    
    /**
     * Holds only titled columns. A position in this list is the cell position in every Row, while
     * ColumnHeader.index keeps the original table column index.
     */
    private List<ColumnHeader> columnHeaders = new ArrayList<ColumnHeader>();
    private List<Row> rows;

    /**
     * @param columns the table columns from which this table data will be
     * populated.
     */
    public TableData(TableColumn[] columns) {
        // Untitled columns are skipped, so header positions can differ from table column indexes.
        // A String data value, when present, becomes the id while the title stays the display
        // name.
        for (int i=0; i<columns.length; i++) {
            TableColumn column = columns[i];
            // do not include columns without a title, typically it is just a column to display
            // an icon that represents the row.
           if (column.getText().trim().equals("")) continue; //$NON-NLS-1$

            // The column name may be only be part of the uri, if it is we only want the part after " > "
            if (column.getData() != null && column.getData() instanceof String)
                columnHeaders.add(new ColumnHeader(i, (String)column.getData(), column.getText()));
            else
                columnHeaders.add(new ColumnHeader(i, column.getText()));
        }
        
        rows = new ArrayList<Row>();
    }

    /**
     * Adds a row to the table data, given a select result. 
     * 
     * @param selectResult
     */
    public void addRow(SelectResult selectResult) {
        // Cells with no binding of a matching name stay null. If a binding name repeats, the last
        // value wins.
        Row row = new Row(columnHeaders.size());
        for (Binding binding : selectResult.getBindings()) {
            // find column to put it in
            for (int i=0; i<columnHeaders.size(); i++) {
                if (binding.getName().equals(columnHeaders.get(i).getId())) {
                    row.setColumnValue(i, binding.getValue());
                }
            }
        }
        rows.add(row);
    }

    /**
     * Adds a row to the table data, given a table item.  Untitled columns are skipped because they just show an image. 
     * 
     * @param tableItem
     */
    public void addRow(TableItem tableItem) {
        Row row = new Row(columnHeaders.size());
        for (int i = 0; i < columnHeaders.size(); i++) {
            // Header i reads the table column it was made from.
            row.setColumnValue(i, tableItem.getText(columnHeaders.get(i).getIndex()));
        }
        rows.add(row);
    }
    
    /**
     * @return the column header descriptors.
     */
    public List<ColumnHeader> getColumnHeaders() {
        return columnHeaders;
    }
    
    /**
     * @return the row value data.
     */
    public List<Row> getRows() {
        return rows;
    }
    
    protected class ColumnHeader {
        
        int index;
        String name;
        String id;
        
        public ColumnHeader(int index, String id, String name) {
            this.index = index;
            this.id = stripOutParentFromComplexItem(id);
            this.name = name;
        }
        public ColumnHeader(int index, String id) {
            this.index = index;
            this.id = stripOutParentFromComplexItem(id);
            this.name = id;
        }
        
        public int getIndex() {
            return index;
        }
        public String getName() {
            return name;
        }
        public String getId() {
            return id;
        }
        
        private String stripOutParentFromComplexItem(String id) {
            // Keeps the text after the first " > ": "parent > child" gives "child", "a > b > c"
            // gives "b > c", and "parent > " gives "".
            int index = id.indexOf(" > "); //$NON-NLS-1$
            if (index > -1) {
                if (index+3 < id.length())
                    return id.substring(index+3);
                else return ""; //$NON-NLS-1$
            }
            return id;
        }
    }
    
    class Row {
        
        private String[] columnValues;
        
        public Row(int numColumns) {
            // All values start as null until they are set.
            columnValues = new String[numColumns];
        }
        
        public void setColumnValue(int columnIndex, String value) {
            // The exception message is "index,length", e.g. "5,3".
            if ((columnIndex < 0) || (columnIndex >= columnValues.length)) {
                throw new IndexOutOfBoundsException(columnIndex + "," + columnValues.length); //$NON-NLS-1$
            }
            columnValues[columnIndex] = value;
        }
        
        public String getColumnValue(int columnIndex) {
            if ((columnIndex < 0) || (columnIndex >= columnValues.length)) {
                throw new IndexOutOfBoundsException(columnIndex + "," + columnValues.length); //$NON-NLS-1$
            }
            return columnValues[columnIndex];
        }
    }
}
