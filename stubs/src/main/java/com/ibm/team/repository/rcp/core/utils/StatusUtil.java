/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.core.utils;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Builds status objects on behalf of a source object (the status names the bundle of the
 * source's class) and logs them to that bundle's log.
 */
public class StatusUtil {

	/** Logs the exception (a CoreException with its own status) under the source's bundle. */
	public static void log(Object source, Throwable exception) {
		IStatus status = exception instanceof CoreException ? ((CoreException) exception).getStatus() : newStatus(source, exception);
		ILog.of(source.getClass()).log(status);
	}

	/** An error status carrying the exception and its message. */
	public static IStatus newStatus(Object source, Throwable exception) {
		String message = exception.getLocalizedMessage() != null ? exception.getLocalizedMessage() : exception.toString();
		return new Status(IStatus.ERROR, getPluginId(source), message, exception);
	}

	/** An error status with the message. */
	public static IStatus newStatus(Object source, String message) {
		return new Status(IStatus.ERROR, getPluginId(source), message);
	}

	/** A status with the message over the children; as severe as its most severe child. */
	public static IStatus newStatus(Object source, String message, List<IStatus> children) {
		MultiStatus status = new MultiStatus(getPluginId(source), 0, message, null);
		for (IStatus child : children) {
			status.add(child);
		}
		return status;
	}

	public static IStatus newStatus(String pluginId, int severity, String message, Throwable exception) {
		return new Status(severity, pluginId, message, exception);
	}

	private static String getPluginId(Object source) {
		Bundle bundle = FrameworkUtil.getBundle(source.getClass());
		return bundle != null ? bundle.getSymbolicName() : source.getClass().getPackage().getName();
	}
}
