/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * A page of a team form editor. Its content is built in createFormContent, when the page is
 * first shown.
 */
public class TeamFormPage extends FormPage {

	public TeamFormPage(String id, String title) {
		super(id, title);
	}

	/**
	 * Adds a part to the page's managed form; the form initializes it and later passes it the
	 * input, commits and disposes it.
	 */
	public void addPart(IFormPart part) {
		getManagedForm().addPart(part);
	}
}
