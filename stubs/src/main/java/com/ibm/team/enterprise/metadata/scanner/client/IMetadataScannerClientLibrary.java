/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.scanner.client;

import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.repository.common.TeamRepositoryException;

/** The repository's service for the metadata scanners. */
public interface IMetadataScannerClientLibrary {
	IFileMetadataScanner[] getAllMetadataScanners() throws TeamRepositoryException;
}
