/*
 * Localized labels for the navigator nodes.
 */
package com.ibm.team.enterprise.metadata.query.ui.navigator;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.navigator.messages"; //$NON-NLS-1$

    public static String SharedQueriesNode_label;

    public static String SOURCE_CODE_DATA_NODE_LABEL;

    static {
        // NLS fills each public static String field from the bundle key of the same name, so field
        // names must match the keys.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
