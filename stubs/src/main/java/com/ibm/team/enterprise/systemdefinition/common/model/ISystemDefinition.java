/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IAuditable;

/** A definition of how the builds of a project area work, such as a language definition. */
public interface ISystemDefinition extends IAuditable, ISystemDefinitionHandle {
	String getName();
}
