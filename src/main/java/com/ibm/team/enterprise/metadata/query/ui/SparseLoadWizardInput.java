/*
 * Load wizard input that can also carry a build definition. When the wizard finishes, it records
 * that definition's UUID against the loaded workspace's UUID.
 */
package com.ibm.team.enterprise.metadata.query.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadWizardInput;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.NamedSiloedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class SparseLoadWizardInput extends LoadWizardInput {

	private IBuildDefinition buildDefinition;
	
	public SparseLoadWizardInput(IWorkspaceConnection workspace, Collection<? extends IComponentHandle> inputComponents,
			Set<NamedSiloedItem> initialSelection, IProgressMonitor monitor) throws TeamRepositoryException {
		// Raw cast so the wildcard-typed collection can be passed to the superclass constructor.
		super(workspace, (Collection) inputComponents, initialSelection, monitor);
	}

	public IBuildDefinition getBuildDefinition() {
		return buildDefinition;
	}

	public void setBuildDefinition(IBuildDefinition buildDefinition) {
		this.buildDefinition = buildDefinition;
	}

	@Override
	public void finished() {
		// The superclass finish runs before the metadata is written.
		super.finished();
		
		// Without a build definition, only the plain load finish happens.
		if(getBuildDefinition()!=null){
			String workspaceUUID = getWorkspaceConnection().getResolvedWorkspace().getItemId().getUuidValue();
			// Existing metadata for this workspace is deleted before the new build definition UUID
			// is stored, so only the latest association remains.
			Utils.deleteBuildDefinitionMetadata(workspaceUUID);
			Utils.storeBuildDefinitionMetadata(workspaceUUID, getBuildDefinition().getItemId().getUuidValue());
		}
	}

	
}
