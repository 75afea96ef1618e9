package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.common.ui.TransportFileEditorInput;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.query.ui.action.Messages;
import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.standin.client.CollectionEditor;
import com.ibm.team.standin.server.ScannedMetadata;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Versionable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;

/**
 * The actions of the results view's row menu on rows as a query run gives them: open the
 * loaded file, open the dependency editor, impact analysis.
 */
public class RowActionsTest {
	/**
	 * Stream id given to TestUtil.row, Server.getItem and ScannedMetadata.stream; the status lines
	 * of its results call this stream Banking Development.
	 */
	private static final String BANKING_DEV = "_strBankDev"; //$NON-NLS-1$

	/**
	 * Undoes each test's side effects. Editors close without saving, and the project is deleted
	 * with force. localFile creates the project again in every test that needs it, and
	 * IProject.create throws if the project already exists.
	 */
	@After
	public void tearDown() throws Exception {
		Server.reset();
		TestUtil.page().closeAllEditors(false);
		ResourcesPlugin.getWorkspace().getRoot().getProject("Accounts").delete(true, null); //$NON-NLS-1$
		TestUtil.unshareAll();
	}

	/** ACCTMAIN.cbl in the project Accounts of the Eclipse workspace. */
	private static IFile localFile() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Accounts"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		project.getFolder("cobol").create(true, true, null); //$NON-NLS-1$
		IFile file = project.getFile("cobol/ACCTMAIN.cbl"); //$NON-NLS-1$
		// The one COBOL line only gives the file some content. The tests compare editor inputs,
		// not text.
		file.create(new ByteArrayInputStream("       IDENTIFICATION DIVISION.\n".getBytes()), true, null); //$NON-NLS-1$
		return file;
	}

	@Test
	public void openOpensTheLoadedFile() throws Exception {
		// The row's file exists locally here, so Open must find it and open that IFile rather than
		// a repository copy.
		IFile file = localFile();
		TestUtil.runRowAction(TestUtil.show(TestUtil.row(BANKING_DEV, "_fACCTMAIN")), "Open"); //$NON-NLS-1$ //$NON-NLS-2$
		IEditorPart editor = TestUtil.page().getActiveEditor();
		assertTrue(editor instanceof TextEditor);
		assertEquals(new FileEditorInput(file), editor.getEditorInput());
	}

	@Test
	public void openTellsWhenTheFileIsNotLoaded() throws Exception {
		List<String> message = new ArrayList<String>();
		// pressOk returns the dialog's message, which the list collects so it can be checked after
		// the action returns.
		TestUtil.whenShellOpens(Messages.OpenDefaultEditorAction_NoLocalFile_Title, shell -> message.add(TestUtil.pressOk(shell)));
		TestUtil.runRowAction(TestUtil.show(TestUtil.row(BANKING_DEV, "_fACCTRPT")), "Open"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(NLS.bind(Messages.OpenDefaultEditorAction_NoLocalFile_Message, "ACCTRPT.cbl")), message); //$NON-NLS-1$
		// No editor is active, which shows that the missing file led only to the message.
		assertEquals(null, TestUtil.page().getActiveEditor());
	}

	@Test
	public void dependencyEditorShowsTheScannedDataUnlessTheFileMayNotBeRead() throws Exception {
		// Two rows are shown. The first run acts on ACCTMAIN, as the check on the logical name
		// below shows.
		QueryView view = TestUtil.show(TestUtil.row(BANKING_DEV, "_fACCTMAIN"), TestUtil.row(BANKING_DEV, "_fPAYROLL")); //$NON-NLS-1$ //$NON-NLS-2$
		TestUtil.runRowAction(view, "Open Dependency Editor"); //$NON-NLS-1$
		// The editor opens later than the action returns, so the test polls until the active
		// editor is a CollectionEditor.
		TestUtil.waitUntil("the dependency editor", () -> TestUtil.page().getActiveEditor() instanceof CollectionEditor); //$NON-NLS-1$
		TransportFile file = ((TransportFileEditorInput) TestUtil.page().getActiveEditor().getEditorInput()).getTransportFile();
		assertEquals("ACCTMAIN", file.getLogicalName()); //$NON-NLS-1$
		List<String> dependencies = new ArrayList<String>();
		for (TransportFile.Dependency dependency : file.getDependencies())
			dependencies.add(dependency.getLogicalName());
		// The list is compared as a whole, so both the names and the order of the scanned
		// dependencies matter.
		assertEquals(List.of("ACCTREC", "ACCTERR", "DATEREC", "COMMAREA"), dependencies); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// PAYROLL.cbl may not be read
		List<String> message = new ArrayList<String>();
		TestUtil.whenShellOpens(Messages.SourceCodeData_ERROR_TITLE, shell -> message.add(TestUtil.pressOk(shell)));
		// Selects the second row, PAYROLL, so that the same action now runs on a file that may not
		// be read.
		TestUtil.viewer(view).setSelection(new StructuredSelection(rows(view).get(1)));
		TestUtil.runRowAction(view, "Open Dependency Editor"); //$NON-NLS-1$
		TestUtil.waitUntil("the error", () -> !message.isEmpty()); //$NON-NLS-1$
		assertEquals(List.of(Messages.SourceCodeData_NO_READ_PERMISSION), message);
		// Only the ACCTMAIN dependency editor is open, so the refused file added none.
		assertEquals(1, TestUtil.page().getEditorReferences().length);
	}

	@Test
	public void dependencyEditorOfALoadedFileShowsItsStreamsScannedData() throws Exception {
		// ACCTMAIN.cbl loaded from Deb's repository workspace, which delivers to Banking Development
		IFile file = localFile();
		// Ties the local ACCTMAIN.cbl to the repository item through a share in the workspace's
		// sandbox. The editor action then resolves the file's stream from the repository workspace
		// that the share uses.
		Sandbox sandbox = (Sandbox) SharingManager.getInstance().getSandbox(new PathLocation(file.getWorkspace().getRoot().getLocation()), false);
		Versionable item = (Versionable) Server.getDefault().getItem("_fACCTMAIN"); //$NON-NLS-1$
		sandbox.addShare(new Share(sandbox, new RelativeLocation("Accounts", "cobol", "ACCTMAIN.cbl"), SCMPlatform.getWorkspaceManager(Server.getDefault().getRepository()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.getWorkspaceConnection((IWorkspaceHandle) Server.getDefault().getItem("_wsDeb"), null), item.getComponent(), item)); //$NON-NLS-1$
		TestUtil.runRowAction(TestUtil.show(TestUtil.row(BANKING_DEV, "_fACCTMAIN")), "Open"); //$NON-NLS-1$ //$NON-NLS-2$
		IEditorPart editor = TestUtil.page().getActiveEditor();
		// The editor's first StyledText is its text area. The dependency editor is opened from
		// that text area's context menu, not from a results row.
		TestUtil.chooseFromMenu(TestUtil.widgets(editor.getSite().getShell(), StyledText.class).get(0).getMenu(), "Open Dependency Editor"); //$NON-NLS-1$
		assertTrue(TestUtil.page().getActiveEditor() instanceof CollectionEditor);
		List<String> fields = new ArrayList<String>();
		for (Text text : TestUtil.widgets(editor.getSite().getShell(), Text.class))
			fields.add(text.getText());
		// containsAll ignores order and any other fields. The list itself is the failure message,
		// so a failure shows what was found.
		assertTrue(fields.toString(), fields.containsAll(List.of("Banking Development", "ACCTMAIN", "PROGRAM", "COBOL"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void logicalDependenciesAndImpacts() throws Exception {
		QueryView view = TestUtil.show(TestUtil.row(BANKING_DEV, "_fACCTMAIN")); //$NON-NLS-1$
		// Pressing Finish with the wizard's defaults gives the logical dependencies, as the status
		// line below shows.
		TestUtil.whenShellOpens("Impact Analysis", shell -> TestUtil.click(TestUtil.button(shell, "Finish"))); //$NON-NLS-1$ //$NON-NLS-2$
		TestUtil.runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
		assertResults(view, "4 logical dependencies of ACCTMAIN [Stream: Banking Development]", "ACCTREC", "ACCTERR", "DATEREC", "COMMAREA"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		// a change to the copybook ACCTREC affects the programs that include it
		TestUtil.viewer(view).setSelection(new StructuredSelection(rows(view).get(0)));
		TestUtil.whenShellOpens("Impact Analysis", shell -> { //$NON-NLS-1$
			// Button.setSelection sends no selection event, so the default analysis box is cleared
			// quietly. The change impact choice is made with a click, which the wizard sees.
			TestUtil.button(shell, "Dependency analysis").setSelection(false); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Change impact analysis")); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Finish")); //$NON-NLS-1$
		});
		TestUtil.runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
		// The rows of the first analysis now fill the view, and row 0 is ACCTREC. The second
		// analysis therefore runs on that copybook.
		assertResults(view, "3 files logically affected by a change to ACCTREC [Stream: Banking Development]", "ACCTMAIN", "ACCTRPT", "PAYROLL"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void searchPathFindsOnlyTheCopybooksInItsFolders() throws Exception {
		QueryView view = TestUtil.show(TestUtil.row(BANKING_DEV, "_fACCTMAIN")); //$NON-NLS-1$
		List<Object> page = new ArrayList<Object>();
		// its search path is the folder Accounts/copybook only
		TestUtil.whenShellOpens("Impact Analysis", wizard -> page.addAll(searchPath(wizard, "banking.release.dependency"))); //$NON-NLS-1$ //$NON-NLS-2$
		TestUtil.runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
		// COBOL and true mean the language definition was found and the chosen build definition
		// made the wizard complete.
		assertEquals(List.of("COBOL", true), page); //$NON-NLS-1$
		// Only two copybooks are found, against four logical dependencies, because the search path
		// covers just one folder.
		assertResults(view, "2 physical dependencies of ACCTMAIN [Stream: Banking Development]", "ACCTREC", "ACCTERR"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void analysisOfARepositoryFileInTeamArtifacts() throws Exception {
		// Shows the results view before the analysis starts, so that assertResults can read its
		// table and status line.
		QueryView view = (QueryView) TestUtil.page().showView(QueryView.ID);
		TreeViewer viewer = TestUtil.teamArtifacts().getViewer();
		Object banking = TestUtil.projectArea(viewer, "Banking"); //$NON-NLS-1$
		Object stream = TestUtil.child(viewer, TestUtil.child(viewer, banking, "Source Control"), "Banking Development"); //$NON-NLS-1$ //$NON-NLS-2$
		viewer.setSelection(new StructuredSelection(TestUtil.child(viewer, stream, "Accounts/cobol/ACCTMAIN.cbl"))); //$NON-NLS-1$
		TestUtil.whenShellOpens("Impact Analysis", shell -> TestUtil.click(TestUtil.button(shell, "Finish"))); //$NON-NLS-1$ //$NON-NLS-2$
		TestUtil.chooseFromMenu(viewer.getTree().getMenu(), "Impact Analysis..."); //$NON-NLS-1$
		// The file node's label, ACCTMAIN.cbl, is the name used in the status, unlike the logical
		// name ACCTMAIN given for a row.
		assertResults(view, "4 logical dependencies of ACCTMAIN.cbl [Stream: Banking Development]", "ACCTREC", "ACCTERR", "DATEREC", "COMMAREA"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	public void analysisErrorIsShown() throws Exception {
		QueryView view = TestUtil.show(TestUtil.row(BANKING_DEV, "_fACCTMAIN")); //$NON-NLS-1$
		// the stream's source code data is deleted after the query ran
		ScannedMetadata metadata = ScannedMetadata.of(Server.getDefault());
		// Deleted after show, so the rows exist but the analysis finds no data for them.
		metadata.deleteData(metadata.stream(BANKING_DEV));
		List<String> message = new ArrayList<String>();
		TestUtil.whenShellOpens(Messages.ImpactAnalysis_General_Error, shell -> message.add(TestUtil.pressOk(shell)));
		TestUtil.whenShellOpens("Impact Analysis", wizard -> searchPath(wizard, "banking.dev.dependency")); //$NON-NLS-1$ //$NON-NLS-2$
		// the analysis job ends cancelled, without going on to show results it does not have
		List<IStatus> ended = new ArrayList<IStatus>();
		// Picks out the analysis job by the end of its class name and records the status it ended
		// with.
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().getClass().getName().endsWith("ComputeAndShowResultsJob")) //$NON-NLS-1$
					ended.add(event.getResult());
			}
		};
		// The listener is removed in finally so that it does not outlive this test if the wait
		// fails.
		Job.getJobManager().addJobChangeListener(listener);
		try {
			TestUtil.runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
			// Waits for both the error dialog and the job's end, because either may come first.
			TestUtil.waitUntil("the error", () -> !message.isEmpty() && !ended.isEmpty()); //$NON-NLS-1$
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
		assertEquals(List.of("The stream Banking Development holds no scanned data of the file _fACCTMAIN"), message); //$NON-NLS-1$
		assertEquals(IStatus.CANCEL, ended.get(0).getSeverity());
		// The view still holds the single row from the query, so the failed analysis replaced
		// nothing.
		assertEquals(1, rows(view).size());
	}

	@Test
	public void analysisOfAFileOfADeletedStreamOffersNoSearchPath() throws Exception {
		QueryView view = TestUtil.show(TestUtil.row(BANKING_DEV, "_fACCTMAIN")); //$NON-NLS-1$
		// the stream is deleted after the query ran: its file's language definition is not found
		Server.getDefault().remove(Server.getDefault().getItem(BANKING_DEV));
		List<String> message = new ArrayList<String>();
		TestUtil.whenShellOpens(Messages.ImpactAnalysis_ERROR_TITLE, shell -> message.add(TestUtil.pressOk(shell)));
		List<Boolean> enabled = new ArrayList<Boolean>();
		TestUtil.whenShellOpens("Impact Analysis", wizard -> { //$NON-NLS-1$
			// Both states are read before Cancel is pressed, because the wizard's widgets are gone
			// once it closes.
			enabled.add(TestUtil.button(wizard, "Apply the search path of a language definition and a build definition").isEnabled()); //$NON-NLS-1$
			enabled.add(TestUtil.button(wizard, "Finish").isEnabled()); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(wizard, "Cancel")); //$NON-NLS-1$
		});
		TestUtil.runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
		TestUtil.waitUntil("the error", () -> !message.isEmpty()); //$NON-NLS-1$
		assertEquals(List.of(false, false), enabled);
	}

	/**
	 * Applies the search path with the build definition picked in its dialog and presses Finish;
	 * returns the language definition shown and whether Finish was enabled.
	 */
	private static List<Object> searchPath(Shell wizard, String buildDefinition) {
		// Choosing this option gives the wizard's second Text its language definition, which is
		// read next.
		TestUtil.click(TestUtil.button(wizard, "Apply the search path of a language definition and a build definition")); //$NON-NLS-1$
		String languageDefinition = ((Text) TestUtil.widgets(wizard, Text.class).get(1)).getText();
		// Registered before the Select... click below opens the dialog. The table fills later,
		// hence the wait. If several rows match, the last one stays selected, and if none match,
		// nothing is selected.
		TestUtil.whenShellOpens("Select Build Definition", dialog -> { //$NON-NLS-1$
			Table table = (Table) TestUtil.widgets(dialog, Table.class).get(0);
			TestUtil.waitUntil("the build definitions", () -> table.getItemCount() > 0); //$NON-NLS-1$
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getText().equals(buildDefinition))
					table.setSelection(i);
			// Table.setSelection sends no event, so the selection is announced by hand for the
			// dialog to see it.
			table.notifyListeners(SWT.Selection, new Event());
			TestUtil.click(TestUtil.button(dialog, "OK")); //$NON-NLS-1$
		});
		// Several buttons share the text Select..., and the third one opens the build definition
		// dialog.
		TestUtil.click((Button) buttons(wizard, "Select...").get(2)); //$NON-NLS-1$
		Button finish = TestUtil.button(wizard, "Finish"); //$NON-NLS-1$
		// Read before the click, because Finish closes the wizard.
		boolean enabled = finish.isEnabled();
		TestUtil.click(finish);
		return List.of(languageDefinition, enabled);
	}

	@SuppressWarnings("unchecked")
	private static List<SelectResult> rows(QueryView view) {
		// The viewer's input is the list of SelectResult rows that the view was given.
		return (List<SelectResult>) TestUtil.viewer(view).getInput();
	}

	/** Waits for the results of an analysis: the status line and the logical names of the rows. */
	private static void assertResults(QueryView view, String status, String... logicalNames) {
		// The status line is the first child of the table's parent.
		Label label = (Label) TestUtil.viewer(view).getTable().getParent().getChildren()[0];
		// Waits for this exact text. A second analysis in the same test therefore needs a
		// different status to be told apart from the first.
		TestUtil.waitUntil(status, () -> label.getText().equals(status));
		List<String> names = new ArrayList<String>();
		for (SelectResult row : rows(view))
			names.add(ViewUtil.getBindingValue(row, "logicalName")); //$NON-NLS-1$
		assertEquals(List.of(logicalNames), names);
	}

	/**
	 * Returns every Button under the control whose text is equal, in the order of
	 * TestUtil.widgets. Callers pick one by index when labels repeat.
	 */
	private static List<Control> buttons(Control control, String text) {
		List<Control> result = new ArrayList<Control>();
		for (Control button : TestUtil.widgets(control, Button.class))
			if (text.equals(((Button) button).getText()))
				result.add(button);
		return result;
	}
}
