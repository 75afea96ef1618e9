package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Lists the logged-in user's repository workspaces, each with the number of files to load that it
 * lacks, and sets the selected one as the model's workspace to load from.
 */
public class SelectRepositoryWorkspacePage extends WizardPage {

	private final SparseLoadModel model;
	private TableViewer viewer;
	private Button filterButton;

	/**
	 * With the filter on, only workspaces that hold every file to load are shown.
	 */
	private final ViewerFilter missingFilesFilter = new ViewerFilter() {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return !(element instanceof RepositoryWorkspaceNode) || ((RepositoryWorkspaceNode) element).numDependenciesMissing == 0;
		}
	};

	public SelectRepositoryWorkspacePage(SparseLoadModel model) {
		super(SelectRepositoryWorkspacePage.class.getName());
		setTitle(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_Title);
		setDescription(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_Description);
		this.model = model;
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).applyTo(composite);

		viewer = new TableViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new RepositoryWorkspaceLabelProvider(model));
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200).applyTo(viewer.getControl());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
				RepositoryWorkspaceNode node = selected instanceof RepositoryWorkspaceNode ? (RepositoryWorkspaceNode) selected : null;
				model.setWorkspaceToLoadFrom(node != null ? node.workspace : null);
				validatePage(node);
			}
		});

		filterButton = new Button(composite, SWT.CHECK);
		filterButton.setText(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_FilterButtonText);
		filterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (filterButton.getSelection())
					viewer.addFilter(missingFilesFilter);
				else
					viewer.removeFilter(missingFilesFilter);
			}
		});

		Dialog.applyDialogFont(composite);
		setControl(composite);
	}

	/**
	 * Fetches the workspaces again, for the files to load now known. The workspace to select is the
	 * given one, else the one selected so far; until the fetch ends none is selected.
	 */
	public void scheduleRWSUpdate(UUID toSelect) {
		if (toSelect == null && model.getWorkspaceToLoadFrom() != null)
			toSelect = model.getWorkspaceToLoadFrom().getResolvedWorkspace().getItemId();
		model.setWorkspaceToLoadFrom(null);
		validatePage(null);
		viewer.setInput(new Object[] { Messages.SparseLoadWizard_Pending });
		new FetchRepositoryWorkspacesJob(model, viewer, toSelect).schedule();
	}

	/**
	 * A workspace must be selected. Missing files and a build definition other than the one last
	 * used to load from the workspace are warned about.
	 */
	private void validatePage(RepositoryWorkspaceNode node) {
		setPageComplete(node != null);
		if (node == null) {
			setMessage(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_RWS_Must_Be_Selected, IMessageProvider.INFORMATION);
			return;
		}
		int total = model.getTotalNumberToLoad();
		String storedBuildDefinition = Utils.retrieveBuildDefinitionMetadataProperty(
				node.workspace.getResolvedWorkspace().getItemId().getUuidValue());
		if (total > 0 && node.numDependenciesMissing >= total) {
			setMessage(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_AllFilesMissing, IMessageProvider.WARNING);
		} else if (node.numDependenciesMissing > 0) {
			setMessage(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_SomeFilesMissing, IMessageProvider.WARNING);
		} else if (model.getBuildDefinition() != null && storedBuildDefinition != null
				&& !storedBuildDefinition.equals(model.getBuildDefinition().getItemId().getUuidValue())) {
			setMessage(Messages.SparseLoadWizard_SelectRepositoryWorkspacePage_BuildDefinitionDifferent, IMessageProvider.WARNING);
		} else {
			setMessage(null);
		}
	}
}
