/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Rules for query names. */
public class Util {
	/** The longest name the query editor lets the user type. */
	public static final int MAX_NAME_LENGTH = 100;

	private static final String ID = "com.ibm.team.enterprise.metadata.query"; //$NON-NLS-1$

	/**
	 * OK for a usable query name; otherwise an ERROR whose message says what is wrong: an empty
	 * name, blanks at the start or end, more than 100 characters, or a control character (such as a
	 * line break).
	 */
	public static IStatus verifyQueryName(String name) {
		if (name == null || name.trim().length() == 0)
			return error("The query name must not be empty."); //$NON-NLS-1$
		if (!name.equals(name.trim()))
			return error("The query name must not start or end with a blank."); //$NON-NLS-1$
		if (name.length() > MAX_NAME_LENGTH)
			return error("The query name must not be longer than " + MAX_NAME_LENGTH + " characters."); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < name.length(); i++)
			if (Character.isISOControl(name.charAt(i)))
				return error("The query name must not contain line breaks, tabs or other control characters."); //$NON-NLS-1$
		return Status.OK_STATUS;
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, ID, message);
	}
}
