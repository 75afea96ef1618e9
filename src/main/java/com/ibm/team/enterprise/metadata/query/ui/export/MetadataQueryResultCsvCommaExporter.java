/*
 * Comma-separated variant of the CSV exporter, joining headers and quoted cells with ",".
 */
package com.ibm.team.enterprise.metadata.query.ui.export;

public class MetadataQueryResultCsvCommaExporter extends AbstractMetadataQueryResultCsvExporter implements IMetadataQueryResultExporter {

    @Override
    final public String getSeparator() {
        return ","; //$NON-NLS-1$
    }

}
