/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.build.ui.metadata.core.api;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.standin.server.Item;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Versionable;
import com.ibm.team.standin.server.Workspace;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The metadata of local files loaded from a repository: the properties of the file they were
 * loaded from, found by the file's path in the sandbox among the components of its share's
 * workspace.
 */
public class MetadataFactory {
	private static final MetadataFactory INSTANCE = new MetadataFactory();

	public static MetadataFactory getInstance() {
		return INSTANCE;
	}

	/** Null when the file is not in the Eclipse workspace or not loaded from a repository. */
	public IMetadata getMetadata(File file) {
		for (IFile resource : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI())) {
			IMetadata metadata = getMetadata(resource.getAdapter(IShareable.class));
			if (metadata != null)
				return metadata;
		}
		return null;
	}

	/** Null when the shareable is null or not loaded from a repository. */
	public IMetadata getMetadata(IShareable shareable) {
		if (shareable == null)
			return null;
		try {
			IShare share = shareable.getShare(null);
			if (share == null)
				return null;
			Item workspace = Server.getDefault().getItem(share.getSharingDescriptor().getConnectionHandle().getItemId());
			if (!(workspace instanceof Workspace))
				return null;
			Versionable item = ((Workspace) workspace).resolve(shareable.getLocalPath().segments());
			if (item != null) {
				final Map<String, String> properties = new HashMap<String, String>(item.getUserProperties());
				return new IMetadata() {
					public String getProperty(String name) {
						return properties.get(name);
					}
				};
			}
		} catch (FileSystemException e) {
			// not loaded from a repository that can be reached
		}
		return null;
	}
}
