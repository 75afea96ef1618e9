/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.UUID;

public class Contributor extends Item implements IContributor {
	private final String userId;
	private final String name;

	public Contributor(UUID itemId, String userId, String name) {
		super(itemId, ITEM_TYPE);
		this.userId = userId;
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}
