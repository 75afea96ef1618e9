/*
 * Lays out the container's parts in a one-column grid, where each part fills space according to
 * its stretch flags and takes the parent's background. createParts supplies exactly one part, the
 * conditions part, obtained from the shared parts registry by its id.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ConditionsPartContainer extends TeamFormPartContainer {

	public ConditionsPartContainer() {
	}

	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		TeamFormPart[] parts = getParts();
		for (TeamFormPart part : parts) {
			Control content = createPartContent(parent, part);
			// ConditionsPart returns true for both stretch flags, so its content grabs all space
			// in both directions.
			content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, part.stretchHorizontally(), part.stretchVertically()));
			content.setBackground(parent.getBackground());
		}
	}

	protected TeamFormPart[] createParts() {
		QueryEditorParts parts = QueryEditorParts.getInstance();
		return new TeamFormPart[] {
			parts.createPart(ConditionsPart.PART_ID)
		};
	}

}
