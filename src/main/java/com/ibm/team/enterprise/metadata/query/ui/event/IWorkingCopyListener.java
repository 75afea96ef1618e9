/*
 * Callback through which working-copy changes arrive as WorkingCopyChangeEvent objects.
 */
package com.ibm.team.enterprise.metadata.query.ui.event;

public interface IWorkingCopyListener {
	void workingCopyChanged(final WorkingCopyChangeEvent event);

}
