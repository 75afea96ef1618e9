package com.ibm.team.enterprise.metadata.query.ui.export;

import com.ibm.team.enterprise.metadata.query.ui.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class maintains the set of registered concrete exporters that know how
 * to serialize aggregated query result data.
 */
public class MetadataQueryResultExporterFactory {
    
    /**
     * Created on the first getInstance call and reused afterwards. Exporter instances, including
     * their id and label, are therefore shared across every export.
     */
    private static MetadataQueryResultExporterFactory _instance;
    
    // map of id to instance
    private Map<String, IMetadataQueryResultExporter> exporterMap = new HashMap<String, IMetadataQueryResultExporter>();
    
    private MetadataQueryResultExporterFactory() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.enterprise.metadata.query.result.exporter"); //$NON-NLS-1$
        IConfigurationElement[] members = extensionPoint.getConfigurationElements();
        for (int m=0; m<members.length; m++) {
            IConfigurationElement member = members[m];
            try {
                IMetadataQueryResultExporter exporter = createExporter(member);
                // Keyed by id, so a later contribution with the same id replaces an earlier one.
                // Any failure creating one contribution is logged and skipped, and the others
                // still load.
                exporterMap.put(exporter.getId(), exporter);
            }
            catch (Exception e) {
                // log and skip exporters that cannot be created
                Activator.getDefault().logError(e.getLocalizedMessage(), e);
            }
        }
    }
        
    /**
     * @param id the unique ID of the desired exporter.
     * @return an instance of the desired exporter, or null if the given ID
     * doesn't seem to match any exporter.
     */
    public IMetadataQueryResultExporter getExporter(String id) {
        return exporterMap.get(id);
    }
    
    /**
     * @return a list of all exporters in this factory, in no particular
     * ordering.
     */
    public List<IMetadataQueryResultExporter> getAllExporters() {
        // A fresh list is built on each call, so callers can sort it (as the dialog does) without
        // touching the map.
        List<IMetadataQueryResultExporter> exporters = new ArrayList<IMetadataQueryResultExporter>(exporterMap.size());
        exporters.addAll(exporterMap.values());
        return exporters;
    }
    
    /**
     * @return an instance of the singleton factory.
     */
    public static MetadataQueryResultExporterFactory getInstance() {
        if (_instance == null) {
            _instance = new MetadataQueryResultExporterFactory();
        }
        return _instance;
    }
    
    private IMetadataQueryResultExporter createExporter(IConfigurationElement element)
            throws ClassNotFoundException {
        try {
            Object obj = element.createExecutableExtension("class"); //$NON-NLS-1$
            if (!(obj instanceof IMetadataQueryResultExporter)) {
                // A class that is not an exporter is reported the same way as an instantiation
                // failure, so the constructor logs it and skips it.
                throw new ClassNotFoundException(IMetadataQueryResultExporter.class.getName());
            }
            IMetadataQueryResultExporter exporter = (IMetadataQueryResultExporter)obj;
            
            // fail if the unique ID is not given
            String id = element.getAttribute("id"); //$NON-NLS-1$
            // A blank id is rejected. The exception is caught by the constructor, which then skips
            // this contribution.
            if ((id == null) || id.trim().equals("")) //$NON-NLS-1$
                throw new NullPointerException("id is NULL"); //$NON-NLS-1$
            exporter.setId(id);
            
            // default label/name to the ID if not given
            String label = element.getAttribute("label"); //$NON-NLS-1$
            if ((label == null) || label.trim().equals("")) //$NON-NLS-1$
                label = id;
            exporter.setLabel(label);
            
            // default file extension to "*.*" if not given
            String fileExtension = element.getAttribute("fileExtension"); //$NON-NLS-1$
            if ((fileExtension == null) || fileExtension.trim().equals("")) //$NON-NLS-1$
                fileExtension = "*.*"; //$NON-NLS-1$
            // Normalizes to a filter pattern: "csv" becomes "*.csv", ".csv" becomes "*.csv",
            // "*.csv" is unchanged, and a missing value becomes "*.*".
            if (!fileExtension.startsWith("*.")) { //$NON-NLS-1$
                if (fileExtension.startsWith(".")) { //$NON-NLS-1$
                    fileExtension = "*" + fileExtension; //$NON-NLS-1$
                }
                else {
                    fileExtension = "*." + fileExtension; //$NON-NLS-1$
                }
            }
            exporter.setFileExtension(fileExtension);
            
            return exporter;
        }
        catch (CoreException e) {
            throw new ClassNotFoundException(e.getLocalizedMessage(), e);
        }
    }


}
