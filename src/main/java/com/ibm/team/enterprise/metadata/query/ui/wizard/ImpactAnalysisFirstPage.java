/*
 * Builds the first page of an impact analysis wizard, where the user picks dependency or change
 * impact analysis, a stream to search, and optionally a language definition and a build definition
 * for a search path. The constructor takes the repository and a starting language definition from
 * the JazzFile. createControl then builds the type group, whose stream row resolves the file's own
 * stream as the initial choice, and only after that the definitions group, whose checkbox depends
 * on that stream. Every selection handler ends by recomputing completeness through validatePage.
 * The wizard reads the results back through the getters.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.dialogs.DependencyBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.dialog.StreamSelectionDialog;
import com.ibm.team.enterprise.metadata.query.ui.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.query.ui.util.JazzFile;
import com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ImpactAnalysisFirstPage extends WizardPage {

	private Button dependencyAnalysisButton;
	private Button changeImpactAnalysisButton;
	private Button addSearchPathButton;
	private Text fLanguageDefinitionField;
	/**
	 * Language definition for the search path; set from the constructor argument only when it has
	 * at least one translator, or from the selection dialog. It stays set even after the checkbox
	 * is cleared.
	 */
	private ILanguageDefinition fLanguageDefinition;
	private Text fBuildDefinitionField;
	private Text fSearchStreamField;
	private IBuildDefinition fBuildDefinition;
	private Label fLangDefLabel;
	private Button fLangDefButton;
	private Label fBuildDefLabel;
	private Button fBuildDefButton;
	private Label fSearchStreamLabel;
	private Button fSearchStreamButton;
	
	private JazzFile fJazzFile;
	private ITeamRepository fTeamRepository;
	/**
	 * UUID of the stream to search; null until the initial stream resolves or a stream is picked,
	 * and validatePage treats null as incomplete.
	 */
	private String fSearchStreamUUID;
	/**
	 * Stream resolved from the file's stream id; its owner scopes both selection dialogs, and only
	 * this stream allows the search path checkbox.
	 */
	private IWorkspace fInitialStream;
	/**
	 * Refetched from the repository on every click of the stream button.
	 */
	private List<IWorkspaceConnection> fAvailableStreams;
	/**
	 * Width hint, in pixels, shared by the three read-only text fields.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	public ImpactAnalysisFirstPage(String pageName, JazzFile jazzFile, ILanguageDefinition initialLangDef) {
		super(pageName);
		// Marks the page complete until createControl replaces this with the result of
		// validatePage.
		setPageComplete(true);
		fJazzFile = jazzFile;
		fTeamRepository = fJazzFile.getTeamRepository();
		if (initialLangDef != null) {
			// A language definition without translators is dropped, matching getLangDefFilter, so
			// the field starts empty.
			if ( initialLangDef.getTranslators().size() > 0 ) {
				fLanguageDefinition = initialLangDef;
			}
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite subGroup = new Composite(composite, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		subGroup.setLayout(layout);
		subGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		
		// Order matters: the stream group built here sets fInitialStream, which
		// createDefinitionsGroup reads to enable its checkbox, and validatePage reads that
		// checkbox, so it can only run after both groups exist.
		createSearchTypeGroup(subGroup);

		createDefinitionsGroup(subGroup);

		setPageComplete(validatePage());
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_impactAnalysisPage1"); //$NON-NLS-1$
	}

	private final void createSearchTypeGroup(Composite subGroup) {
		Group typeGroup = new Group(subGroup, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		typeGroup.setLayout(layout);
		typeGroup.setText(Messages.ImpactAnalysisFirstPage_SearchType);
		typeGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		
		dependencyAnalysisButton = new Button(typeGroup, SWT.RADIO);
		// Dependency analysis is the default choice; the wizard reads the radio state through the
		// getters.
		dependencyAnalysisButton.setSelection(true);
		dependencyAnalysisButton.setText(Messages.ImpactAnalysisFirstPage_DependencyAnalysis);
		
		changeImpactAnalysisButton = new Button(typeGroup, SWT.RADIO);
		changeImpactAnalysisButton.setText(Messages.ImpactAnalysisFirstPage_ChangeImpactAnalysis);
		
		// The stream row is nested inside the search type group rather than being a sibling of it.
		createSearchStreamGroup(typeGroup);
	}
	
	private final void createSearchStreamGroup(Composite subGroup) {
		Composite streamGroup = new Group(subGroup, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		streamGroup.setLayout(layout);
		streamGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		fSearchStreamLabel = new Label(streamGroup, SWT.NONE);
		fSearchStreamLabel.setText(com.ibm.team.enterprise.metadata.query.ui.part.Messages.ScopePart_STREAM_RADIO_LABEL);
		fSearchStreamLabel.setEnabled(true);
		
		fSearchStreamField = new Text(streamGroup, SWT.BORDER);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fSearchStreamField.setLayoutData(data);
		fSearchStreamField.setFont(streamGroup.getFont());
		// Read-only, so the stream changes only through the selection button, which keeps the
		// field text and fSearchStreamUUID in step.
		fSearchStreamField.setEditable(false);
		fSearchStreamField.setEnabled(true);
		// This must run before fInitialStream is read. If lookup fails, fInitialStream stays null,
		// the field stays empty and fSearchStreamUUID stays null, so the page stays incomplete
		// until another stream is selected.
		initializeSearchStream();
		if (fInitialStream != null) {
			fSearchStreamField.setText(fInitialStream.getName());
			fSearchStreamUUID = fInitialStream.getItemId().getUuidValue();
		}
		
		fSearchStreamButton = new Button(streamGroup, SWT.NONE);
		fSearchStreamButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					loadAvailableStreams();
					
					// The initial stream's owner is passed as the process area, or null when that
					// stream could not be resolved.
					StreamSelectionDialog dialog = new StreamSelectionDialog(fSearchStreamField.getShell(), fInitialStream != null ? (IProcessAreaHandle)fInitialStream.getOwner() : null);
					dialog.setElements( fAvailableStreams.toArray(new IWorkspaceConnection[fAvailableStreams.size()]) );
					
					if( dialog.open() == Window.OK ) {
						IWorkspaceConnection selectedStream = dialog.getSelectedStream();
						// The shown name comes from the connection, while the stored UUID comes
						// from its resolved workspace.
						fSearchStreamField.setText(Utils.getStreamDisplayName(selectedStream));
						fSearchStreamUUID = selectedStream.getResolvedWorkspace().getItemId().getUuidValue();
					}
				}
				catch (Exception ex) {
					// A failure while loading streams or in the dialog is only logged; the checks
					// below still run with the previous stream.
					Activator.log(ex.getMessage(), ex);
				}
				// When fInitialStream is set, fSearchStreamUUID was set with it at creation, so
				// equals has a non-null receiver. Picking stream B after initial stream A clears
				// and disables the checkbox, and the next block then disables all six definition
				// widgets.
				if (fInitialStream != null && fSearchStreamUUID.equals(fInitialStream.getItemId().getUuidValue())) {
					addSearchPathButton.setEnabled(true);
				} else {
					addSearchPathButton.setSelection(false);
					addSearchPathButton.setEnabled(false);
				}
				// Same enabling rule as the checkbox listener, reapplied here because the checkbox
				// may have just been cleared above.
				if (addSearchPathButton.getSelection()) {
					fLangDefLabel.setEnabled(true);
					fLanguageDefinitionField.setEnabled(true);
					fLangDefButton.setEnabled(true);
					fBuildDefLabel.setEnabled(true);
					fBuildDefinitionField.setEnabled(true);
					fBuildDefButton.setEnabled(true);

				} else {
					fLangDefLabel.setEnabled(false);
					fLanguageDefinitionField.setEnabled(false);
					fLangDefButton.setEnabled(false);
					fBuildDefLabel.setEnabled(false);
					fBuildDefinitionField.setEnabled(false);
					fBuildDefButton.setEnabled(false);

				}
				setPageComplete(validatePage());
			}
		});
		fSearchStreamButton.setText(Messages.ImpactAnalysisFirstPage_SelectionButton);
		fSearchStreamButton.setEnabled(true);
	}

	private final void createDefinitionsGroup(Composite scopeGroup) {
		Group definitionGroup = new Group(scopeGroup, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		definitionGroup.setLayout(layout);
		definitionGroup.setText(Messages.ImpactAnalysisFirstPage_AdvancedSearch);
		definitionGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		addSearchPathButton = new Button(definitionGroup, SWT.CHECK);
		addSearchPathButton.setText(Messages.ImpactAnalysisFirstPage_ApplySearchPath);
		// The search path applies only to the initial stream, so not at all when it is unknown.
		addSearchPathButton.setEnabled(fInitialStream != null);
		addSearchPathButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Enables or disables the label, field and button of both definition rows
				// together; the chosen definitions themselves are kept when the box is unchecked.
				if (addSearchPathButton.getSelection()) {
					fLangDefLabel.setEnabled(true);
					fLanguageDefinitionField.setEnabled(true);
					fLangDefButton.setEnabled(true);
					fBuildDefLabel.setEnabled(true);
					fBuildDefinitionField.setEnabled(true);
					fBuildDefButton.setEnabled(true);
					
				} else {
					fLangDefLabel.setEnabled(false);
					fLanguageDefinitionField.setEnabled(false);
					fLangDefButton.setEnabled(false);
					fBuildDefLabel.setEnabled(false);
					fBuildDefinitionField.setEnabled(false);
					fBuildDefButton.setEnabled(false);
					
				}
				setPageComplete(validatePage());
			}
		});

		Composite bComp = new Group(definitionGroup, SWT.NONE);
		GridLayout bLayout = new GridLayout();
		bLayout.numColumns = 3;
		bComp.setLayout(bLayout);
		bComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		fLangDefLabel = new Label(bComp, SWT.NONE);
		fLangDefLabel.setText(Messages.ImpactAnalysisFirstPage_LanguageDefinition);
		fLangDefLabel.setEnabled(false);

		fLanguageDefinitionField = new Text(bComp, SWT.BORDER);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fLanguageDefinitionField.setLayoutData(data);
		fLanguageDefinitionField.setFont(bComp.getFont());
		fLanguageDefinitionField.setEditable(false);
		fLanguageDefinitionField.setEnabled(false);
		// Shows the constructor's language definition, if it passed the translator check.
		fLanguageDefinitionField.setText(fLanguageDefinition != null ? fLanguageDefinition.getName() : ""); //$NON-NLS-1$

		fLangDefButton = new Button(bComp, SWT.NONE);
		fLangDefButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Nothing is selected unless the repository is logged in, but the page is
					// still revalidated below.
					if ((fTeamRepository != null) && fTeamRepository.loggedIn()) {
						IProjectArea projectArea = null; // Ignore project area
						// Language definitions are listed as z/OS ones unless the file's platform
						// is exactly the IBM i platform class.
						IItemType itemType = IZosLanguageDefinition.ITEM_TYPE;
						if ((fJazzFile.getPlatform() != null)
								&& fJazzFile.getPlatform().equals(IIBMiPlatformObject.class)) {
							itemType = IIBMiLanguageDefinition.ITEM_TYPE;
						}
						
						LanguageDefinitionSelectionDialog dialog = new LanguageDefinitionSelectionDialog(
								getShell(), fTeamRepository, projectArea, getLangDefFilter(), itemType);

						if (dialog.open() == Window.OK) {
							final ISystemDefinition systemDefinition = dialog.getSelectedSystemDefinition();
							// The assignment runs through the wizard container, forked and not
							// cancelable, and the text field is updated only after run returns. A
							// null selection leaves the previous definition and text in place.
							getWizard().getContainer().run(true, false, new IRunnableWithProgress() {
								@Override
								public void run(IProgressMonitor monitor) throws InvocationTargetException {
									if (systemDefinition != null) {
										fLanguageDefinition = (ILanguageDefinition) systemDefinition;
									}
								}
							});

							if (fLanguageDefinition != null) {
								fLanguageDefinitionField.setText(fLanguageDefinition.getName());
							}
						}
					}
				} catch (InterruptedException ex) {
				} catch (InvocationTargetException ex) {
					// JFace wraps a failure inside the runnable in this exception; the target
					// exception is logged, or the wrapper itself when it has none.
					Throwable t = ex.getTargetException();
					if (t == null)
						t = ex;
					Activator.log("", t); //$NON-NLS-1$
				}
				// Revalidated on every path, including a cancelled dialog or a logged failure.
				setPageComplete(validatePage());
			}
		});
		fLangDefButton.setText(Messages.ImpactAnalysisFirstPage_SelectionButton);
		fLangDefButton.setEnabled(false);
		
		fBuildDefLabel = new Label(bComp, SWT.NONE);
		fBuildDefLabel.setText(Messages.ImpactAnalysisFirstPage_BuildDefinition);
		fBuildDefLabel.setEnabled(false);

		fBuildDefinitionField = new Text(bComp, SWT.BORDER);
		GridData bddata = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		bddata.widthHint = SIZING_TEXT_FIELD_WIDTH;
		fBuildDefinitionField.setLayoutData(bddata);
		fBuildDefinitionField.setFont(bComp.getFont());
		fBuildDefinitionField.setEditable(false);
		fBuildDefinitionField.setEnabled(false);
		
		fBuildDefButton = new Button(bComp, SWT.NONE);
		fBuildDefButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Relies on fInitialStream being set: this button is enabled only while the
				// checkbox is checked, and the checkbox is enabled only when fInitialStream is
				// known.
				DependencyBuildDefinitionSelectionDialog dialog = new DependencyBuildDefinitionSelectionDialog(getShell(), false, (IProcessAreaHandle)fInitialStream.getOwner(), fJazzFile.getPlatform());
				if (dialog.open() == Window.OK) {
					fBuildDefinition = dialog.getFirstSelectedBuildDefinition();
					if (fBuildDefinition != null) {
						// The field shows the build definition's id, not a name; a null result
						// leaves the previous definition and text.
						fBuildDefinitionField.setText(fBuildDefinition.getId());
					}
				}
				setPageComplete(validatePage());
			}
		});
		fBuildDefButton.setText(Messages.ImpactAnalysisFirstPage_SelectionButton);
		fBuildDefButton.setEnabled(false);

	}

	/**
	 * Resolves the stream named by the file's stream id through a workspace connection. Any
	 * exception leaves fInitialStream null and is logged and shown on the page.
	 */
	protected void initializeSearchStream() {
		// No progress is reported; the lookup runs synchronously on the calling thread while
		// createControl builds the page.
		IProgressMonitor monitor = new NullProgressMonitor();
		try {
			fInitialStream = ImpactAnalysisUtils.getWorkspaceStream(
					SCMPlatform.getWorkspaceManager(fTeamRepository)
					.getWorkspaceConnection(
							(IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(fJazzFile
									.getStreamId()), null), monitor), monitor);
		} catch (Exception e) {
			Activator.log(e.getMessage(), e);
			setErrorMessage(e.getLocalizedMessage());
		}
	}

	protected boolean validatePage() {
		// Example: with a stream chosen and the checkbox checked, a language definition but no
		// build definition gives false. Unchecking the box makes the same state valid.
		if (fSearchStreamUUID == null) {
			return false;
		}
		if (addSearchPathButton.getSelection()) {
			if ((fLanguageDefinition == null) || (fBuildDefinition == null)) {
				return false;
			}
		}
		return true;
	}

	public Button getDependencyAnalysisButton() {
		return dependencyAnalysisButton;
	}

	public Button getChangeImpactAnalysisButton() {
		return changeImpactAnalysisButton;
	}

	/**
	 * Callers need this selection before trusting getLanguageDefinition or getBuildDefinition,
	 * since both may hold values while the box is unchecked.
	 */
	public Button getAddSearchPathButton() {
		return addSearchPathButton;
	}

	private ViewerFilter getLangDefFilter() {
		return new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Hides language definitions with no translators, the same rule the constructor
				// applies; any other element type passes through.
				if (element instanceof ILanguageDefinition) {
					ILanguageDefinition langDef = (ILanguageDefinition)element;
					if ( langDef.getTranslators().size() > 0) {
						return true;
					}
					else {
						return false;
					}
				}
				return true;
			}
		};
	}

	public ILanguageDefinition getLanguageDefinition() {
		return fLanguageDefinition;
	}
	
	public IBuildDefinition getBuildDefinition() {
		return fBuildDefinition;
	}
	
	/**
	 * Null when no stream resolved or was chosen; validatePage keeps the page incomplete in that
	 * case.
	 */
	public String getSearchStreamUUID() {
		return fSearchStreamUUID;
	}
	
	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}
	
	private void loadAvailableStreams() {
		// Replaces the list on each call, so the dialog reflects the repository at the time of the
		// click.
		fAvailableStreams = SCMUtil.getAllStreamsConnections(fTeamRepository);
	}

}
