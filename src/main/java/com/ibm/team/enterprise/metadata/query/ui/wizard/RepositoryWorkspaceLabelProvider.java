/*
 * Gives text and an icon for RepositoryWorkspaceNode elements in a viewer, and uses the default
 * LabelProvider for anything else. The text can add how many dependencies are missing, out of the
 * total the SparseLoadModel plans to load. The single workspace icon is created on first use and
 * disposed with the provider.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.internal.filesystem.ui.ImagePool;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class RepositoryWorkspaceLabelProvider extends LabelProvider {
	
	private final SparseLoadModel model;
	
	private Image workspaceImage;

	public RepositoryWorkspaceLabelProvider(SparseLoadModel model) {
		this.model = model;
	}
	
	public String getText(Object element) {
		if (element instanceof RepositoryWorkspaceNode) {
			RepositoryWorkspaceNode rwsNode = (RepositoryWorkspaceNode)element;
			int totalToLoad = model.getTotalNumberToLoad();
			// Both counts must be positive; for example 3 missing of 10 binds the name with "3"
			// and "10", while 0 missing shows just the name.
			if (rwsNode.numDependenciesMissing > 0 && totalToLoad > 0) {
				return NLS.bind(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_RWSMissingDeps, new String[] {rwsNode.workspace.getName(), Integer.toString(rwsNode.numDependenciesMissing), Integer.toString(totalToLoad)});
			}
			else {
				return rwsNode.workspace.getName();
			}
		}
		else {
			return super.getText(element);
		}
	}

	public Image getImage(Object element) {
		if (element instanceof RepositoryWorkspaceNode) {
			// Created once and shared by every node, so dispose must free it.
			if (workspaceImage == null) {
				workspaceImage = ImagePool.WORKSPACE.createImage();
			}
			return workspaceImage;
		}
		else {
			return super.getImage(element);
		}
	}

	public void dispose() {
		super.dispose();
		if (workspaceImage != null) {
			workspaceImage.dispose();
		}
	}

}
