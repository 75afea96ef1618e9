/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common.dto;

import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface IVersionablePermissionsReport {
	/** True when the report lists the items the user may not read. */
	boolean isReportOfInaccessible();

	List<UUID> getItemsIds();
}
