/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.process.internal.common;

/**
 * Message formatting.
 */
public class NLS {

	/** The message with {0} and {1} replaced by the bindings. */
	public static String bind(String message, Object binding1, Object binding2) {
		return org.eclipse.osgi.util.NLS.bind(message, binding1, binding2);
	}
}
