/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.client;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;

public interface IWorkspaceConnection extends IConnection {
	String getDescription();

	IAuditableHandle getOwner();

	boolean isStream();

	IWorkspaceHandle getContextHandle();

	IFlowTable getFlowTable();
}
