package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.enterprise.metadata.query.ui.Activator;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Checks that a text is a number. An empty text passes, since an empty condition value means any
 * value.
 */
public abstract class NumberValidator implements IValidator<Object> {

	/**
	 * Accepts any double.
	 */
	public static final DoubleValidator DOUBLE_VALIDATOR = new DoubleValidator(null, null);

	/**
	 * Accepts a double within optional bounds (inclusive).
	 */
	public static class DoubleValidator extends NumberValidator {

		private final Double rangeStart;
		private final Double rangeEnd;

		/**
		 * A null bound is not checked.
		 */
		public DoubleValidator(Double rangeStart, Double rangeEnd) {
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
		}

		public IStatus validate(Object value) {
			String text = value != null ? value.toString().trim() : ""; //$NON-NLS-1$
			if (text.length() == 0) {
				return Status.OK_STATUS;
			}
			double number;
			try {
				number = Double.parseDouble(text);
			} catch (NumberFormatException e) {
				return error(NLS.bind(Messages.NumberValidator_NOT_A_NUMBER, text));
			}
			if (Double.isNaN(number) || (rangeStart != null && number < rangeStart.doubleValue())
					|| (rangeEnd != null && number > rangeEnd.doubleValue())) {
				return error(NLS.bind(Messages.NumberValidator_OUT_OF_RANGE, new Object[] { text, rangeStart, rangeEnd }));
			}
			return Status.OK_STATUS;
		}
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, Activator.PLUGIN_ID, message);
	}
}
