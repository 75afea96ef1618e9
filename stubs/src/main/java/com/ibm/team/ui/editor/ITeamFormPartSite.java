/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * What a team form part gets from the form that hosts it.
 */
public interface ITeamFormPartSite {

	/** The toolkit of the hosting editor. */
	FormToolkit getToolkit();

	/** The adapter of the hosting editor, or null. */
	Object getAdapter(Class<?> adapter);

	/** The workbench page of the hosting editor. */
	IWorkbenchPage getWorkbenchPage();
}
