/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

/** Marks the objects of the midrange (i) platform; its class stands for that platform. */
public interface IIBMiPlatformObject {
}
