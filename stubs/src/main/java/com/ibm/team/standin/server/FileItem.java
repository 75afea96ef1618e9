/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.UUID;

public class FileItem extends Versionable implements IFileItem {
	private final byte[] content;

	public FileItem(UUID itemId, String name, Folder parent, Component component, byte[] content) {
		super(itemId, ITEM_TYPE, name, parent, component);
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}
}
