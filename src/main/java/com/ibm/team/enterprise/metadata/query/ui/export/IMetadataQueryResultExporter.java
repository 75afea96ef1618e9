package com.ibm.team.enterprise.metadata.query.ui.export;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is the public interface of entities that can receive exported query
 * result data and serialize that data in various ways.
 */
public interface IMetadataQueryResultExporter {
    
    /**
     * @return the user-readable label for the file format that results from
     * exporting the data. This will be used in UI elements (such as combo
     * boxes) that will be used to choose an exporter.
     */
    public String getLabel();
    
    /**
     * Sets the user-readable label for the file format that results from
     * exporting the data. This will be used in UI elements (such as combo
     * boxes) that will be used to choose an exporter. Note that the ID of the
     * exporter is the label used in the chosen UI element, therefore this
     * label should also uniquely identify this exporter/file format.   
     * 
     * @param label
     */
    public void setLabel(String label);

    /**
     * @return the file extension (e.g., "*.txt") the resulting exported file
     * should be given. 
     */
    public String getFileExtension();

    /**
     * Sets the file extension (e.g., "*.txt") the resulting exported file
     * should be given.
     * 
     * @param fileExtension
     */
    public void setFileExtension(String fileExtension); 

    /**
     * @return the ID of this exporter.
     */
    public String getId();

    /**
     * Sets the ID of this exporter.
     * 
     * @param id
     */
    public void setId(String id);
    
    /**
     * Serializes the given table data to the given output stream in whatever
     * way this exporter is supposed to do so.
     * 
     * @param tableData
     * @param output
     * @throws IOException
     */
    public void serializeToStream(TableData tableData, OutputStream output) throws IOException;

}
