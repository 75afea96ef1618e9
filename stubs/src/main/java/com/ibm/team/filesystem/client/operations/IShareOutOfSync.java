/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client.operations;

/** A share whose sandbox copy is out of sync with the repository. The stand-in's load finds none. */
public interface IShareOutOfSync {
}
