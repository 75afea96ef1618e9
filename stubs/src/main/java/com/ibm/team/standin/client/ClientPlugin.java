/*
 * Part of the stand-in SCM client (not the real product): the stand-in bundle's activator.
 */
package com.ibm.team.standin.client;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ClientPlugin extends AbstractUIPlugin {
	public static final String ID = "com.ibm.team.standin"; //$NON-NLS-1$
}
