/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common.dto;

import java.util.List;

/** The path of a versionable: the name-item pairs from the component root down to it. */
public interface IAncestorReport {
	List<INameItemPair> getNameItemPairs();
}
