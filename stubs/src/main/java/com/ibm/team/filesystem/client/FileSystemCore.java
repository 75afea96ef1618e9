/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.filesystem.client.internal.SharingManager;

public class FileSystemCore {
	public static ISharingManager getSharingManager() {
		return SharingManager.getInstance();
	}
}
