package com.ibm.team.enterprise.metadata.query.ui.export;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is the interface used to declare a class that can supply the data that
 * will serve as the input to the query result exporters.
 */
public interface IQueryResultExportSupplier {
    
    /**
     * @param monitor a progress monitor to be used when performing this
     * operation.
     * @return the data to be exported.
     */
    public TableData gatherExportData(IProgressMonitor monitor);
}
