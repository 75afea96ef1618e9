package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.common.ui.TransportFileEditorInput;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.query.ui.action.Messages;
import com.ibm.team.enterprise.metadata.query.ui.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.standin.client.CollectionEditor;
import com.ibm.team.standin.server.ScannedMetadata;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Workspace;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;

/**
 * J11-J13: the actions of the results view's row menu on rows as a query run gives them: open the
 * loaded file, open the dependency editor, impact analysis.
 */
public class RowActionsTest {
	private static final String BANKING_DEV = "_strBankDev"; //$NON-NLS-1$

	@After
	public void tearDown() throws Exception {
		Server.reset();
		TestUtil.page().closeAllEditors(false);
		ResourcesPlugin.getWorkspace().getRoot().getProject("Accounts").delete(true, null); //$NON-NLS-1$
	}

	@Test
	public void openOpensTheLoadedFile() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Accounts"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		project.getFolder("cobol").create(true, true, null); //$NON-NLS-1$
		IFile file = project.getFile("cobol/ACCTMAIN.cbl"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream("       IDENTIFICATION DIVISION.\n".getBytes()), true, null); //$NON-NLS-1$

		runRowAction(show(row(BANKING_DEV, "_fACCTMAIN")), "Open"); //$NON-NLS-1$ //$NON-NLS-2$
		IEditorPart editor = TestUtil.page().getActiveEditor();
		assertTrue(editor instanceof TextEditor);
		assertEquals(new FileEditorInput(file), editor.getEditorInput());
	}

	@Test
	public void openTellsWhenTheFileIsNotLoaded() throws Exception {
		List<String> message = new ArrayList<String>();
		whenShellOpens(Messages.OpenDefaultEditorAction_NoLocalFile_Title, shell -> message.add(pressOk(shell)));
		runRowAction(show(row(BANKING_DEV, "_fACCTRPT")), "Open"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(NLS.bind(Messages.OpenDefaultEditorAction_NoLocalFile_Message, "ACCTRPT.cbl")), message); //$NON-NLS-1$
		assertEquals(null, TestUtil.page().getActiveEditor());
	}

	@Test
	public void dependencyEditorShowsTheScannedDataUnlessTheFileMayNotBeRead() throws Exception {
		QueryView view = show(row(BANKING_DEV, "_fACCTMAIN"), row(BANKING_DEV, "_fPAYROLL")); //$NON-NLS-1$ //$NON-NLS-2$
		runRowAction(view, "Open Dependency Editor"); //$NON-NLS-1$
		TestUtil.waitUntil("the dependency editor", () -> TestUtil.page().getActiveEditor() instanceof CollectionEditor); //$NON-NLS-1$
		TransportFile file = ((TransportFileEditorInput) TestUtil.page().getActiveEditor().getEditorInput()).getTransportFile();
		assertEquals("ACCTMAIN", file.getLogicalName()); //$NON-NLS-1$
		List<String> dependencies = new ArrayList<String>();
		for (TransportFile.Dependency dependency : file.getDependencies())
			dependencies.add(dependency.getLogicalName());
		assertEquals(List.of("ACCTREC", "ACCTERR", "DATEREC", "COMMAREA"), dependencies); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// PAYROLL.cbl may not be read
		List<String> message = new ArrayList<String>();
		whenShellOpens(Messages.SourceCodeData_ERROR_TITLE, shell -> message.add(pressOk(shell)));
		viewer(view).setSelection(new StructuredSelection(rows(view).get(1)));
		runRowAction(view, "Open Dependency Editor"); //$NON-NLS-1$
		TestUtil.waitUntil("the error", () -> !message.isEmpty()); //$NON-NLS-1$
		assertEquals(List.of(Messages.SourceCodeData_NO_READ_PERMISSION), message);
		assertEquals(1, TestUtil.page().getEditorReferences().length);
	}

	@Test
	public void logicalDependenciesAndImpacts() throws Exception {
		QueryView view = show(row(BANKING_DEV, "_fACCTMAIN")); //$NON-NLS-1$
		whenShellOpens("Impact Analysis", shell -> TestUtil.click(TestUtil.button(shell, "Finish"))); //$NON-NLS-1$ //$NON-NLS-2$
		runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
		assertResults(view, "4 logical dependencies of ACCTMAIN [Stream: Banking Development]", "ACCTREC", "ACCTERR", "DATEREC", "COMMAREA"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		// a change to the copybook ACCTREC affects the programs that include it
		viewer(view).setSelection(new StructuredSelection(rows(view).get(0)));
		whenShellOpens("Impact Analysis", shell -> { //$NON-NLS-1$
			TestUtil.button(shell, "Dependency analysis").setSelection(false); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Change impact analysis")); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Finish")); //$NON-NLS-1$
		});
		runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
		assertResults(view, "3 files logically affected by a change to ACCTREC [Stream: Banking Development]", "ACCTMAIN", "ACCTRPT", "PAYROLL"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void searchPathFindsOnlyTheCopybooksInItsFolders() throws Exception {
		QueryView view = show(row(BANKING_DEV, "_fACCTMAIN")); //$NON-NLS-1$
		List<Object> page = new ArrayList<Object>();
		// its search path is the folder Accounts/copybook only
		whenShellOpens("Impact Analysis", wizard -> page.addAll(searchPath(wizard, "banking.release.dependency"))); //$NON-NLS-1$ //$NON-NLS-2$
		runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
		assertEquals(List.of("COBOL", true), page); //$NON-NLS-1$
		assertResults(view, "2 physical dependencies of ACCTMAIN [Stream: Banking Development]", "ACCTREC", "ACCTERR"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void analysisErrorIsShown() throws Exception {
		QueryView view = show(row(BANKING_DEV, "_fACCTMAIN")); //$NON-NLS-1$
		// the stream's source code data is deleted after the query ran
		ScannedMetadata metadata = ScannedMetadata.of(Server.getDefault());
		metadata.deleteData(metadata.stream(BANKING_DEV));
		List<String> message = new ArrayList<String>();
		whenShellOpens(Messages.ImpactAnalysis_General_Error, shell -> message.add(pressOk(shell)));
		whenShellOpens("Impact Analysis", wizard -> searchPath(wizard, "banking.dev.dependency")); //$NON-NLS-1$ //$NON-NLS-2$
		runRowAction(view, "Impact Analysis..."); //$NON-NLS-1$
		TestUtil.waitUntil("the error", () -> !message.isEmpty()); //$NON-NLS-1$
		assertEquals(List.of("The stream Banking Development holds no scanned data of the file _fACCTMAIN"), message); //$NON-NLS-1$
		assertEquals(1, rows(view).size());
	}

	/**
	 * Applies the search path with the build definition picked in its dialog and presses Finish;
	 * returns the language definition shown and whether Finish was enabled.
	 */
	private static List<Object> searchPath(Shell wizard, String buildDefinition) {
		TestUtil.click(TestUtil.button(wizard, "Apply the search path of a language definition and a build definition")); //$NON-NLS-1$
		String languageDefinition = ((Text) find(wizard, Text.class).get(1)).getText();
		whenShellOpens("Select Build Definition", dialog -> { //$NON-NLS-1$
			Table table = (Table) find(dialog, Table.class).get(0);
			TestUtil.waitUntil("the build definitions", () -> table.getItemCount() > 0); //$NON-NLS-1$
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getText().equals(buildDefinition))
					table.setSelection(i);
			table.notifyListeners(SWT.Selection, new Event());
			TestUtil.click(TestUtil.button(dialog, "OK")); //$NON-NLS-1$
		});
		TestUtil.click((Button) buttons(wizard, "Select...").get(2)); //$NON-NLS-1$
		Button finish = TestUtil.button(wizard, "Finish"); //$NON-NLS-1$
		boolean enabled = finish.isEnabled();
		TestUtil.click(finish);
		return List.of(languageDefinition, enabled);
	}

	/** A row as a query run gives it: the file's bindings and the repository's id. */
	private static SelectResult row(String streamId, String fileItemId) throws Exception {
		ScannedMetadata metadata = ScannedMetadata.of(Server.getDefault());
		Workspace stream = metadata.stream(streamId);
		SelectResult row = metadata.row(stream, metadata.file(stream, UUID.valueOf(fileItemId)));
		row.add(new Binding("repositoryId", Server.getDefault().getRepository().getId().getUuidValue())); //$NON-NLS-1$
		return row;
	}

	/** Shows the rows in the results view with the first one selected. */
	private static QueryView show(SelectResult... rows) throws Exception {
		QueryView view = (QueryView) TestUtil.page().showView(QueryView.ID);
		view.setColumns(ImpactAnalysisUtils.getViewerColumns());
		view.setInput(new ArrayList<SelectResult>(List.of(rows)));
		viewer(view).setSelection(new StructuredSelection(rows[0]));
		return view;
	}

	private static TableViewer viewer(QueryView view) {
		return (TableViewer) view.getSite().getSelectionProvider();
	}

	@SuppressWarnings("unchecked")
	private static List<SelectResult> rows(QueryView view) {
		return (List<SelectResult>) viewer(view).getInput();
	}

	/** Opens the context menu of the view's selected row and chooses the item. */
	private static void runRowAction(QueryView view, String label) {
		TestUtil.page().activate(view);
		Menu menu = viewer(view).getTable().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem found = null;
		for (MenuItem item : menu.getItems())
			if (label.equals(item.getText()))
				found = item;
		assertNotNull(label + " in the row's menu", found); //$NON-NLS-1$
		found.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
	}

	/** Waits for the results of an analysis: the status line and the logical names of the rows. */
	private static void assertResults(QueryView view, String status, String... logicalNames) {
		Label label = (Label) viewer(view).getTable().getParent().getChildren()[0];
		TestUtil.waitUntil(status, () -> label.getText().equals(status));
		List<String> names = new ArrayList<String>();
		for (SelectResult row : rows(view))
			names.add(ViewUtil.getBindingValue(row, "logicalName")); //$NON-NLS-1$
		assertEquals(List.of(logicalNames), names);
	}

	/** Once a dialog with the title opens, does the action on it (as a user would). */
	private static void whenShellOpens(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells())
				if (title.equals(shell.getText()) && shell.isVisible()) {
					action.accept(shell);
					return;
				}
			if (System.currentTimeMillis() < end)
				display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
	}

	/** Presses OK in a message dialog and returns its message. */
	private static String pressOk(Shell shell) {
		String message = null;
		for (Control label : find(shell, Label.class))
			if (((Label) label).getText().length() > 0)
				message = ((Label) label).getText();
		TestUtil.click(TestUtil.button(shell, "OK")); //$NON-NLS-1$
		return message;
	}

	private static List<Control> buttons(Control control, String text) {
		List<Control> result = new ArrayList<Control>();
		for (Control button : find(control, Button.class))
			if (text.equals(((Button) button).getText()))
				result.add(button);
		return result;
	}

	private static List<Control> find(Control control, Class<?> type) {
		List<Control> result = new ArrayList<Control>();
		if (type.isInstance(control))
			result.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				result.addAll(find(child, type));
		return result;
	}
}
