/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.FileSystemStatusException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FileSystemStatusUtil {
	public static final String PLUGIN_ID = "com.ibm.team.filesystem.client"; //$NON-NLS-1$

	/** The status a failure carries, or an error status for it. */
	public static IStatus getStatusFor(Throwable t) {
		if (t instanceof FileSystemStatusException)
			return ((FileSystemStatusException) t).getStatus();
		if (t instanceof CoreException)
			return ((CoreException) t).getStatus();
		String message = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getClass().getName();
		return new Status(IStatus.ERROR, PLUGIN_ID, message, t);
	}

	public static IStatus getStatusFor(int severity, String message) {
		return new Status(severity, PLUGIN_ID, message);
	}
}
