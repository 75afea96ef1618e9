/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQueryChangeListener;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;

/** A query working copy. Its listeners are the statement's. */
public class MetadataQuery implements IMetadataQuery {
	private String name;
	private final String repositoryURI;
	private final String projectAreaUUID;
	private final Statement statement;

	public MetadataQuery(String name, String repositoryURI, String projectAreaUUID, Statement statement) {
		this.name = name;
		this.repositoryURI = repositoryURI;
		this.projectAreaUUID = projectAreaUUID;
		this.statement = statement;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name == null ? this.name == null : name.equals(this.name))
			return;
		this.name = name;
		statement.fireChange(MetadataQueryChangeEvent.nameChanged(statement, name));
	}

	public Statement getStatement() {
		return statement;
	}

	public void addListener(IMetadataQueryChangeListener listener) {
		statement.addListener(listener);
	}

	public String getRepositoryURI() {
		return repositoryURI;
	}

	public String getProjectAreaUUID() {
		return projectAreaUUID;
	}

	public String toString() {
		return name;
	}
}
