/*
 * Exercises the saved query actions of Team Artifacts: edit, duplicate, rename, delete and run.
 * showSharedQueries walks the navigator to the Shared Queries node of the Banking project area
 * before each test. After each test, reset closes editors, restores the server's queries and
 * refreshes the tree. Actions that open dialogs block until the dialog closes, so each test first
 * arms onDialog or answer with what to do in the dialog and then chooses the menu entry; those
 * callbacks run from timers on the UI thread while the dialog's event loop spins.
 */
package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.ui.action.Messages;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor;
import com.ibm.team.enterprise.metadata.query.ui.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.standin.server.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The saved queries managed from their menu in Team Artifacts and the view's Delete. */
public class ManageQueriesTest {
	private static final String COBOL = "COBOL programs"; //$NON-NLS-1$
	private static final String COPYBOOKS = "Copybooks in Accounts"; //$NON-NLS-1$

	private TeamArtifactsNavigator view;
	private TreeViewer viewer;
	/**
	 * The Shared Queries node that shown and query read their children from.
	 */
	private Object sharedQueries;

	@Before
	public void showSharedQueries() throws Exception {
		view = TestUtil.teamArtifacts();
		viewer = view.getViewer();
		Object repository = TestUtil.child(viewer, null, "Sample repository [https://localhost:9443/ccm]"); //$NON-NLS-1$
		Object sourceCodeData = TestUtil.child(viewer, TestUtil.child(viewer, repository, "Banking"), "Source Code Data"); //$NON-NLS-1$ //$NON-NLS-2$
		sharedQueries = TestUtil.child(viewer, sourceCodeData, "Shared Queries"); //$NON-NLS-1$
	}

	@After
	public void reset() {
		TestUtil.page().closeAllEditors(false);
		Server.reset();
		// The refresh drops nodes of queries that the test changed, so the next test's lookups see
		// the restored server.
		viewer.refresh();
	}

