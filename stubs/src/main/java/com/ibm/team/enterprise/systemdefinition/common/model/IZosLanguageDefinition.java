/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/** A language definition of the mainframe platform. */
public interface IZosLanguageDefinition extends ILanguageDefinition {
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("MainframeLanguageDefinition", ISystemDefinitionHandle.class); //$NON-NLS-1$
}
