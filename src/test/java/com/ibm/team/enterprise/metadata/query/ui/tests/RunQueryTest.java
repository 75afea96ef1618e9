package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertEquals;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.query.ui.action.Messages;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.standin.server.ScannedMetadata;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Workspace;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * A query runs from its node (double-click, Run in its menu) and from the editor's Run;
 * the stand-in server computes the rows from the sample data; the results view exports them.
 */
public class RunQueryTest {
	private static final String COPYBOOKS = "Copybooks in Accounts"; //$NON-NLS-1$
	private static final String EXPORT = "Export Query Results"; //$NON-NLS-1$

	private interface Start {
		void run() throws Exception;
	}

	@After
	public void tearDown() {
		TestUtil.page().closeAllEditors(false);
		Server.reset();
	}

	@Test
	public void doubleClickShowsTheFilesMatchingBothConditionsInTheQueryColumns() throws Exception {
		// copybooks of the component Accounts in Banking Development, by file name descending
		Table table = run(() -> doubleClick(COPYBOOKS), "2 results"); //$NON-NLS-1$
		assertEquals(List.of("Logical Name | File Name | File Path | Component", //$NON-NLS-1$
				"ACCTREC | ACCTREC.cpy | /Accounts/copybook/ACCTREC.cpy | Accounts", //$NON-NLS-1$
				"ACCTERR | ACCTERR.cpy | /Accounts/copybook/ACCTERR.cpy | Accounts"), lines(table, 1, 2, 3, 4)); //$NON-NLS-1$
	}

