/*
 * Holds localized strings that NLS fills in from the messages bundle when the class loads;
 * Activator binds a runnable's name into them.
 */
package com.ibm.team.enterprise.metadata.query.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.messages"; //$NON-NLS-1$

    public static String Activator_EXCEPTION_EXECUTING;
    public static String Activator_INTERRUPTED_EXECUTING;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
