package com.ibm.team.enterprise.metadata.query.ui.wizard;

import java.util.List;

import org.eclipse.core.databinding.observable.list.ObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Derived value holding the most severe IStatus among a set of observable statuses. It recomputes
 * when a tracked value or the list itself changes.
 */
public class CombinedStatus extends ComputedValue {

	private ObservableList observableValues;
	
	/**
	 * Default constructor
	 */
	public CombinedStatus() {
		super();
		this.observableValues = new WritableList();
	}

	/**
	 * Constructor which accepts a list of validation statuses
	 * @param status
	 */
	public CombinedStatus(List<IObservableValue> status) {
		super();
		this.observableValues = new WritableList();
		// Duplicates in the given list are kept, unlike with addStatus.
		this.observableValues.addAll(status);
	}

	/**
	 * Tests if this {@link CombinedStatus} contains the given {@link IObservableValue}
	 * @param status
	 * @return
	 */
	public boolean containsStatus(IObservableValue status) {
	    return observableValues.contains(status);
    }

	/**
	 * Adds a new validation status
	 * @param status
	 */
	public void addStatus(IObservableValue status) {
    	// Each observable is kept once; adding it again has no effect.
    	if (!observableValues.contains(status))
    		observableValues.add(status);
    }
	
	/**
	 * Removes a validation status
	 * @param status
	 */
	public void removeStatus(IObservableValue status) {
    	if (observableValues.contains(status))
    		observableValues.remove(status);
    }

	/** 
	 * {@inheritDoc}
	 * This method will calculate the most serious {@link IStatus} in the list and return it. ERROR is more serious than WARNING,
	 * which is more serious than INFO, which is more serious than OK.
	 */
    @Override
    protected Object calculate() {
		IStatus theStatus = Status.OK_STATUS;
		// Reading the list and each getValue() inside calculate() registers them as dependencies
		// of this ComputedValue. An empty list gives OK_STATUS.
		for(Object next : observableValues) {
	    	IObservableValue nextValidator = (IObservableValue)next;
	    	IStatus nextStatus = (IStatus)nextValidator.getValue();
	    	// Each value must hold a non-null IStatus. The strict comparison keeps the first of
	    	// equally severe statuses. Severity uses the IStatus constants, so CANCEL ranks above
	    	// ERROR.
	    	if (nextStatus.getSeverity() > theStatus.getSeverity())
	    		theStatus = nextStatus;
    	}
		return theStatus;
    }
}
