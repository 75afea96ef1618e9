package com.ibm.team.enterprise.metadata.query.ui.util;

import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Factory of observables over JavaBean-style models that report changes to JFace property change
 * listeners.
 */
public class JFaceObservables {

	private JFaceObservables() {
	}

	/**
	 * Observes the model's field through its getter and setter, in the default realm. Changes are
	 * reported when the model fires the given property.
	 */
	public static IObservableValue observeProperty(Object model, String fieldName, String property) {
		return new ObservableJFacePropertyValue(model, fieldName, property);
	}
}
