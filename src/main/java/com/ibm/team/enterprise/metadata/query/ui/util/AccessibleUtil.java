/*
 * Gives an SWT control a fixed accessible name by adding a listener that answers every name
 * request with the given string.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;

public class AccessibleUtil {

	/**
	 * Each call adds another listener rather than replacing one.
	 */
	static public void setAccessibleName(Control control, final String name) {
		control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			
			@Override
			public void getName(AccessibleEvent e) {
				e.result = name;
			}
		});
	}
}
