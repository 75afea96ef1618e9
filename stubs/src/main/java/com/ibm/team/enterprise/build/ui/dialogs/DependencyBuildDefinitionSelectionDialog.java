/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.SystemDefinitions;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lists the dependency build definitions of a process area's project area (of every project area
 * when it is null), of a platform, to choose from.
 */
public class DependencyBuildDefinitionSelectionDialog extends ElementListSelectionDialog {
	public DependencyBuildDefinitionSelectionDialog(Shell shell, boolean multipleSelection, IProcessAreaHandle processArea, Class<?> platform) {
		super(shell, new LabelProvider() {
			public String getText(Object element) {
				return ((IBuildDefinition) element).getId();
			}
		});
		setTitle("Select Build Definition"); //$NON-NLS-1$
		setMessage("Select a dependency build definition (? = any character, * = any string):"); //$NON-NLS-1$
		setMultipleSelection(multipleSelection);
		SystemDefinitions definitions = (SystemDefinitions) Server.getDefault().getClientLibrary(ISystemDefinitionModelClient.class);
		setElements(definitions.getBuildDefinitions(processArea, platform).toArray());
	}

	public IBuildDefinition getFirstSelectedBuildDefinition() {
		return (IBuildDefinition) getFirstResult();
	}
}
