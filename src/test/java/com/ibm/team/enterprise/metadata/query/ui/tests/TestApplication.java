package com.ibm.team.enterprise.metadata.query.ui.tests;

import com.ibm.team.standin.client.ClientApplication;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the stand-in client's workbench, runs AllTests in its UI thread once the window is up,
 * prints "N passed, N failed" and closes the workbench.
 */
public class TestApplication implements IApplication {
	private Result result;

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new ClientApplication.ClientWorkbenchAdvisor() {
				public void postStartup() {
					Display.getCurrent().asyncExec(() -> {
						result = new JUnitCore().run(AllTests.class);
						for (Failure failure : result.getFailures())
							System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace()); //$NON-NLS-1$ //$NON-NLS-2$
						int failed = result.getFailureCount();
						System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
						PlatformUI.getWorkbench().close();
					});
				}
			});
		} finally {
			display.dispose();
		}
		return result != null && result.wasSuccessful() ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}
}
