package com.ibm.team.enterprise.metadata.query.ui.util;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Base of models that tell JFace property change listeners about their changes, as
 * ObservableJFacePropertyValue expects of a model.
 */
public class PropertyChangeNotifier {

	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells every listener, in the calling thread. Nothing is sent when both values are equal.
	 */
	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		if (oldValue == null ? newValue == null : oldValue.equals(newValue))
			return;
		PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
		for (IPropertyChangeListener listener : listeners)
			listener.propertyChange(event);
	}
}
