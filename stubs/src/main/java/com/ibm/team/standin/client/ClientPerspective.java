/*
 * Part of the stand-in SCM client (not the real product): its perspective.
 */
package com.ibm.team.standin.client;

import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** Team Artifacts on the left, the editor area, and the query results view below it. */
public class ClientPerspective implements IPerspectiveFactory {
	static final String QUERY_VIEW_ID = "com.ibm.team.enterprise.metadata.query.ui.view.QueryView"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.addView(TeamArtifactsNavigator.ID, IPageLayout.LEFT, 0.3f, editorArea);
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.65f, editorArea); //$NON-NLS-1$
		bottom.addPlaceholder(QUERY_VIEW_ID);
		bottom.addPlaceholder("com.ibm.team.standin.*"); //$NON-NLS-1$
	}
}
