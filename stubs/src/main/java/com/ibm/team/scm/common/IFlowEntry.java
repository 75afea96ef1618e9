/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemHandle;

/** A flow target of a workspace: the stream or workspace it delivers to. */
public interface IFlowEntry {
	IItemHandle getFlowNode();
}
