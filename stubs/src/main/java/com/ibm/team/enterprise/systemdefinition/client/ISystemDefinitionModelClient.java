/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.systemdefinition.client;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISystemDefinitionModelClient {
	/**
	 * The definition with the UUID, of the item type (ILanguageDefinition.ITEM_TYPE matches every
	 * language definition); stateId null means its current state.
	 */
	ISystemDefinition findSystemDefinitionComplete(String uuid, UUID stateId, IItemType itemType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The definitions of the item type, of the project area, or of every project area when it is null. */
	List<ISystemDefinition> getSystemDefinitions(IItemType itemType, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
