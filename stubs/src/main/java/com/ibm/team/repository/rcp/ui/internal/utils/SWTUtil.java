/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs code in the UI thread as soon as possible: at once when already there, otherwise queued
 * for the display without waiting for it.
 */
public class SWTUtil {

	public static void greedyExec(Display display, Runnable runnable) {
		if (display.isDisposed()) {
			return;
		}
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}

	/** As greedyExec, but the runnable is skipped once the widget is disposed. */
	public static void greedyExec(Display display, final Widget widget, final Runnable runnable) {
		greedyExec(display, () -> {
			if (!widget.isDisposed()) {
				runnable.run();
			}
		});
	}
}
