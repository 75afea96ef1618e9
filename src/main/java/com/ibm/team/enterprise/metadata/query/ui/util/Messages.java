package com.ibm.team.enterprise.metadata.query.ui.util;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String field is filled by NLS.initializeMessages from the key of the same
 * name in the bundle.
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.util.messages"; //$NON-NLS-1$

	/** {0} is the sandbox root. */
	public static String SandboxBaseLabelProvider_ECLIPSE_WORKSPACE_DECORATION;

	/** {0} is the text typed. */
	public static String NumberValidator_NOT_A_NUMBER;

	/** {0} is the text typed, {1} the lowest and {2} the highest number allowed. */
	public static String NumberValidator_OUT_OF_RANGE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
