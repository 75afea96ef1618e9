/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.foundation.rcp.ui.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * A UI job whose work (runProtectedInUI) runs in the UI thread; an exception thrown by the work
 * becomes the job's error status instead of escaping.
 */
public abstract class FoundationUIJob extends UIJob {

	public FoundationUIJob(String name) {
		super(name);
	}

	public abstract IStatus runProtectedInUI(IProgressMonitor monitor);

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		try {
			return runProtectedInUI(monitor);
		} catch (RuntimeException e) {
			return new Status(IStatus.ERROR, FoundationUIJob.class, e.getMessage() != null ? e.getMessage() : e.toString(), e);
		}
	}
}
