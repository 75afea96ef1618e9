package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * The files of the workspace to load from, as a checkbox tree with the model's files checked, and
 * the sandbox to load them into.
 */
public class SelectFilesToLoadPage extends WizardPage {

	private final SparseLoadFilesContentProvider contentProvider = new SparseLoadFilesContentProvider();
	private ContainerCheckedTreeViewer viewer;
	private Group advancedGroup;
	private DataBindingContext bindingContext;
	private CombinedStatus sandboxStatus;
	private IObservableValue connectedStatus;
	private SparseInput sparseInput;

	/** The workspace and files the tree was last built for, and the nodes of those files. */
	private IWorkspaceConnection shownWorkspace;
	private Map<UUID, Set<UUID>> shownToLoad;
	private List<Object> modelNodes = new ArrayList<Object>();

	public SelectFilesToLoadPage() {
		super(SelectFilesToLoadPage.class.getName());
		setTitle(Messages.SparseLoadWizard_SelectFilesToLoadPage_Title);
		setDescription(Messages.SparseLoadWizard_SelectFilesToLoadPage_Description);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).applyTo(composite);

		viewer = new ContainerCheckedTreeViewer(composite, SWT.BORDER);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(contentProvider);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 250).applyTo(viewer.getControl());

		advancedGroup = new Group(composite, SWT.NONE);
		advancedGroup.setText(Messages.SparseLoadWizard_SelectFilesToLoadPage_AdvancedFeatures);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(advancedGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(advancedGroup);

		bindingContext = new DataBindingContext();
		sandboxStatus = new CombinedStatus();
		sandboxStatus.addValueChangeListener(new IValueChangeListener() {
			public void handleValueChange(ValueChangeEvent event) {
				IStatus status = (IStatus) sandboxStatus.getValue();
				setErrorMessage(status.isOK() ? null : status.getMessage());
				setPageComplete(status.getSeverity() < IStatus.ERROR);
			}
		});

		Dialog.applyDialogFont(composite);
		setControl(composite);
		if (sparseInput != null)
			connectSparseInput();
	}

	/**
	 * The sandbox picker follows the sparse input; a new input gets a new picker.
	 */
	public void setSparseInput(SparseInput sparseInput) {
		this.sparseInput = sparseInput;
		if (advancedGroup != null)
			connectSparseInput();
	}

	private void connectSparseInput() {
		if (connectedStatus != null)
			sandboxStatus.removeStatus(connectedStatus);
		bindingContext.dispose();
		bindingContext = new DataBindingContext();
		for (Control child : advancedGroup.getChildren())
			child.dispose();
		CopyFileAreaCombo combo = new CopyFileAreaCombo(advancedGroup, new WidgetFactoryContext(),
				Messages.SparseLoadWizard_SelectFilesToLoadPage_CopyFileAreaPickerDescription);
		connectedStatus = combo.connectLoadInput(sparseInput, bindingContext);
		sandboxStatus.addStatus(connectedStatus);
		advancedGroup.getParent().layout(true, true);
	}

	/**
	 * Makes sure the files to load are known as nodes of the tree, even when the page was never
	 * shown. Does nothing when neither the workspace nor the files changed.
	 */
	public void ensureModelExists(SparseLoadModel model) {
		updateModel(model);
	}

	/**
	 * Rebuilds the tree for the model's workspace, with the model's files checked, when the workspace
	 * or the files changed since it was last built. The user's own checks are kept otherwise.
	 */
	public void updateModel(SparseLoadModel model) {
		Map<UUID, Set<UUID>> toLoad = model.getVersionablesToLoad();
		IWorkspaceConnection workspace = model.getWorkspaceToLoadFrom();
		if (Objects.equals(workspace, shownWorkspace) && toLoad.equals(shownToLoad))
			return;
		shownWorkspace = workspace;
		shownToLoad = toLoad;
		setErrorMessage(null);
		Object input = workspace != null ? model : null;
		if (viewer != null)
			viewer.setInput(input);
		else
			contentProvider.inputChanged(null, null, input);
		modelNodes = workspace != null ? findNodes(workspace, toLoad) : new ArrayList<Object>();
		if (viewer != null) {
			for (Object node : modelNodes) {
				viewer.setChecked(node, true);
				viewer.reveal(node);
			}
		}
	}

	/**
	 * Walks each file's ancestors from its component's node down, through the content provider's
	 * cache, so that the nodes found are the tree's own.
	 */
	private List<Object> findNodes(IWorkspaceConnection workspace, Map<UUID, Set<UUID>> toLoad) {
		List<Object> result = new ArrayList<Object>();
		IProgressMonitor monitor = new NullProgressMonitor();
		try {
			for (Object kid : contentProvider.precomputeCacheFor(workspace, monitor)) {
				SparseLoadNode componentNode = (SparseLoadNode) kid;
				IConfiguration config = componentNode.getConfiguration();
				Set<UUID> files = toLoad.get(config.component().getItemId());
				if (files == null)
					continue;
				List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
				for (UUID file : files)
					handles.add((IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(file, null));
				for (IAncestorReport report : config.determineAncestorsInHistory(handles, monitor)) {
					List<INameItemPair> pairs = report.getNameItemPairs();
					SparseLoadNode node = pairs.size() > 1 ? componentNode : null;
					for (int i = 1; node != null && i < pairs.size(); i++)
						node = findChild(node, pairs.get(i).getItem(), monitor);
					if (node != null)
						result.add(node);
				}
			}
		} catch (TeamRepositoryException e) {
			Activator.log(Messages.SparseLoadWizard_SelectFilesToLoadPage_ErrorSearchingForFiles, e);
			setErrorMessage(Messages.SparseLoadWizard_SelectFilesToLoadPage_ErrorSearchingForFiles);
		}
		return result;
	}

	private SparseLoadNode findChild(SparseLoadNode folder, IVersionableHandle item, IProgressMonitor monitor) throws TeamRepositoryException {
		Object[] kids = folder.isFolder() ? contentProvider.precomputeCacheFor(folder, monitor) : null;
		if (kids != null)
			for (Object kid : kids)
				if (((SparseLoadNode) kid).getHandle().sameItemId(item))
					return (SparseLoadNode) kid;
		return null;
	}

	/**
	 * The checked elements whose whole subtree is checked, leaving out those under another such
	 * element. Without the tree, the model's files.
	 */
	public List<Object> getFullyCheckedElements() {
		if (viewer == null || viewer.getControl().isDisposed())
			return new ArrayList<Object>(modelNodes);
		List<Object> result = new ArrayList<Object>();
		for (Object element : viewer.getCheckedElements())
			if (isFullyChecked(element) && !isFullyChecked(contentProvider.getParent(element)))
				result.add(element);
		return result;
	}

	private boolean isFullyChecked(Object element) {
		return element != null && viewer.getChecked(element) && !viewer.getGrayed(element);
	}

	public void dispose() {
		if (bindingContext != null)
			bindingContext.dispose();
		if (sandboxStatus != null)
			sandboxStatus.dispose();
		super.dispose();
	}
}
