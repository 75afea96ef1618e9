/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A stream or a repository workspace, holding components. */
public class Workspace extends Item implements IWorkspace {
	private final String name;
	private final String description;
	private final boolean stream;
	private final IAuditableHandle owner;
	private final Map<String, String> properties = new HashMap<String, String>();
	final List<Component> components = new ArrayList<Component>();
	Workspace flowTarget;

	public Workspace(UUID itemId, String name, String description, boolean stream, IAuditableHandle owner) {
		super(itemId, ITEM_TYPE);
		this.name = name;
		this.description = description;
		this.stream = stream;
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isStream() {
		return stream;
	}

	public IAuditableHandle getOwner() {
		return owner;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	/** The stream or workspace this one delivers to, or null. */
	public Workspace getFlowTarget() {
		return flowTarget;
	}

	public List<Component> getComponents() {
		return components;
	}

	/** The file or folder at the path from a component root, in the first component that has one; null when none has. */
	public Versionable resolve(String[] path) {
		for (Component component : components) {
			Versionable item = component.getRoot();
			for (String segment : path)
				item = item instanceof Folder ? ((Folder) item).getChildren().get(segment) : null;
			if (item != null)
				return item;
		}
		return null;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
