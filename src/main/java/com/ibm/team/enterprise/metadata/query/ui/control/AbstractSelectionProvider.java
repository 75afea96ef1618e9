package com.ibm.team.enterprise.metadata.query.ui.control;

import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection provider of a condition control: it keeps the last selection it announced and tells
 * its listeners of each new one. It also describes the condition for tooltips.
 */
public abstract class AbstractSelectionProvider implements ISelectionProvider {

	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();

	private ISelection selection = StructuredSelection.EMPTY;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The selection last announced by notifySelectionChanged.
	 */
	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Remembers the selection and tells every listener of it.
	 */
	protected void notifySelectionChanged(ISelection newSelection) {
		selection = newSelection != null ? newSelection : StructuredSelection.EMPTY;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}

	/**
	 * The condition (an AttributeExpression) the provider edits.
	 */
	public abstract Object getExpression();

	/**
	 * The chosen values as shown to the user; an empty list means any value, null means nothing to
	 * show.
	 */
	public abstract List<String> getSelectDisplayValues();
}
