/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.common;

/** An item id: a string value, compared by value. */
public final class UUID {
	private final String value;

	private UUID(String value) {
		this.value = value;
	}

	public static UUID generate() {
		return new UUID("_" + java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 22)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static UUID valueOf(String value) {
		if (value == null || value.length() == 0)
			throw new IllegalArgumentException("Not a UUID: " + value); //$NON-NLS-1$
		return new UUID(value);
	}

	public String getUuidValue() {
		return value;
	}

	public boolean equals(Object other) {
		return other instanceof UUID && ((UUID) other).value.equals(value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
