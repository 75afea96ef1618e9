/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.load;

import com.ibm.team.scm.common.IWorkspace;

public class LoadAction {
	/**
	 * Asks for the view of pending changes of the workspace loaded from. The stand-in client has no
	 * such view, so there is nothing to show.
	 */
	public static void requestShowPendingView(IWorkspace workspace) {
	}
}
