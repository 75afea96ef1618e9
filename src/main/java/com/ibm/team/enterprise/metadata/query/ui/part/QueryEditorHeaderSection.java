/*
 * Lays out the header parts in one row: getParts supplies the parts, the grid gets one column per
 * part and no margins, and each part's control fills its cell.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class QueryEditorHeaderSection extends TeamFormPartContainer {

	public void createContent(Composite parent) {
		parent.setBackground(null);
		TeamFormPart[] parts = getParts();
		GridLayout headerSectionLayout = new GridLayout(parts.length, false);
		headerSectionLayout.marginHeight = 0;
		headerSectionLayout.marginWidth = 0;
		parent.setLayout(headerSectionLayout);
		
		for (TeamFormPart part : parts) {	
			Control partControl = createPartContent(parent, part);
			// The stretch flags decide whether the part takes extra width or height.
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, part.stretchHorizontally(), part.stretchVertically());
			partControl.setLayoutData(layoutData);
			partControl.setBackground(null);
		}
	}
	

	/**
	 * Only the name part is created, through the QueryEditorParts registry.
	 */
	protected TeamFormPart[] createParts() {
		return new TeamFormPart[] {
			QueryEditorParts.getInstance().createPart(QueryEditorParts.NAME) };
	}
	
}
