/*
 * Part of the stand-in SCM client (not the real product): the application that starts the
 * workbench window with the Team Artifacts view, the editor area and the query results view.
 */
package com.ibm.team.standin.client;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class ClientApplication implements IApplication {
	public static final String PERSPECTIVE_ID = "com.ibm.team.standin.perspective"; //$NON-NLS-1$

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ClientWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
	}

	/** The stand-in client's workbench: one window in the client perspective. */
	public static class ClientWorkbenchAdvisor extends WorkbenchAdvisor {
		public String getInitialWindowPerspectiveId() {
			return PERSPECTIVE_ID;
		}

		public void initialize(org.eclipse.ui.application.IWorkbenchConfigurer configurer) {
			PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS, true);
		}

		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				public void preWindowOpen() {
					getWindowConfigurer().setInitialSize(new Point(1280, 800));
					getWindowConfigurer().setTitle("SCM client (stand-in)"); //$NON-NLS-1$
					getWindowConfigurer().setShowMenuBar(true);
					getWindowConfigurer().setShowStatusLine(true);
				}

				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
					return new ClientActionBarAdvisor(configurer);
				}
			};
		}
	}

	/** File (Save, Exit), Edit (Delete; the text editor adds its find actions) and Window (Preferences) menus. */
	static class ClientActionBarAdvisor extends ActionBarAdvisor {
		ClientActionBarAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		protected void makeActions(IWorkbenchWindow window) {
			register(ActionFactory.SAVE.create(window));
			register(ActionFactory.DELETE.create(window));
			register(ActionFactory.PREFERENCES.create(window));
			register(ActionFactory.QUIT.create(window));
		}

		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
			file.add(getAction(ActionFactory.SAVE.getId()));
			file.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			file.add(getAction(ActionFactory.QUIT.getId()));
			MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT); //$NON-NLS-1$
			edit.add(getAction(ActionFactory.DELETE.getId()));
			edit.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
			MenuManager window = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
			window.add(getAction(ActionFactory.PREFERENCES.getId()));
			menuBar.add(file);
			menuBar.add(edit);
			menuBar.add(window);
		}
	}
}
