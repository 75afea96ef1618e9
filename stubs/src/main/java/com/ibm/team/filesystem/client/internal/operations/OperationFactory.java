/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal.operations;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;

public class OperationFactory implements IOperationFactory {
	public ILoadOperation getLoadOperation(LoadDilemmaHandler handler) {
		return new LoadOperation(handler);
	}

	public IUnshareOperation getUnshareOperation(Object dilemmaHandler, IRepositoryResolver resolver) {
		return new UnshareOperation(resolver);
	}
}
