/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A job in two steps: runInBackground in a worker thread, then, unless that step failed or the
 * job was cancelled, runInUI in the UI thread (the job waits for it). The job's result is the
 * status of the last step run.
 */
public class UIUpdaterJob extends Job {

	public UIUpdaterJob(String name) {
		super(name);
	}

	public IStatus runInBackground(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus runInUI(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		IStatus status = runInBackground(monitor);
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL) {
			return status;
		}
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
		if (display.isDisposed()) {
			return Status.CANCEL_STATUS;
		}
		final IStatus[] uiStatus = { Status.OK_STATUS };
		display.syncExec(() -> uiStatus[0] = runInUI(monitor));
		return uiStatus[0];
	}
}
