/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Gradient backgrounds for composites.
 */
public class GradientUtilities {

	/**
	 * Gives the composite a background image running from top (first colour) to bottom (second
	 * colour), rebuilt whenever the composite is resized and released when it is disposed.
	 */
	public static void setVerticalGradient(final Composite composite, final Color top, final Color bottom) {
		final Image[] image = new Image[1];
		composite.addListener(SWT.Resize, event -> {
			Rectangle area = composite.getClientArea();
			if (area.height <= 0) {
				return;
			}
			Image newImage = new Image(composite.getDisplay(), 1, area.height);
			GC gc = new GC(newImage);
			gc.setForeground(top);
			gc.setBackground(bottom);
			gc.fillGradientRectangle(0, 0, 1, area.height, true);
			gc.dispose();
			composite.setBackgroundImage(newImage);
			if (image[0] != null) {
				image[0].dispose();
			}
			image[0] = newImage;
		});
		composite.addListener(SWT.Dispose, event -> {
			if (image[0] != null) {
				image[0].dispose();
			}
		});
	}
}
