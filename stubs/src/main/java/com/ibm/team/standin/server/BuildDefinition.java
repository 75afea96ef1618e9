/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinition extends Item implements IBuildDefinition {
	public static class BuildProperty implements IBuildProperty {
		private final String name;
		private final String value;

		public BuildProperty(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	private final String id;
	private final IProcessAreaHandle processArea;
	private final String platform;
	private final List<IBuildProperty> properties = new ArrayList<IBuildProperty>();

	public BuildDefinition(UUID itemId, String id, IProcessAreaHandle processArea, String platform) {
		super(itemId, ITEM_TYPE);
		this.id = id;
		this.processArea = processArea;
		this.platform = platform;
	}

	public String getId() {
		return id;
	}

	/** The project or team area it belongs to. */
	public IProcessAreaHandle getProcessArea() {
		return processArea;
	}

	/** "mainframe" or "midrange". */
	public String getPlatform() {
		return platform;
	}

	public List<IBuildProperty> getProperties() {
		return properties;
	}

	public String toString() {
		return id;
	}
}
