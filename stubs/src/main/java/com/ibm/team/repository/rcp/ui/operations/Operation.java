/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.operations;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A piece of work that an operation runner runs; problems that do not stop it go to the status
 * collector.
 */
public abstract class Operation {

	public abstract void run(IProgressMonitor monitor, StatusCollector statusCollector) throws OperationFailedException;
}
