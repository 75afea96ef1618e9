/*
 * Declares how a control's input is built for a project area, with progress reporting, and allows
 * a repository exception to be thrown.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInputProvider
{
	public Object createInput(IProjectAreaHandle projectAreaHandle, Object value, IProgressMonitor monitor)
			throws TeamRepositoryException;
}
