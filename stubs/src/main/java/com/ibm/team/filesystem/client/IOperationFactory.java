/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.operations.OperationFactory;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;

public interface IOperationFactory {
	IOperationFactory instance = new OperationFactory();

	/** A load that asks the handler how to go on when it meets collisions, overlaps or several sandboxes. */
	ILoadOperation getLoadOperation(LoadDilemmaHandler handler);

	/**
	 * An unshare of shares; the resolver gives the repository of each share. The dilemma handler is
	 * unused: the stand-in's unshare meets no dilemma.
	 */
	IUnshareOperation getUnshareOperation(Object dilemmaHandler, IRepositoryResolver resolver);
}
