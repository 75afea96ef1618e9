/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;

import java.util.HashMap;
import java.util.Map;

/** A folder or file in a component. */
public abstract class Versionable extends Item implements IVersionable {
	private final String name;
	private final Folder parent;
	private final Component component;
	private final Map<String, String> userProperties = new HashMap<String, String>();
	private boolean readable = true;

	protected Versionable(UUID itemId, IItemType type, String name, Folder parent, Component component) {
		super(itemId, type);
		this.name = name;
		this.parent = parent;
		this.component = component;
		if (parent != null)
			parent.children.put(name, this);
	}

	public String getName() {
		return name;
	}

	public IFolderHandle getParent() {
		return parent;
	}

	public Component getComponent() {
		return component;
	}

	public Map<String, String> getUserProperties() {
		return userProperties;
	}

	/** False for a file the logged-in user may not read. */
	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	/** The path from the component root, such as BankingCore/cobol/ACCTMAIN.cbl. */
	public String getPath() {
		if (parent == null)
			return ""; //$NON-NLS-1$
		String parentPath = ((Versionable) parent).getPath();
		return parentPath.length() == 0 ? name : parentPath + "/" + name; //$NON-NLS-1$
	}
}
