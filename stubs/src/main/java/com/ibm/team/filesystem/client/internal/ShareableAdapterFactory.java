/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.IShareable;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;

/** Adapts an Eclipse resource in a sandbox to its shareable (declared in the bundle's plugin.xml). */
public class ShareableAdapterFactory implements IAdapterFactory {
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType != IShareable.class || !(adaptableObject instanceof IResource))
			return null;
		IPath location = ((IResource) adaptableObject).getLocation();
		if (location == null)
			return null;
		// Sandbox roots are canonical, so the resource's path is too.
		IPath canonical = ((PathLocation) new PathLocation(location).getCanonicalForm()).getPath();
		return adapterType.cast(SharingManager.getInstance().findShareable(canonical));
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IShareable.class };
	}
}
