/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common;

public interface IFlowTable {
	/** The current deliver target, or null when the workspace flows nowhere. */
	IFlowEntry getCurrentDeliverFlow();
}
