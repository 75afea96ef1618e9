/*
 * Opens error dialogs from any thread on the workbench window's shell. getWorkbenchPage finds a
 * page to host them, and both show methods queue the dialog on the UI thread with asyncExec, so
 * they return before it appears.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UIUtils {
    /**
     * Prefers the active window and page, falling back to the first ones; returns null when there
     * is no window or page.
     */
    private static IWorkbenchPage getWorkbenchPage() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench
				.getActiveWorkbenchWindow();
		if (workbenchWindow == null) {
			if (workbench.getWorkbenchWindowCount() <= 0) {
				return null;
			}
			workbenchWindow = workbench.getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page == null) {
			if (workbenchWindow.getPages().length <= 0) {
				return null;
			}
			page = workbenchWindow.getPages()[0];
		}
		return page;
	}
	
	public static void showError(final String title, final String message, final Throwable e) {
		IWorkbenchPage page = getWorkbenchPage();
		// With no page found, no dialog is shown and the error is dropped.
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// A throwable is wrapped in an error status for ErrorDialog so its details can
					// be shown; otherwise a plain message box is used.
					if (e != null) {
						ErrorDialog.openError(shell, title, null, new Status(
								IStatus.ERROR,
								Activator.PLUGIN_ID,
								message, e));
					} else {
						MessageDialog.openError(shell, title, message);
					}
				}
			});
		}
	}

	public static void showError2(final String title, final String message,
			final IStatus status) {
		IWorkbenchPage page = getWorkbenchPage();
		if (page != null) {
			final Shell shell = page.getWorkbenchWindow().getShell();
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The mask lets info, warning and error entries of the status appear in the
					// dialog.
					ErrorDialog.openError(shell, title, message, status,
							IStatus.INFO | IStatus.ERROR
									| IStatus.WARNING);
				}
			});
		}
	}

}
