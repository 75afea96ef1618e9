/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface.preview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * Finds the domain adapter of an object. Adapters are contributed to the extension point
 * com.ibm.team.jface.domainAdapters as &lt;domainAdapter class="..." type="..."/&gt;: the
 * adapter applies to the objects that are instances of the named type (a class or an interface).
 */
public class DomainAdapterUtils {

	private static final String EXTENSION_POINT = "com.ibm.team.jface.domainAdapters"; //$NON-NLS-1$

	/**
	 * The adapter contributed for the object's class, one of its superclasses or interfaces;
	 * null if there is none.
	 */
	public static IDomainAdapter getDomainAdapter(Object element) {
		if (element == null || Platform.getExtensionRegistry() == null) {
			return null;
		}
		List<String> typeNames = new ArrayList<String>();
		collectTypeNames(element.getClass(), typeNames);
		for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if (typeNames.contains(config.getAttribute("type"))) { //$NON-NLS-1$
				try {
					return (IDomainAdapter) config.createExecutableExtension("class"); //$NON-NLS-1$
				} catch (CoreException e) {
					ILog.of(DomainAdapterUtils.class).log(e.getStatus());
				}
			}
		}
		return null;
	}

	private static void collectTypeNames(Class<?> type, List<String> names) {
		if (type == null || names.contains(type.getName())) {
			return;
		}
		names.add(type.getName());
		collectTypeNames(type.getSuperclass(), names);
		for (Class<?> anInterface : type.getInterfaces()) {
			collectTypeNames(anInterface, names);
		}
	}
}
