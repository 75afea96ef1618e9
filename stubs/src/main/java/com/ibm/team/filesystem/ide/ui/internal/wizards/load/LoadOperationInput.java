/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.PathLocation;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/** The choices of a load: the sandbox to load into, told to listeners when it changes. */
public class LoadOperationInput {
	public static final String SANDBOX_PATH_PROPERTY = "com.ibm.team.filesystem.ide.ui.SandboxPathProperty"; //$NON-NLS-1$
	private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();
	private ILocation sandboxPath = workspaceRoot();

	private static ILocation workspaceRoot() {
		return new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getLocation()).getCanonicalForm();
	}

	/** The sandboxes loaded into so far, and the Eclipse workspace's. */
	public Collection<ISandbox> getKnownSandboxes() {
		ISharingManager manager = FileSystemCore.getSharingManager();
		Set<ISandbox> result = new LinkedHashSet<ISandbox>(manager.getRegisteredSandboxes());
		result.add(manager.getSandbox(workspaceRoot(), false));
		return result;
	}

	public ILocation getSandboxPath() {
		return sandboxPath;
	}

	public void setSandboxPath(ILocation sandboxPath) {
		ILocation old = this.sandboxPath;
		this.sandboxPath = sandboxPath;
		firePropertyChange(SANDBOX_PATH_PROPERTY, old, sandboxPath);
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
		for (IPropertyChangeListener listener : listeners)
			listener.propertyChange(event);
	}
}
