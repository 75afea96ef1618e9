/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.utils;

import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Standard layout sizes.
 */
public class LayoutConstants2 {

	/**
	 * The margins of a wizard page (the standard dialog margins on each side), as the difference
	 * rectangle that GridLayoutFactory.extendedMargins takes.
	 */
	public static Rectangle getWizardPageMargins() {
		Point margins = LayoutConstants.getMargins();
		return new Rectangle(-margins.x, -margins.y, 2 * margins.x, 2 * margins.y);
	}
}
