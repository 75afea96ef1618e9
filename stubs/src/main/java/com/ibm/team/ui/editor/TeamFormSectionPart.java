/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A titled section in the body of a managed form, holding team form parts one below the other.
 * The parts are built at once; the caller adds this part to the managed form, whose calls (input,
 * commit, refresh, focus, dispose) go on to the parts.
 */
public class TeamFormSectionPart extends SectionPart {

	private final TeamFormPart[] parts;

	public TeamFormSectionPart(IManagedForm managedForm, int style, String title, TeamFormPart[] parts) {
		super(managedForm.getForm().getBody(), managedForm.getToolkit(), style);
		this.parts = parts;
		getSection().setText(title);

		FormToolkit toolkit = managedForm.getToolkit();
		Composite client = toolkit.createComposite(getSection());
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		client.setLayout(layout);

		ITeamFormPartSite site = new TeamFormPartSite(managedForm);
		for (TeamFormPart part : parts) {
			part.init(site);
		}
		TeamFormParts.initialize(parts, managedForm);
		for (TeamFormPart part : parts) {
			Composite partComposite = toolkit.createComposite(client);
			partComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, part.stretchHorizontally(), part.stretchVertically()));
			part.createContent(partComposite);
		}
		getSection().setClient(client);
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
		super.setFocus();
		TeamFormParts.setFocus(parts);
	}

	@Override
	public void dispose() {
		TeamFormParts.dispose(parts);
		super.dispose();
	}
}
