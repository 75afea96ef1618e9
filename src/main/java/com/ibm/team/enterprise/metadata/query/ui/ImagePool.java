/*
 * Supplies the query UI's icons as shared image descriptors, plus path constants for some of them.
 * Each descriptor is looked up or registered through Activator.getImageDescriptor in the plug-in's
 * image registry. A path constant repeats the path of the descriptor beside it, so callers can
 * also fetch a cached Image with Activator.getImage.
 */
package com.ibm.team.enterprise.metadata.query.ui;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ImagePool {

	/**
	 * These fields are set when the interface is first used, and getImageDescriptor reads
	 * Activator.getDefault(). The plug-in must therefore be started before then.
	 */
	public static final ImageDescriptor CLEAR_SECTION_ICON = Activator.getImageDescriptor("icons/elcl16/rem_all_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor REMOVE_CONDITION_ICON = Activator.getImageDescriptor("icons/elcl16/rem_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ADD_CONDITION_ICON = Activator.getImageDescriptor("icons/elcl16/add_cond.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUERY_RESULT = Activator.getImageDescriptor("icons/view16/search_result.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUERY_OBJECT = Activator.getImageDescriptor("icons/obj16/source_code_data_query_obj.gif"); //$NON-NLS-1$
	public static final String QUERY_OBJECT_PATH = "icons/obj16/source_code_data_query_obj.gif"; //$NON-NLS-1$
	public static final ImageDescriptor SHARED_QUERIES = Activator.getImageDescriptor("icons/obj16/shared_queries.gif"); //$NON-NLS-1$
	public static final String SHARED_QUERIES_PATH = "icons/obj16/shared_queries.gif"; //$NON-NLS-1$
	public static final ImageDescriptor SOURCE_CODE_DATA_NODE = Activator.getImageDescriptor("icons/obj16/source_code_data_obj.gif");//$NON-NLS-1$
	public static final String SOURCE_CODE_DATA_NODE_PATH = "icons/obj16/source_code_data_obj.gif";//$NON-NLS-1$

}
