/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.dependencyset.client;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/** Physical dependency resolution of source files through the search path of a build. */
public interface IDependencySetClient {
	/** The server setting: when true, dependencies are matched by logical name only. */
	boolean isIgnoreFileTypeForDependencySearch(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The files a build of the file would read: its dependencies resolved, transitively, through
	 * the search paths of the language definition's translators, in which ${name} stands for the
	 * build property of that name. The answer is XML, one {@code <file><uuid>..</uuid></file>}
	 * element for each resolved file.
	 */
	String buildDependencySet2(String fileItemId, String languageDefinitionUuid, String componentName, String streamId,
			Map<String, Object> buildProperties, IProgressMonitor monitor) throws TeamRepositoryException;
}
