/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

/** Told of every change to a query working copy, on the thread that made the change. */
public interface IMetadataQueryChangeListener {
	void queryChanged(MetadataQueryChangeEvent event);
}
