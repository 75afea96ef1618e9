/*
 * Declares accessors for a language definition UUID string, together with a team repository and a
 * project area handle.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

public interface ILanguageDefinitionContext {

	String getLanguageDefinitionUUID();

	ITeamRepository getTeamRepository();
	
	IProjectAreaHandle getProjectArea();
}
