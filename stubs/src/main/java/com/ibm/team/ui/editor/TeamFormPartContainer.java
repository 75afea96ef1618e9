/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A form part that holds team form parts and lays them out. Built with setup, then added to the
 * managed form by the caller; the form's calls (input, commit, refresh, focus, dispose) go on to
 * every part, and the container is dirty or stale when one of its parts is.
 */
public abstract class TeamFormPartContainer extends AbstractFormPart {

	private TeamFormPart[] parts = new TeamFormPart[0];
	private FormToolkit toolkit;
	private Control control;

	/**
	 * Creates the container's parts, gives them the site of the managed form and the form itself,
	 * builds the content in a new composite under parent and returns that composite. If the form
	 * already has an input (as the editor's shared header form has), the parts get it at once.
	 */
	public static Control setup(TeamFormPartContainer container, IManagedForm managedForm, Composite parent) {
		container.toolkit = managedForm.getToolkit();
		ITeamFormPartSite site = new TeamFormPartSite(managedForm);
		container.parts = container.createParts();
		for (TeamFormPart part : container.parts) {
			part.init(site);
		}
		TeamFormParts.initialize(container.parts, managedForm);
		Composite composite = container.toolkit.createComposite(parent);
		container.control = composite;
		container.createContent(composite);
		if (managedForm.getInput() != null) {
			TeamFormParts.setFormInput(container.parts, managedForm.getInput());
		}
		return composite;
	}

	protected abstract TeamFormPart[] createParts();

	public abstract void createContent(Composite parent);

	public TeamFormPart[] getParts() {
		return parts;
	}

	/**
	 * Builds the part's content in a new composite under parent and returns that composite.
	 */
	protected Control createPartContent(Composite parent, TeamFormPart part) {
		Composite composite = toolkit.createComposite(parent);
		part.createContent(composite);
		return composite;
	}

	@Override
	public boolean setFormInput(Object input) {
		TeamFormParts.setFormInput(parts, input);
		return true;
	}

	@Override
	public void commit(boolean onSave) {
		TeamFormParts.commit(parts, onSave);
		super.commit(onSave);
	}

	@Override
	public boolean isDirty() {
		return super.isDirty() || TeamFormParts.isDirty(parts);
	}

	@Override
	public boolean isStale() {
		return super.isStale() || TeamFormParts.isStale(parts);
	}

	@Override
	public void refresh() {
		TeamFormParts.refresh(parts);
		super.refresh();
	}

	@Override
	public void setFocus() {
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
		TeamFormParts.setFocus(parts);
	}

	@Override
	public void dispose() {
		TeamFormParts.dispose(parts);
		super.dispose();
	}
}
