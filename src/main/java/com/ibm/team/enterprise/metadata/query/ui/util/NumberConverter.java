package com.ibm.team.enterprise.metadata.query.ui.util;

/**
 * Converts between the text of a field and a number value.
 */
public class NumberConverter implements IValueConverter {

	/**
	 * A converter to Double values, the only number class that the controls use.
	 */
	public static NumberConverter create(Class<? extends Number> numberClass) {
		return new NumberConverter();
	}

	private NumberConverter() {
	}

	/**
	 * A number as text; a whole number is written without a fraction ("3" rather than "3.0").
	 */
	public Object convertTo(Object value) {
		if (value instanceof Number) {
			double number = ((Number) value).doubleValue();
			if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15) {
				return Long.toString((long) number);
			}
			return Double.toString(number);
		}
		return value != null ? value.toString() : ""; //$NON-NLS-1$
	}

	/**
	 * The text as a Double; null for an empty text or one that is not a number.
	 */
	public Object convertFrom(Object value) {
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		String text = value != null ? value.toString().trim() : ""; //$NON-NLS-1$
		if (text.length() == 0) {
			return null;
		}
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
