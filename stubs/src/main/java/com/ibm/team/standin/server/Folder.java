/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IFolder;

import java.util.Map;
import java.util.TreeMap;

public class Folder extends Versionable implements IFolder {
	final Map<String, Versionable> children = new TreeMap<String, Versionable>();

	public Folder(UUID itemId, String name, Folder parent, Component component) {
		super(itemId, ITEM_TYPE, name, parent, component);
	}

	public Map<String, Versionable> getChildren() {
		return children;
	}
}
