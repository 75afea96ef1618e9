/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

public class ProjectArea extends Item implements IProjectArea {
	private final String name;
	final List<ITeamAreaHandle> teamAreas = new ArrayList<ITeamAreaHandle>();

	public ProjectArea(UUID itemId, String name) {
		super(itemId, ITEM_TYPE);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public IProjectAreaHandle getProjectArea() {
		return this;
	}

	public List<ITeamAreaHandle> getTeamAreas() {
		return teamAreas;
	}
}
