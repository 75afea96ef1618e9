/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface.labelProviders;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 * Wraps a base label provider: labels come from it, and it is disposed with this provider.
 */
public class StandardLabelProvider extends BaseLabelProvider {

	private final BaseLabelProvider delegate;

	public StandardLabelProvider(BaseLabelProvider delegate, ElementRemovedNotifierImpl notifier) {
		this.delegate = delegate;
	}

	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		delegate.updateLabel(label, element);
	}

	@Override
	public void dispose() {
		delegate.dispose();
		super.dispose();
	}
}
