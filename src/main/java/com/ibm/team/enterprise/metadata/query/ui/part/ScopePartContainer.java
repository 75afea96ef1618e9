/*
 * Hosts exactly one part, the scope part, created through the QueryEditorParts registry by
 * ScopePart.PART_ID.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ScopePartContainer extends TeamFormPartContainer {
	@Override
	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		TeamFormPart[] parts = getParts();

		for (TeamFormPart part : parts) {
			Control content = createPartContent(parent, part);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(content);
			// Each part fills the width but keeps its own height; clearing the background lets the
			// control fall back to its default colour.
			content.setBackground(null);
		}
	}

	@Override
	protected TeamFormPart[] createParts() {
		return new TeamFormPart[] { QueryEditorParts.getInstance().createPart(ScopePart.PART_ID) };
	}
}
