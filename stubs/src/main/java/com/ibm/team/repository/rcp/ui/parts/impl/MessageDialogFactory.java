/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.parts.impl;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows message dialogs.
 */
public class MessageDialogFactory {

	/**
	 * Shows a message dialog of the given kind (MessageDialog.ERROR, INFORMATION, QUESTION,
	 * WARNING, ...) and waits until it is closed.
	 */
	public static boolean showMessage(Shell shell, int kind, String title, String message) {
		return MessageDialog.open(kind, shell, title, message, SWT.NONE);
	}
}
