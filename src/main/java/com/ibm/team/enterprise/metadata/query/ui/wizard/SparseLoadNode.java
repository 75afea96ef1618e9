/*
 * Holds one immutable tree entry: a display name, a versionable handle, its configuration, a
 * component-root flag, and the parent object, so the content provider can walk back up the tree.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;

public class SparseLoadNode {

	private final String name;
	private final IConfiguration config;
	private final IVersionableHandle handle;
	private final boolean isComponentRoot;
	/**
	 * Either another node or the workspace connection above a component root; returned as-is by
	 * getParent.
	 */
	private final Object parent;

	public SparseLoadNode(String name, IVersionableHandle handle, IConfiguration config, boolean isComponentRoot, Object parent) {
		this.config = config;
		this.name = name;
		this.handle = handle;
		this.isComponentRoot = isComponentRoot;
		this.parent = parent;
	}

	public Object getParent() {
		return parent;
	}
	
	public boolean isComponentRoot() {
		return isComponentRoot;
	}
	
	public boolean isFolder() {
		// Folder status comes only from the handle's item type, so the handle must not be null; it
		// is independent of isComponentRoot.
		if (handle.getItemType() == IFolder.ITEM_TYPE) 
			return true;
		else
			return false;
	}
	
	public String getName() {
		return name;
	}
	
	public IConfiguration getConfiguration() {
		return config;
	}
	
	public IVersionableHandle getHandle() {
		return this.handle;
	}
	
}
