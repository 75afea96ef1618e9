/*
 * Tab-separated variant of the CSV exporter, joining headers and quoted cells with a tab.
 */
package com.ibm.team.enterprise.metadata.query.ui.export;

public class MetadataQueryResultCsvTabExporter extends AbstractMetadataQueryResultCsvExporter implements IMetadataQueryResultExporter {

    @Override
    final public String getSeparator() {
        return "\t"; //$NON-NLS-1$
    }

}
