/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.build.internal.ui.jobs;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A background job working against one repository. Its work (runProtected) may throw: the
 * exception becomes the job's error status. jobFinished is called with the final status in every
 * case, in the job's thread.
 */
public abstract class TeamBuildJob extends Job {

	/**
	 * @param user whether the job is shown to the user as a user job
	 * @param teamRepository the repository the work goes to
	 */
	public TeamBuildJob(String name, boolean user, ITeamRepository teamRepository) {
		super(name);
		setUser(user);
	}

	protected abstract IStatus runProtected(IProgressMonitor monitor) throws Exception;

	protected void jobFinished(IStatus status) {
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status;
		try {
			status = runProtected(monitor);
		} catch (OperationCanceledException e) {
			status = Status.CANCEL_STATUS;
		} catch (Exception e) {
			status = new Status(IStatus.ERROR, TeamBuildJob.class, getName(), e);
		}
		jobFinished(status);
		return status;
	}
}
