/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.UUID;

public class TeamArea extends Item implements ITeamArea {
	private final String name;
	private final ProjectArea projectArea;

	public TeamArea(UUID itemId, String name, ProjectArea projectArea) {
		super(itemId, ITEM_TYPE);
		this.name = name;
		this.projectArea = projectArea;
	}

	public String getName() {
		return name;
	}

	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}
}
