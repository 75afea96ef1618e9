/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.systemdefinition.common;

/** The former form of a language definition, known by its UUID. */
@Deprecated
public interface ILanguageDefinition {
	String getUuid();
}
