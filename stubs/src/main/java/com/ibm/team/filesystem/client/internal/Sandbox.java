/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/** A sandbox: its root folder and its shares, by their path from the root. */
public class Sandbox implements ISandbox {
	private final PathLocation root;
	private final Map<IRelativeLocation, Share> shares = new LinkedHashMap<IRelativeLocation, Share>();
	private boolean registered;

	Sandbox(PathLocation root) {
		this.root = root;
	}

	public ILocation getRoot() {
		return root;
	}

	public File getFile(IRelativeLocation path) {
		return root.getPath().append(path.toPath()).toFile();
	}

	/** True once something has been loaded into the sandbox. */
	public synchronized boolean isRegistered() {
		return registered;
	}

	/** The share rooted at the path, or null. */
	public synchronized Share getShare(IRelativeLocation path) {
		return shares.get(path);
	}

	public synchronized List<Share> getShares() {
		return new ArrayList<Share>(shares.values());
	}

	public synchronized void addShare(Share share) {
		shares.put(share.getPath(), share);
		registered = true;
	}

	public synchronized void removeShare(Share share) {
		shares.remove(share.getPath(), share);
	}

	public IShareable findShareable(IWorkspaceHandle workspace, IComponentHandle component, IVersionableHandle item,
			IProgressMonitor monitor) {
		for (Share share : getShares())
			if (share.holds(workspace, component, item))
				return share.getShareable();
		return null;
	}

	public String toString() {
		return root.toString();
	}
}
