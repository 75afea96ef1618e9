/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.common.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/** Images shared by the enterprise extensions, by key; the workbench owns them. */
public class EESharedImages {
	private static final EESharedImages INSTANCE = new EESharedImages();

	public static EESharedImages getInstance() {
		return INSTANCE;
	}

	/** IMG_INFO: the information icon; null for an unknown key. */
	public Image getImage(String key) {
		if ("IMG_INFO".equals(key)) //$NON-NLS-1$
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
		return null;
	}
}
