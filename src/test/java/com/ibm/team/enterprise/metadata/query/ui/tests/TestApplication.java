package com.ibm.team.enterprise.metadata.query.ui.tests;

import com.ibm.team.standin.client.ClientApplication;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the stand-in client's workbench, runs AllTests (or the classes given with -tests) in its UI thread once the window is up,
 * prints "N passed, N failed" and closes the workbench.
 */
public class TestApplication implements IApplication {
	private Result result;

	public Object start(IApplicationContext context) throws Exception {
		// -tests A,B runs those test classes of this package instead of AllTests
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("-tests")) //$NON-NLS-1$
				for (String name : args[i + 1].split(",")) //$NON-NLS-1$
					classes.add(Class.forName(getClass().getPackageName() + "." + name)); //$NON-NLS-1$
		if (classes.isEmpty())
			classes.add(AllTests.class);
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new ClientApplication.ClientWorkbenchAdvisor() {
				public void postStartup() {
					// a second for the workbench to finish starting up
					Display.getCurrent().timerExec(1000, () -> {
						result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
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
