/*
 * Wizard page where a check box turns the search path on and two browse buttons pick the
 * definitions it needs. Each browse first checks the login, opens a selection dialog, and stores a
 * valid pick in a volatile field and its read-only text field. The check box listener and both
 * browse methods end in validatePage, which enables or disables the definition controls, hands the
 * build definition to the shared SparseLoadModel and sets the error message and page completeness.
 * The three getters return the fields, not widget state.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.dialogs.DependencyBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the load with dependencies: whether dependencies are found through a search path,
 * and if so the language definition and the build definition that give it. The choices are kept in
 * fields, because the wizard reads them from a background thread.
 */
public class SearchPathPage extends WizardPage {

	/**
	 * This is the width hint in pixels for each of the two read-only text fields.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	/**
	 * May be null; isLoggedIn and validatePage both treat null as not logged in.
	 */
	private final ITeamRepository repo;
	/**
	 * Shared with the rest of the wizard; validatePage writes the applicable build definition into
	 * it.
	 */
	private final SparseLoadModel model;
	/**
	 * Written only by the check box listener, so it starts false and the definition controls start
	 * disabled.
	 */
	private volatile boolean applySearchPath;
	private volatile ILanguageDefinition langdef;
	private volatile IBuildDefinition builddef;

	private Button applySearchPathButton;
	private Label langdefLabel;
	private Text langdefField;
	private Button langdefButton;
	private Label builddefLabel;
	private Text builddefField;
	private Button builddefButton;

	public SearchPathPage(ITeamRepository repo, SparseLoadModel model) {
		super(SearchPathPage.class.getName());
		setTitle(Messages.SparseLoadWizard_SearchPathPage_Title);
		setDescription(Messages.SparseLoadWizard_SearchPathPage_Description);
		this.repo = repo;
		this.model = model;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns hold a label, a field and a browse button per row; the check box spans all
		// three.
		GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getWizardPageMargins()).applyTo(composite);

		applySearchPathButton = new Button(composite, SWT.CHECK);
		applySearchPathButton.setText(Messages.SparseLoadWizard_SearchPathPage_ApplySearchPath);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(applySearchPathButton);
		applySearchPathButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Copied before validatePage so that validatePage reads the new state.
				applySearchPath = applySearchPathButton.getSelection();
				validatePage();
			}
		});

		langdefLabel = new Label(composite, SWT.NONE);
		langdefLabel.setText(Messages.SparseLoadWizard_SearchPathPage_LanguageDefinition);
		langdefField = createField(composite);
		langdefButton = new Button(composite, SWT.PUSH);
		langdefButton.setText(Messages.SparseLoadWizard_SearchPathPage_Browse);
		langdefButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseLanguageDefinition();
			}
		});

		builddefLabel = new Label(composite, SWT.NONE);
		builddefLabel.setText(Messages.SparseLoadWizard_SearchPathPage_BuildDefinition);
		builddefField = createField(composite);
		builddefButton = new Button(composite, SWT.PUSH);
		builddefButton.setText(Messages.SparseLoadWizard_SearchPathPage_Browse);
		builddefButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseBuildDefinition();
			}
		});

		Dialog.applyDialogFont(composite);
		setControl(composite);
		// Runs last because it touches every label, field and button; it also shows the login
		// error on a page opened while logged out.
		validatePage();
	}

	private static Text createField(Composite parent) {
		Text field = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).hint(SIZING_TEXT_FIELD_WIDTH, SWT.DEFAULT).applyTo(field);
		return field;
	}

	/**
	 * Offers the z/OS language definitions that have translators, of every project area.
	 */
	private void browseLanguageDefinition() {
		// Returns without validatePage, so the login error stays and completeness is left as it
		// was.
		if (!isLoggedIn())
			return;
		LanguageDefinitionSelectionDialog dialog = new LanguageDefinitionSelectionDialog(getShell(), repo, null,
				getLangDefFilter(), IZosLanguageDefinition.ITEM_TYPE);
		if (dialog.open() == Window.OK) {
			ISystemDefinition selected = dialog.getSelectedSystemDefinition();
			// A cancelled dialog or a pick of another type keeps the previous choice.
			if (selected instanceof ILanguageDefinition) {
				langdef = (ILanguageDefinition) selected;
				langdefField.setText(langdef.getName());
			}
		}
		// Also runs after a cancel, which re-sends the current build definition to the model.
		validatePage();
	}

	/**
	 * Offers the dependency build definitions; no project area or platform narrows them here,
	 * because the files may come from any stream.
	 */
	private void browseBuildDefinition() {
		if (!isLoggedIn())
			return;
		DependencyBuildDefinitionSelectionDialog dialog = new DependencyBuildDefinitionSelectionDialog(getShell(), false, null, null);
		if (dialog.open() == Window.OK) {
			IBuildDefinition selected = dialog.getFirstSelectedBuildDefinition();
			// A null pick keeps the previous build definition.
			if (selected != null) {
				builddef = selected;
				// The field shows the definition's ID, while the language field shows a name.
				builddefField.setText(builddef.getId());
			}
		}
		validatePage();
	}

	private boolean isLoggedIn() {
		if (repo != null && repo.loggedIn())
			return true;
		setErrorMessage(Messages.SparseLoadWizard_SearchPathPage_NotLoggedIn);
		return false;
	}

	/**
	 * Hides language definitions with no translators.
	 */
	private static ViewerFilter getLangDefFilter() {
		return new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Elements of any other type always pass; only language definitions are tested.
				return !(element instanceof ILanguageDefinition) || ((ILanguageDefinition) element).getTranslators().size() > 0;
			}
		};
	}

	/**
	 * The definitions are needed only while the search path applies. The model takes the build
	 * definition that applies, or none.
	 */
	private void validatePage() {
		boolean enabled = applySearchPath;
		langdefLabel.setEnabled(enabled);
		langdefField.setEnabled(enabled);
		langdefButton.setEnabled(enabled);
		builddefLabel.setEnabled(enabled);
		builddefField.setEnabled(enabled);
		builddefButton.setEnabled(enabled);
		// Unchecking sends null to the model but keeps builddef, so checking again restores it
		// without browsing.
		model.setBuildDefinition(applySearchPath ? builddef : null);

		String error = null;
		// Only the first failing check is reported: with the box checked and nothing chosen, the
		// page asks for the language definition before the build definition.
		if (repo == null || !repo.loggedIn())
			error = Messages.SparseLoadWizard_SearchPathPage_NotLoggedIn;
		else if (applySearchPath && langdef == null)
			error = Messages.SparseLoadWizard_SearchPathPage_LangdefRequired;
		else if (applySearchPath && builddef == null)
			error = Messages.SparseLoadWizard_SearchPathPage_BuilddefRequired;
		setErrorMessage(error);
		// With the box unchecked and the user logged in, the page is complete with no definitions
		// chosen.
		setPageComplete(error == null);
	}

	public boolean applySearchPath() {
		return applySearchPath;
	}

	/**
	 * Returns the last pick even while the search path is off; callers should check
	 * applySearchPath() first.
	 */
	public ILanguageDefinition getLangdef() {
		return langdef;
	}

	public IBuildDefinition getBuilddef() {
		return builddef;
	}
}
