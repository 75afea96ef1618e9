/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface.labelProviders;

/**
 * Tells a standard label provider about elements that went away. Nothing in this program removes
 * elements behind a label provider's back, so it has nothing to tell.
 */
public class ElementRemovedNotifierImpl {
}
