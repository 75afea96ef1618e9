/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/** An item of a component, by type and ids; equal for the same item of the same component. */
public class NamedSiloedItem {
	final IItemType itemType;
	final UUID itemId;
	final UUID componentId;

	public NamedSiloedItem(IItemType itemType, UUID itemId, UUID componentId) {
		this.itemType = itemType;
		this.itemId = itemId;
		this.componentId = componentId;
	}

	public boolean equals(Object other) {
		return other instanceof NamedSiloedItem && ((NamedSiloedItem) other).itemId.equals(itemId)
				&& ((NamedSiloedItem) other).componentId.equals(componentId);
	}

	public int hashCode() {
		return itemId.hashCode();
	}
}
