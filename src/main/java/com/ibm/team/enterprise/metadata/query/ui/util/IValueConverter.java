package com.ibm.team.enterprise.metadata.query.ui.util;

/**
 * Used by ConvertingValueSelectionProvider, which drops elements whose convertFrom result is null
 * or empty.
 */
public interface IValueConverter {

	/**
	 * Returns a value appropriate for being stored in a viewer-level
	 * selection.
	 */
	Object convertTo(Object value);

	/**
	 * Returns a value appropriate for being stored in a workbench-level tree
	 * selection.
	 */
	Object convertFrom(Object value);
}
