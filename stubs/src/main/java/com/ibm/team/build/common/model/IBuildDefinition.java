/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.build.common.model;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/** A build definition: its id and its properties, which a dependency build resolves its search path with. */
public interface IBuildDefinition extends IAuditable, IBuildDefinitionHandle {
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("BuildDefinition", IBuildDefinitionHandle.class); //$NON-NLS-1$

	/** The id the user gave the definition, such as banking.dev.dependency. */
	String getId();

	/** The IBuildProperty elements. */
	List<?> getProperties();
}
