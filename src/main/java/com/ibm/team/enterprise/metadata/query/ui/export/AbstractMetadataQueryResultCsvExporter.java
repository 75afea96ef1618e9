package com.ibm.team.enterprise.metadata.query.ui.export;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

/**
 * Writes UTF-8 output. Headers are unquoted, each cell is wrapped in double quotes (a quote in it
 * doubled), lines end with "\n", and no newline follows the last row.
 */
public abstract class AbstractMetadataQueryResultCsvExporter extends AbstractMetadataQueryResultExporter implements IMetadataQueryResultExporter {
    private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

    abstract public String getSeparator();
    
    @Override
    public void serializeToStream(TableData tableData, OutputStream output) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, DEFAULT_ENCODING));
        
        // headers first:
        for (Iterator<TableData.ColumnHeader> columnIterator = tableData.getColumnHeaders().iterator(); columnIterator.hasNext(); ) {
            writer.append(columnIterator.next().getName());
            if (columnIterator.hasNext()) {
                writer.append(getSeparator());
            }
        }
        
        // The header line break is written only when there are columns, so an empty header list
        // produces no blank first line.
        if (tableData.getColumnHeaders().size() > 0) {
            writer.append("\n"); //$NON-NLS-1$
        }
        
        // now data
        for (Iterator<TableData.Row> rowIterator = tableData.getRows().iterator(); rowIterator.hasNext(); ) {
            TableData.Row nextRow = rowIterator.next();
            for (int col=0; col<tableData.getColumnHeaders().size(); col++) {
                // A cell with no value is null, which Writer.append writes as the text "null"
                // inside the quotes.
                String value = nextRow.getColumnValue(col);
                writer.append("\"") //$NON-NLS-1$
                      .append(value != null ? value.replace("\"", "\"\"") : value) //$NON-NLS-1$ //$NON-NLS-2$
                      .append("\""); //$NON-NLS-1$
                if (col < tableData.getColumnHeaders().size()-1) {
                    writer.append(getSeparator());
                }
            }
            if (rowIterator.hasNext()) {
                writer.append("\n"); //$NON-NLS-1$
            }
        }
        
        // The stream is flushed but not closed; the caller owns it and closes it.
        writer.flush();
    }

}
