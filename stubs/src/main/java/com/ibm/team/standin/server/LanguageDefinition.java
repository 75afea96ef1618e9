/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

/** A language definition; its item type tells its platform. */
public class LanguageDefinition extends Item implements ILanguageDefinition {
	/** One translator (a step of the build) and the search path it reads dependencies from. */
	public static class Translator {
		public final String name;
		/** Folders from the component roots, separated by ';', in which ${name} is a build property; or null. */
		public final String searchPath;

		public Translator(String name, String searchPath) {
			this.name = name;
			this.searchPath = searchPath;
		}

		public String toString() {
			return name;
		}
	}

	private final String name;
	private final ProjectArea projectArea;
	private final List<Translator> translators = new ArrayList<Translator>();

	public LanguageDefinition(UUID itemId, IItemType itemType, String name, ProjectArea projectArea) {
		super(itemId, itemType);
		this.name = name;
		this.projectArea = projectArea;
	}

	public String getName() {
		return name;
	}

	/** The project area it belongs to, or null when every project area may use it. */
	public ProjectArea getProjectArea() {
		return projectArea;
	}

	public List<Translator> getTranslators() {
		return translators;
	}

	public String toString() {
		return name;
	}
}
