/*
 * Builds the query source area: createParts asks the shared part registry for the source part, and
 * createContent lays out each part's control in a single-column grid sized by that part's own
 * stretch answers.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This part container is used to show the query source.
 * 
 * @see {@link TeamFormPartContainer}
 */
public class SourcePartContainer extends TeamFormPartContainer {

	@Override
	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		for (TeamFormPart part : getParts()) {
			Control content = createPartContent(parent, part);
			// Grab flags come from the part, so SourcePart, which returns true for both, takes all
			// spare width and height.
			content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, part.stretchHorizontally(), part.stretchVertically()));
			content.setBackground(null);
		}
	}

	@Override
	protected TeamFormPart[] createParts() {
		return new TeamFormPart[] { QueryEditorParts.getInstance().createPart(SourcePart.PART_ID) };
	}
}
