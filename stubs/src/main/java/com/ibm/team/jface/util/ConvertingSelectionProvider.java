/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * A selection provider over another one, converting selections on the way: convertFrom turns the
 * wrapped provider's selections into the ones this provider hands out (getSelection and the
 * change events), convertTo turns selections given to setSelection into the wrapped provider's.
 * Both pass selections through unchanged by default.
 */
public class ConvertingSelectionProvider implements ISelectionProvider {

	private final ISelectionProvider delegate;
	private final Map<ISelectionChangedListener, ISelectionChangedListener> listeners = new HashMap<ISelectionChangedListener, ISelectionChangedListener>();

	public ConvertingSelectionProvider(ISelectionProvider delegate) {
		this.delegate = delegate;
	}

	protected ISelection convertFrom(ISelection selection) {
		return selection;
	}

	public ISelection convertTo(ISelection selection) {
		return selection;
	}

	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		if (listeners.containsKey(listener)) {
			return;
		}
		ISelectionChangedListener converting = event -> listener.selectionChanged(
				new SelectionChangedEvent(ConvertingSelectionProvider.this, convertFrom(event.getSelection())));
		listeners.put(listener, converting);
		delegate.addSelectionChangedListener(converting);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		ISelectionChangedListener converting = listeners.remove(listener);
		if (converting != null) {
			delegate.removeSelectionChangedListener(converting);
		}
	}

	@Override
	public ISelection getSelection() {
		return convertFrom(delegate.getSelection());
	}

	@Override
	public void setSelection(ISelection selection) {
		delegate.setSelection(convertTo(selection));
	}
}
