/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/** An item kept by the stand-in server: its id, state id and type. */
public abstract class Item implements IAuditable {
	private final UUID itemId;
	private UUID stateId = UUID.generate();
	private final IItemType itemType;

	protected Item(UUID itemId, IItemType itemType) {
		this.itemId = itemId;
		this.itemType = itemType;
	}

	public UUID getItemId() {
		return itemId;
	}

	public UUID getStateId() {
		return stateId;
	}

	/** A change to the item gives it a new state. */
	protected void changed() {
		stateId = UUID.generate();
	}

	public Object getOrigin() {
		return Server.getDefault().getRepository();
	}

	public IItemType getItemType() {
		return itemType;
	}

	public boolean sameItemId(IItemHandle other) {
		return other != null && itemId.equals(other.getItemId());
	}

	public boolean equals(Object other) {
		return ItemType.same(itemType, itemId, other);
	}

	public int hashCode() {
		return itemId.hashCode();
	}
}
