/*
 * Load action whose wizard also loads dependencies, labelled from
 * LoadWithDependenciesAction_LABEL.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

public class LoadWithDependenciesAction extends LoadActionBase {

	public LoadWithDependenciesAction() {
		super(Messages.LoadWithDependenciesAction_LABEL);
	}

	protected boolean loadDependencies() {
		return true;
	}
}
