/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.repository.rcp.ui.operations;

/**
 * Takes the problems an operation meets without failing.
 */
public class StatusCollector {
}
