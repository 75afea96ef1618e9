/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.scanner;

import java.util.List;

/** The type of a value a scanner reports. */
public interface IMetadataValueType {
	/** STRING, NUMBER, BOOLEAN or LIST. */
	String getName();

	/** The values of a LIST type; empty for the others. */
	List<String> getValues();
}
