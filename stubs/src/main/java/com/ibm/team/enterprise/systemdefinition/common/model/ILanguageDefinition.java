/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

import java.util.List;

/** How the files of one language are built: the translators that run on them, in order. */
public interface ILanguageDefinition extends ISystemDefinition {
	/** Any language definition, whatever its platform. */
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("LanguageDefinition", ISystemDefinitionHandle.class); //$NON-NLS-1$

	List<?> getTranslators();
}
