/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;

/**
 * Image helpers over a resource manager.
 */
public class JazzResources {

	/**
	 * The image of the descriptor from the manager, or the "missing image" image when it cannot
	 * be made.
	 */
	public static Image getImageWithDefault(ResourceManager manager, ImageDescriptor descriptor) {
		return manager.createImageWithDefault(descriptor);
	}
}
