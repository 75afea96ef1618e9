/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import org.eclipse.jface.wizard.IWizard;

/**
 * A wizard contributed to the extension point com.ibm.team.filesystem.ide.ui.extraLoadWizards
 * (attributes id, label, class): further pages of a load, working on the load's input.
 */
public interface IExtraLoadWizard extends IWizard {
	/** True when the wizard can load single files, not only whole components or folders. */
	boolean canLoadFiles();

	void setLoadWizardInput(LoadWizardInput input);
}
