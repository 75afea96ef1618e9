/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.utils;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The shell and workbench page that UI work is done for.
 */
public class UIContext {

	private final Shell shell;
	private final IWorkbenchPage page;

	private UIContext(Shell shell, IWorkbenchPage page) {
		this.shell = shell;
		this.page = page;
	}

	public static UIContext createPageContext(Shell shell, IWorkbenchPage page) {
		return new UIContext(shell, page);
	}
}
