/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditable;

public interface IProcessArea extends IAuditable, IProcessAreaHandle {
	String getName();

	IProjectAreaHandle getProjectArea();
}
