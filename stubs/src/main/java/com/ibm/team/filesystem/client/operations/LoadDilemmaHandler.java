/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

import java.util.Collection;

/**
 * Answers the questions of a load. Each answer is CONTINUE (0) or CANCEL (1); by default the load
 * continues, leaving collided paths as they are.
 */
public class LoadDilemmaHandler {
	public static final int CONTINUE = 0;
	public static final int CANCEL = 1;

	public LoadDilemmaHandler() {
	}

	public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares,
			Collection<IShareOutOfSync> sharesOutOfSync) {
		return CONTINUE;
	}

	public int deletedContent(Collection<IShareable> contentDeleted) {
		return CONTINUE;
	}

	public int overlappingLoadRequests(Collection<ILoadOverlap> foldersOverlapping) {
		return CONTINUE;
	}

	public int multipleSandboxLoad(Collection<IMultipleSandboxLoad> locations) {
		return CONTINUE;
	}
}
