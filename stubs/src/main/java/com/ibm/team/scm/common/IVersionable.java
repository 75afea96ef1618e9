/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItem;

import java.util.Map;

public interface IVersionable extends IItem, IVersionableHandle {
	String getName();

	IFolderHandle getParent();

	Map<String, String> getUserProperties();
}
