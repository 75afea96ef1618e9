/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

/** A stream or a repository workspace. */
/** Adapts to itself, as contributions on streams in the Team Artifacts view get it. */
public interface IWorkspace extends IAuditable, IWorkspaceHandle, IAdaptable {
	IItemType ITEM_TYPE = new com.ibm.team.standin.server.ItemType("Workspace", IWorkspaceHandle.class); //$NON-NLS-1$
	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String getName();

	String getDescription();

	boolean isStream();

	/** The project area, team area or contributor that owns it. */
	IAuditableHandle getOwner();

	Map<String, String> getProperties();
}
