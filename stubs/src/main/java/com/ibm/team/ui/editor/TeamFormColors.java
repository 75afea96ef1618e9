/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

/**
 * Form colours with the section tool bar and form header colours ready, so that their keys can be
 * asked for before any header or section exists.
 */
public class TeamFormColors extends FormColors {

	public TeamFormColors(Display display) {
		super(display);
		initializeSectionToolBarColors();
		initializeFormHeaderColors();
	}
}
