/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

/** A share that a load removes. The stand-in's load removes none. */
public interface IRemovedShare {
}
