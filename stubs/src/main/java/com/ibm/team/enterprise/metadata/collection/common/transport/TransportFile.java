/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.collection.common.transport;

import java.util.ArrayList;
import java.util.List;

/** The scanned data of one file as the server hands it over (see TransportUtil for its XML). */
public class TransportFile {
	/** One dependency the file declares: what it includes and how. */
	public static class Dependency {
		private final String logicalName;
		private final String fileType;
		private final String referenceType;

		public Dependency(String logicalName, String fileType, String referenceType) {
			this.logicalName = logicalName;
			this.fileType = fileType;
			this.referenceType = referenceType;
		}

		public String getLogicalName() {
			return logicalName;
		}

		public String getFileType() {
			return fileType;
		}

		public String getReferenceType() {
			return referenceType;
		}
	}

	private final String fileItemId;
	private final String componentId;
	private final String name;
	private final String path;
	private final String logicalName;
	private final String fileType;
	private final String languageDefinition;
	private final List<Dependency> dependencies = new ArrayList<Dependency>();

	public TransportFile(String fileItemId, String componentId, String name, String path, String logicalName, String fileType,
			String languageDefinition) {
		this.fileItemId = fileItemId;
		this.componentId = componentId;
		this.name = name;
		this.path = path;
		this.logicalName = logicalName;
		this.fileType = fileType;
		this.languageDefinition = languageDefinition;
	}

	public String getFileItemId() {
		return fileItemId;
	}

	public String getComponentId() {
		return componentId;
	}

	/** The file name, such as ACCTMAIN.cbl. */
	public String getName() {
		return name;
	}

	/** The path from the component root. */
	public String getPath() {
		return path;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public String getFileType() {
		return fileType;
	}

	/** The name of the file's language definition, or null. */
	public String getLanguageDefinition() {
		return languageDefinition;
	}

	public List<Dependency> getDependencies() {
		return dependencies;
	}
}
