/*
 * Base for the query editor's form parts. init registers a listener with the site's
 * UIWorkingCopyAdapter that passes each working-copy change to the subclass's update method, and
 * dispose removes that listener through the same site, so init must run before dispose.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.event.IWorkingCopyListener;
import com.ibm.team.enterprise.metadata.query.ui.event.UIWorkingCopyAdapter;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;

/**
 * TeamFormPart used for MetadataQuery editors, populated from the editor input
 * that holds the working copy of the query.
 */
public abstract class QueryEditorFormPart extends TeamFormPart {
	
	private QueryEditorInput fInput;
	
	private IWorkingCopyListener fWorkingCopyListener = new IWorkingCopyListener() {
		@Override
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			update(event);
		}
	};
	
	@Override
	public void init(ITeamFormPartSite site) {
		super.init(site);
		UIWorkingCopyAdapter workingCopyAdapter = (UIWorkingCopyAdapter) site.getAdapter(UIWorkingCopyAdapter.class);
		workingCopyAdapter.addListener(fWorkingCopyListener);
	}
	
	/**
	 * Values that are not a QueryEditorInput, including null, leave the previously stored input in
	 * place.
	 */
	public void setInput(Object input) {
		if (input instanceof QueryEditorInput) {
			fInput = (QueryEditorInput)input;
		}
	}
	
	protected QueryEditorInput getInput() {
		return fInput;
	}

		
	@Override
	public void dispose() {
		UIWorkingCopyAdapter workingCopyAdapter = (UIWorkingCopyAdapter) getSite().getAdapter(UIWorkingCopyAdapter.class);
		workingCopyAdapter.removeListener(fWorkingCopyListener);
		super.dispose();
	}
	
	protected abstract void update(WorkingCopyChangeEvent event);
	
}
