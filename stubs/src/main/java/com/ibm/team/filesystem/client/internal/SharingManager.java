/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** The sandboxes of this client, kept in memory for its life; one sandbox per canonical root. */
public class SharingManager implements ISharingManager {
	private static final SharingManager INSTANCE = new SharingManager();
	private final Map<ILocation, Sandbox> sandboxes = new LinkedHashMap<ILocation, Sandbox>();

	public static SharingManager getInstance() {
		return INSTANCE;
	}

	public synchronized Collection<ISandbox> getRegisteredSandboxes() {
		List<ISandbox> result = new ArrayList<ISandbox>();
		for (Sandbox sandbox : sandboxes.values())
			if (sandbox.isRegistered())
				result.add(sandbox);
		return result;
	}

	public synchronized ISandbox getSandbox(ILocation root, boolean registeredOnly) {
		PathLocation key = (PathLocation) root.getCanonicalForm();
		Sandbox sandbox = sandboxes.get(key);
		if (sandbox == null && !registeredOnly) {
			sandbox = new Sandbox(key);
			sandboxes.put(key, sandbox);
		}
		return sandbox == null || (registeredOnly && !sandbox.isRegistered()) ? null : sandbox;
	}

	/** The sandboxes that hold something of the configuration. */
	public Collection<ISandbox> getSandboxes(ConfigurationFacade configuration, IProgressMonitor monitor) {
		List<ISandbox> result = new ArrayList<ISandbox>();
		for (ISandbox sandbox : getRegisteredSandboxes()) {
			for (Share share : ((Sandbox) sandbox).getShares()) {
				if (new ConfigurationFacade(share.getConnection(), share.getComponent()).equals(configuration)) {
					result.add(sandbox);
					break;
				}
			}
		}
		return result;
	}

	/** The path in a registered sandbox of a file on disk, or null when no sandbox holds it. */
	public Shareable findShareable(IPath file) {
		for (ISandbox sandbox : getRegisteredSandboxes()) {
			IPath root = ((PathLocation) sandbox.getRoot()).getPath();
			if (root.isPrefixOf(file) && file.segmentCount() > root.segmentCount())
				return new Shareable((Sandbox) sandbox, new RelativeLocation(file.removeFirstSegments(root.segmentCount()).segments()));
		}
		return null;
	}
}
