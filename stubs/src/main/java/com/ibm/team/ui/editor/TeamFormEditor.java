/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;

/**
 * A form editor whose pages share one header. On save, the header form and every built page
 * commit their parts, then the dirty state is announced again. Subclasses add pages in addPages
 * and build the header in createHeaderContents.
 */
public abstract class TeamFormEditor extends SharedHeaderFormEditor {

	@Override
	public void doSave(IProgressMonitor monitor) {
		commitPages(true);
		editorDirtyStateChanged();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
