package com.ibm.team.enterprise.metadata.query.internal.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that supports tests. When a job is to be run by a test, launch it synchronously by setting the static boolean to
 * true and setting a progress monitor.
 *
 */
public abstract class QueryJob extends Job {

    /**
     * Run the job synchronously by calling the run method, otherwise schedule for asynchronous run.
     */
    public static boolean RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING = false;
    private IProgressMonitor fProgressMonitor = null;
    /**
     * Holds the array the caller passed, by reference; null until setMessages is called.
     */
    private String[] fMessages;

    public QueryJob(String name) {
        super(name);
    }
    
    /**
     * Schedules the job.  Runs the job synchronously if the static <code>RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING</code> is set to true.
     * @return status of the run or OK status for a schedule
     */
    public IStatus scheduleJob() {
        // With the flag set, run() executes on the calling thread and its real status is returned;
        // otherwise the job is only queued, so OK means scheduled, not succeeded.
        if (RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING) {
            // Without a test monitor, a NullProgressMonitor is used so run() never receives null.
            IProgressMonitor monitor = fProgressMonitor == null ? new NullProgressMonitor() : fProgressMonitor;
            return run(monitor);
        } else {
            schedule();
            return Status.OK_STATUS;
        }
    }

    /**
     * Sets the progress monitor to use for the synchronous run for the test.  If not set, a null monitor is used.
     * @param monitor progress monitor to use
     * @see IProgressMonitor
     */
    public void setTestProgressMonitor(IProgressMonitor monitor) {
        fProgressMonitor = monitor;
    }
    
    public void setMessages(String[] msgs){
        fMessages = msgs;
    }
    
    public String[] getMessages(){
        return fMessages;
    }
}
