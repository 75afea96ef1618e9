package com.ibm.team.enterprise.metadata.query.ui.util;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;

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
}
