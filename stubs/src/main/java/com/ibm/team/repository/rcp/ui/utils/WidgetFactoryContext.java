/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.utils;

import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;

/**
 * What widget-building code needs: the toolkit.
 */
public class WidgetFactoryContext {

	private final WidgetToolkit toolkit = new WidgetToolkit();

	public WidgetToolkit getToolkit() {
		return toolkit;
	}
}
