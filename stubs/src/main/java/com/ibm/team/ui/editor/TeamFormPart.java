/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.AbstractFormPart;

/**
 * One part of a team form. The part container or section that holds it calls init with the site,
 * initialize with the managed form, then createContent, then setInput with the form input (again
 * whenever the form input changes); it passes on commit, refresh, focus and dispose. A part marked
 * dirty makes its form, and so the editor, dirty.
 */
public abstract class TeamFormPart extends AbstractFormPart {

	private ITeamFormPartSite site;

	public void init(ITeamFormPartSite site) {
		this.site = site;
	}

	public ITeamFormPartSite getSite() {
		return site;
	}

	public abstract void createContent(Composite parent);

	public void setInput(Object input) {
	}

	@Override
	public boolean setFormInput(Object input) {
		setInput(input);
		return true;
	}

	public boolean stretchHorizontally() {
		return false;
	}

	public boolean stretchVertically() {
		return false;
	}
}