	@Test
	public void runOverAllStreamsLeavesOutTheLockedStreamAndUnreadableFiles() throws Exception {
		// the programs; Banking Maintenance is locked, PAYROLL.cbl may not be read
		Table table = run(() -> menu("COBOL programs", Messages.RunAction_LABEL), notAllShown(7, 9)); //$NON-NLS-1$
		assertEquals(List.of("Logical Name | Language Definition | Component | Stream", //$NON-NLS-1$
				"ACCTMAIN | COBOL | Accounts | Banking Development", "ACCTMAIN | COBOL | Accounts | Banking Release 1.0", //$NON-NLS-1$ //$NON-NLS-2$
				"ACCTRPT | COBOL | Accounts | Banking Development", "ACCTRPT | COBOL | Accounts | Banking Release 1.0", //$NON-NLS-1$ //$NON-NLS-2$
				"CLMENTRY | COBOL | Claims | Claims Development", //$NON-NLS-1$
				"DATECONV | COBOL | Common | Banking Development", "DATECONV | COBOL | Common | Banking Release 1.0"), lines(table, 1, 4, 5, 6)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void editorRunsWithMatchAny() throws Exception {
		Term term = edit(COPYBOOKS).getStatement().getTerm();
		term.setOperator(Term.Operator.ALTERNATIVE);
		// the copybooks and the files of Accounts in Banking Development
		Table table = run(RunQueryTest::pressRun, "7 results"); //$NON-NLS-1$
		assertEquals(List.of("Logical Name", "PAYROLL", "DATEREC", "COMMAREA", "ACCTRPT", "ACCTREC", "ACCTMAIN", "ACCTERR"), lines(table, 1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	@Test
	public void componentConditionWithNoComponentKeepsToTheProjectAreasComponents() throws Exception {
		Term term = edit("COBOL programs").getStatement().getTerm(); //$NON-NLS-1$
		// a new component condition: no component chosen, current project area only
		term.addExpression(new AttributeExpression(term, AttributeProviderFactory.getInstance().getAttribute("componentName"), null)); //$NON-NLS-1$
		Table table = run(RunQueryTest::pressRun, notAllShown(6, 8));
		assertEquals(List.of("Logical Name", "ACCTMAIN", "ACCTMAIN", "ACCTRPT", "ACCTRPT", "DATECONV", "DATECONV"), lines(table, 1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	@Test
	public void lockedStreamIsRefusedAndTheViewCleared() throws Exception {
		StreamScope scope = edit(COPYBOOKS).getStatement().getStreamScope();
		run(RunQueryTest::pressRun, "2 results"); //$NON-NLS-1$
		scope.setStreamUUID("_strBankMaint"); //$NON-NLS-1$
		String locked = NLS.bind(Messages.RunQuery_STREAMS_LOCKED_ERROR, "Banking Maintenance"); //$NON-NLS-1$
		assertEquals(NLS.bind(Messages.RunQuery_ERROR, locked), refused(locked));
		// the view is cleared: only the icon column, no rows
		Table table = results();
		assertEquals(List.of(1, 0), List.of(table.getColumnCount(), table.getItemCount()));

		for (Workspace stream : Server.getDefault().getItems(Workspace.class))
			stream.getProperties().put(ScannedMetadata.SCAN_KEY_PROPERTY, "scan-0043"); //$NON-NLS-1$
		scope.setAllStreams(true);
		assertEquals(NLS.bind(Messages.RunQuery_ERROR, Messages.RunQuery_STREAMS_LOCKED_ERROR_2), refused(Messages.RunQuery_STREAMS_LOCKED_ERROR_2));
	}

	@Test
	public void exportWritesTheShownTableInEitherFormatAndAsksBeforeReplacing() throws Exception {
		Table table = run(() -> doubleClick(COPYBOOKS), "2 results"); //$NON-NLS-1$
		// a quote in a cell is doubled
		Utils.getBinding(((SelectResult) table.getItem(1).getData()).getBindings(), "fileName").setValue("ACCT\"ERR.cpy"); //$NON-NLS-1$ //$NON-NLS-2$
		File file = new File(Files.createTempDirectory("export").toFile(), "results.csv"); //$NON-NLS-1$ //$NON-NLS-2$
		List<Boolean> okEnabled = new ArrayList<Boolean>();
		List<String> confirm = new ArrayList<String>();
		export("Comma separated values (CSV)", file, okEnabled, confirm); //$NON-NLS-1$
		assertEquals("Logical Name,File Name,File Path,Component\n" //$NON-NLS-1$
				+ "\"ACCTREC\",\"ACCTREC.cpy\",\"/Accounts/copybook/ACCTREC.cpy\",\"Accounts\"\n" //$NON-NLS-1$
				+ "\"ACCTERR\",\"ACCT\"\"ERR.cpy\",\"/Accounts/copybook/ACCTERR.cpy\",\"Accounts\"", Files.readString(file.toPath())); //$NON-NLS-1$

		export("Tab separated values", file, okEnabled, confirm); //$NON-NLS-1$
		assertEquals(List.of(Messages.ExportAllScdQueryResultAction_OVERWRITE_CONFIRM), confirm);
		assertEquals("Logical Name\tFile Name\tFile Path\tComponent\n" //$NON-NLS-1$
				+ "\"ACCTREC\"\t\"ACCTREC.cpy\"\t\"/Accounts/copybook/ACCTREC.cpy\"\t\"Accounts\"\n" //$NON-NLS-1$
				+ "\"ACCTERR\"\t\"ACCT\"\"ERR.cpy\"\t\"/Accounts/copybook/ACCTERR.cpy\"\t\"Accounts\"", Files.readString(file.toPath())); //$NON-NLS-1$
		// OK is enabled only once a destination is given
		assertEquals(List.of(false, true, false, true), okEnabled);
	}

	/**
	 * Runs the view's export action; in its dialog picks the format and the file, and presses OK;
	 * when the file exists, presses OK in the question that follows and keeps its message.
	 */
	private static void export(String format, File file, List<Boolean> okEnabled, List<String> confirm) {
		boolean exists = file.exists();
		TestUtil.whenShellOpens(EXPORT, shell -> {
			Combo combo = (Combo) TestUtil.widgets(shell, Combo.class).get(0);
			combo.select(combo.indexOf(format));
			okEnabled.add(TestUtil.button(shell, "OK").isEnabled()); //$NON-NLS-1$
			((Text) TestUtil.widgets(shell, Text.class).get(0)).setText(file.getPath());
			okEnabled.add(TestUtil.button(shell, "OK").isEnabled()); //$NON-NLS-1$
			if (exists)
				TestUtil.whenShellOpens(EXPORT, question -> confirm.add(TestUtil.pressOk(question)));
			TestUtil.click(TestUtil.button(shell, "OK")); //$NON-NLS-1$
		});
		QueryView view = (QueryView) TestUtil.page().findView(QueryView.ID);
		((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager()
				.find("com.ibm.team.enterprise.metadata.query.ui.action.ExportAllScdQueryResultAction")).getAction().run(); //$NON-NLS-1$
	}

	/** Runs the editor's query, which fails: returns the error dialog's message once the view shows the reason. */
	private static String refused(String reason) throws Exception {
		List<String> message = new ArrayList<String>();
		TestUtil.whenShellOpens(Messages.RunQueryDialog_TITLE, shell -> message.add(TestUtil.pressOk(shell)));
		run(RunQueryTest::pressRun, NLS.bind(com.ibm.team.enterprise.metadata.query.ui.view.Messages.QueryView_QUERY_FAILED, reason));
		TestUtil.waitUntil("the error", () -> !message.isEmpty()); //$NON-NLS-1$
		return message.get(0);
	}

	/** Starts a run and returns the results view's table once its status line is shown, which must be the status. */
	private static Table run(Start start, String status) throws Exception {
		Table table = results();
		Label label = (Label) table.getParent().getChildren()[0];
		((QueryView) TestUtil.page().findView(QueryView.ID)).setStatus(""); //$NON-NLS-1$
		start.run();
		TestUtil.waitUntil("the results", () -> label.getText().length() > 0); //$NON-NLS-1$
		assertEquals(status, label.getText());
		return table;
	}

	private static String notAllShown(int shown, int found) {
		return NLS.bind(com.ibm.team.enterprise.metadata.query.ui.view.Messages.QueryView_RESULTS_NOT_READABLE, Integer.valueOf(shown), Integer.valueOf(found));
	}

	private static Table results() throws Exception {
		return ((TableViewer) TestUtil.page().showView(QueryView.ID).getSite().getSelectionProvider()).getTable();
	}

	/** The column titles, then the rows: the given columns' texts joined by " | ". */
	private static List<String> lines(Table table, int... columns) {
		List<String> lines = new ArrayList<String>();
		for (int row = -1; row < table.getItemCount(); row++) {
			List<String> cells = new ArrayList<String>();
			for (int column : columns)
				cells.add(row < 0 ? table.getColumn(column).getText() : table.getItem(row).getText(column));
			lines.add(String.join(" | ", cells)); //$NON-NLS-1$
		}
		return lines;
	}

	/** Selects the saved query of the project area Banking in Team Artifacts. */
	private static TreeViewer select(String query) throws Exception {
		TreeViewer viewer = TestUtil.teamArtifacts().getViewer();
		Object node = TestUtil.child(viewer, null, "Sample repository [https://localhost:9443/ccm]"); //$NON-NLS-1$
		for (String label : new String[] { "Banking", "Source Code Data", "Shared Queries", query }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			node = TestUtil.child(viewer, node, label);
		viewer.setSelection(new StructuredSelection(node));
		return viewer;
	}

	private static void doubleClick(String query) throws Exception {
		TreeViewer viewer = select(query);
		Event event = new Event();
		event.item = viewer.getTree().getSelection()[0];
		viewer.getTree().notifyListeners(SWT.DefaultSelection, event);
	}

	/** Chooses the item of the query node's menu. */
	private static void menu(String query, String label) throws Exception {
		Menu menu = select(query).getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (label.equals(item.getText()))
				item.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
	}

	/** Opens the saved query in the editor, as Edit in its menu does. */
	private static QueryEditorInput edit(String query) throws Exception {
		menu(query, "Edit"); //$NON-NLS-1$
		return (QueryEditorInput) TestUtil.page().getActiveEditor().getEditorInput();
	}

	/** Presses Run in the editor's header. */
	private static void pressRun() {
		TestUtil.click(TestUtil.button(TestUtil.page().getWorkbenchWindow().getShell(), "Run")); //$NON-NLS-1$
	}
}
