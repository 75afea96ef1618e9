/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.scanner;

import java.util.Map;

/** A scanner that extracts metadata from source files. */
public interface IFileMetadataScanner {
	/** The namespace of the values the scanner reports. */
	String getNamespace();

	/** The general values the scanner reports for every file it scans, by name. */
	Map<String, IMetadataValueType> getGeneralMetadataTypes();
}
