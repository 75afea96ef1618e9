/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;

public class Component extends Item implements IComponent {
	private final String name;
	private final IAuditableHandle owner;
	/** The root folder of the component's one configuration, shared by the streams that hold it. */
	final Folder root;

	public Component(UUID itemId, String name, IAuditableHandle owner) {
		super(itemId, ITEM_TYPE);
		this.name = name;
		this.owner = owner;
		this.root = new Folder(UUID.valueOf(itemId.getUuidValue() + "/"), "", null, this); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getName() {
		return name;
	}

	public IAuditableHandle getOwner() {
		return owner;
	}

	public Folder getRoot() {
		return root;
	}
}
