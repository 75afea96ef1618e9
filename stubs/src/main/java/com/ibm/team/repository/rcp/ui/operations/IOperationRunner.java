/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.operations;

/**
 * Runs operations handed to it.
 */
public interface IOperationRunner {

	void enqueue(String operationName, Operation toRun);

	void dequeue(Operation toCancel);
}
