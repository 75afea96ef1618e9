/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.common.ui.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;

import org.eclipse.core.runtime.IAdaptable;

public class Utils {
	/** True for a remote file, and for a local file or folder loaded from a repository. */
	public static boolean isShared(IAdaptable adaptable) {
		if (adaptable instanceof AbstractAdaptableRemoteResource || adaptable.getAdapter(AbstractAdaptableRemoteResource.class) != null)
			return true;
		IShareable shareable = adaptable.getAdapter(IShareable.class);
		try {
			return shareable != null && shareable.getShare(null) != null;
		} catch (FileSystemException e) {
			return false;
		}
	}
}
