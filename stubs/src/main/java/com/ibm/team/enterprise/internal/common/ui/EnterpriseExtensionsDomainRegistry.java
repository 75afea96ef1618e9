/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The nodes that plug-ins register with the extension point com.ibm.team.enterprise.common.ui.nodes,
 * each at a path: a path with no slash is a child of the project area, SourceCodeData/SharedQueries a
 * child of the node at SourceCodeData.
 */
public class EnterpriseExtensionsDomainRegistry {
	public static final String EXTENSION_POINT = "com.ibm.team.enterprise.common.ui.nodes"; //$NON-NLS-1$
	private static final EnterpriseExtensionsDomainRegistry INSTANCE = new EnterpriseExtensionsDomainRegistry();

	public static EnterpriseExtensionsDomainRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * New instances of the nodes registered directly under parentPath (null or empty for the
	 * project area itself), for the project area; parent is the node they hang under, or null.
	 */
	public Iterator<IEnterpriseExtensionsNode> getChildrenNodes(IProjectAreaHandle projectArea, String parentPath, IEnterpriseExtensionsNode parent) {
		String prefix = parentPath == null || parentPath.length() == 0 ? "" : parentPath + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		List<IEnterpriseExtensionsNode> nodes = new ArrayList<IEnterpriseExtensionsNode>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			String path = element.getAttribute("path"); //$NON-NLS-1$
			if (!path.startsWith(prefix) || path.substring(prefix.length()).contains("/")) //$NON-NLS-1$
				continue;
			try {
				AbstractEnterpriseExtensionsNode node = (AbstractEnterpriseExtensionsNode) element.createExecutableExtension("class"); //$NON-NLS-1$
				node.setId(element.getAttribute("id")); //$NON-NLS-1$
				node.setPath(path);
				node.setProjectAreaHandle(projectArea);
				node.setParent(parent);
				if (parent != null)
					node.setDomainSubtreeRoot(parent.getDomainSubtreeRoot());
				nodes.add(node);
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
		return nodes.iterator();
	}
}
