/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.build.ui.metadata.api;

/** The properties a loaded file has in the repository, such as team.enterprise.language.definition. */
public interface IMetadata {
	/** The value, or null. */
	String getProperty(String name);
}