	/** The queries that Team Artifacts shows. */
	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		// Expanding the node creates its children; labels come in the tree's order.
		for (Object query : TestUtil.expand(viewer, sharedQueries))
			names.add(((QueryNodeEE) query).getLabel());
		return names;
	}

	private QueryNodeEE query(String name) {
		return (QueryNodeEE) TestUtil.child(viewer, sharedQueries, name);
	}

	private static IMetadataQueryClient client(QueryNodeEE query) {
		return (IMetadataQueryClient) ((ITeamRepository) query.getProjectAreaHandle().getOrigin()).getClientLibrary(IMetadataQueryClient.class);
	}

	/** Selects the nodes and chooses the entry of the Team Artifacts context menu, as a right-click shows it. */
	private void menu(String entry, Object... selected) {
		viewer.setSelection(new StructuredSelection(selected));
		Menu menu = viewer.getControl().getMenu();
		// Show is sent first, so the menu's entries are filled in as on a right-click.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (entry.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		// Fails the test when no entry has exactly this label.
		fail("No menu entry " + entry); //$NON-NLS-1$
	}

	/** Does the action to the next dialog that shows, while the call that opens it blocks. */
	private static void onDialog(Consumer<Shell> action) {
		final Display display = Display.getCurrent();
		// Polls every 100 ms from the UI thread; the timers still run inside the modal loop of the
		// blocking call.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && shell.getData() instanceof Dialog) {
						action.accept(shell);
						return;
					}
				// No dialog yet, so it tries again in 100 ms, with no limit.
				display.timerExec(100, this);
			}
		});
	}

	/** Presses the button of the next dialog, and records in said what the dialog said. */
	private static List<String> answer(String button, List<String> said) {
		onDialog(shell -> {
			// Texts are read before the click, while the dialog is still open.
			texts(shell, said);
			TestUtil.click(TestUtil.button(shell, button));
		});
		return said;
	}

	private static void texts(Control control, List<String> texts) {
		// Label and CLabel are separate classes, so both are checked; composites are searched
		// depth first.
		if (control instanceof Label)
			texts.add(((Label) control).getText());
		if (control instanceof CLabel)
			texts.add(((CLabel) control).getText());
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				texts(child, texts);
	}

	private static Text text(Control control) {
		// Returns the first Text in depth-first order, or null when there is none.
		if (control instanceof Text)
			return (Text) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				if (text(child) != null)
					return text(child);
		return null;
	}

	@Test
	public void editOpensTheSavedQuery() {
		menu(Messages.EditMetadataQueryAction_LABEL, query(COBOL));
		IEditorPart editor = TestUtil.page().getActiveEditor();
		assertTrue(editor instanceof QueryEditor);
		assertEquals(COBOL, editor.getTitle());
		assertFalse(editor.isDirty());
	}

	@Test
	public void editOfAQueryNoLongerSavedShowsWhy() throws Exception {
		QueryNodeEE query = query(COBOL);
		// Deletes the query on the server only, so the navigator still shows the node that the
		// menu acts on.
		client(query).deleteMetadataQueries(query.getProjectAreaHandle(), new String[] { COBOL }, null);
		List<String> said = answer("OK", new ArrayList<String>()); //$NON-NLS-1$
		menu(Messages.EditMetadataQueryAction_LABEL, query);
		assertTrue(said.toString(), said.contains("The query \"COBOL programs\" could not be opened for editing: No saved query named \"COBOL programs\".")); //$NON-NLS-1$
		// The failed edit must not leave an editor open.
		assertEquals(0, TestUtil.page().getEditorReferences().length);
	}

	@Test
	public void duplicateOpensANewDirtyCopyThatSavesAsANewQuery() {
		menu(Messages.DuplicateMetadataQueryAction_LABEL, query(COBOL));
		IEditorPart editor = TestUtil.page().getActiveEditor();
		assertEquals("Copy of COBOL programs", editor.getTitle()); //$NON-NLS-1$
		assertTrue(editor.isDirty());
		// The copy is not saved yet, so Team Artifacts still lists only the two queries.
		assertEquals(List.of(COBOL, COPYBOOKS), shown());

		editor.doSave(null);
		TestUtil.waitUntil("the copy in Team Artifacts", () -> shown().contains("Copy of COBOL programs")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(editor.isDirty());
	}

	@Test
	public void renameRenamesTheQuery() throws Exception {
		QueryNodeEE query = query(COBOL);
		onDialog(shell -> {
			text(shell).setText("Main programs"); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "OK")); //$NON-NLS-1$
		});
		menu(Messages.RenameMetadataQueryAction_LABEL, query);
		// The expected order puts the renamed query after Copybooks in Accounts, both in the tree
		// and in the server's names.
		TestUtil.waitUntil("the new name in Team Artifacts", () -> shown().equals(List.of(COPYBOOKS, "Main programs"))); //$NON-NLS-1$
		assertEquals(List.of(COPYBOOKS, "Main programs"), client(query).getQueryNames(query.getProjectAreaHandle())); //$NON-NLS-1$
	}

	@Test
	public void renameRefusesAnInvalidOrUnchangedName() throws Exception {
		List<String> said = new ArrayList<String>();
		List<String> error = new ArrayList<String>();
		onDialog(shell -> {
			// A blank name is refused in the dialog itself: its message is recorded, and OK must
			// be disabled.
			text(shell).setText(" "); //$NON-NLS-1$
			texts(shell, said);
			said.add("OK enabled: " + TestUtil.button(shell, "OK").isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
			text(shell).setText(COBOL);
			// Armed before the click, because clicking OK with the unchanged name opens an error
			// dialog that blocks the click until it is answered.
			answer("OK", error); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "OK")); //$NON-NLS-1$
		});
		menu(Messages.RenameMetadataQueryAction_LABEL, query(COBOL));
		assertTrue(said.toString(), said.contains("The query name must not be empty.")); //$NON-NLS-1$
		assertTrue(said.toString(), said.contains("OK enabled: false")); //$NON-NLS-1$
		assertTrue(error.toString(), error.contains(Messages.RenameMetadataQueryAction_ERROR1));
		// Neither attempt renamed the query.
		assertEquals(List.of(COBOL, COPYBOOKS), shown());
	}

	@Test
	public void deleteDeletesTheSelectedQueriesAndClosesTheirEditors() throws Exception {
		// An editor is opened first, so the test can check that deleting its query closes it.
		menu(Messages.EditMetadataQueryAction_LABEL, query(COBOL));
		viewer.setSelection(new StructuredSelection(new Object[] { query(COBOL), query(COPYBOOKS) }));
		// Activating the view makes the Edit Delete command reach the Team Artifacts handler.
		TestUtil.page().activate(view);
		List<String> said = answer("Yes", new ArrayList<String>()); //$NON-NLS-1$
		// Runs the workbench Delete command, as the Delete key would.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.EDIT_DELETE, null);
		assertTrue(said.toString(), said.contains(Messages.DeleteMetadataQueryAction_CONFIRM_MESSAGE));
		TestUtil.waitUntil("no queries in Team Artifacts", () -> shown().isEmpty()); //$NON-NLS-1$
		assertEquals(0, TestUtil.page().getEditorReferences().length);
	}

	@Test
	public void declinedDeleteLeavesTheQuery() throws Exception {
		answer("No", new ArrayList<String>()); //$NON-NLS-1$
		// The literal label selects the menu's Delete entry, and the armed No declines the
		// confirmation.
		menu("Delete", query(COBOL)); //$NON-NLS-1$
		QueryNodeEE query = query(COBOL);
		// Both queries remain on the server.
		assertEquals(List.of(COBOL, COPYBOOKS), client(query).getQueryNames(query.getProjectAreaHandle()));
	}

	@Test
	public void openRunsTheQuery() {
		// The view is hidden first, so its appearing shows that the query was run.
		if (TestUtil.page().findView(QueryView.ID) != null)
			TestUtil.page().hideView(TestUtil.page().findView(QueryView.ID));
		menu(Messages.RunAction_LABEL, query(COBOL));
		TestUtil.waitUntil("the query results", () -> TestUtil.page().findView(QueryView.ID) != null); //$NON-NLS-1$
	}
}
