/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.operations;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Thrown by an operation that failed; the status says why.
 */
public class OperationFailedException extends CoreException {

	private static final long serialVersionUID = 1L;

	public OperationFailedException(IStatus status) {
		super(status);
	}
}
