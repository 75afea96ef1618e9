/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface.preview;

/**
 * Base of the domain adapters. Subclasses describe the objects of their domain.
 */
public abstract class DomainAdapter implements IDomainAdapter {
}
