/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

/**
 * A saved or new source code data query of a project area: its name and statement. A query got
 * from the query client is a working copy; its changes reach the server only when it is saved.
 */
public interface IMetadataQuery {
	String getName();

	/** Renames the working copy; listeners get a NAME_CHANGED event. */
	void setName(String name);

	Statement getStatement();

	void addListener(IMetadataQueryChangeListener listener);

	String getRepositoryURI();

	/** The UUID of the project area the query belongs to. */
	String getProjectAreaUUID();
}
