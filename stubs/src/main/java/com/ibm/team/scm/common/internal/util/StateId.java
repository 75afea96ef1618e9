/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.scm.common.internal.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/** A version of an item: its type, item id and state id. */
public class StateId {
	private final IItemType itemType;
	private final UUID itemId;
	private final UUID stateId;

	public StateId(IItemHandle item) {
		this.itemType = item.getItemType();
		this.itemId = item.getItemId();
		this.stateId = item.getStateId();
	}

	public IItemType getItemType() {
		return itemType;
	}

	public UUID getItemId() {
		return itemId;
	}

	public UUID getStateId() {
		return stateId;
	}
}
