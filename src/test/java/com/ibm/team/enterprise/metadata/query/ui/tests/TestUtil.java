package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.fail;

import com.ibm.team.enterprise.metadata.query.ui.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.standin.server.ScannedMetadata;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/** What the tests do as a user does it: wait for the UI, expand tree nodes, click buttons. */
public class TestUtil {
	/** Runs the event loop until the condition holds; fails after ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what); //$NON-NLS-1$
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/** Runs pending UI work. */
	public static void flush() {
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + 200; System.currentTimeMillis() < end;)
			while (display.readAndDispatch()) {
			}
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static TeamArtifactsNavigator teamArtifacts() throws Exception {
		return (TeamArtifactsNavigator) page().showView(TeamArtifactsNavigator.ID);
	}

	/** Expands the element in the tree and returns its children once they are fetched. */
	public static List<Object> expand(final TreeViewer viewer, Object element) {
		viewer.setExpandedState(element, true);
		final Widget widget = viewer.testFindItem(element);
		waitUntil("children of " + element, () -> { //$NON-NLS-1$
			for (TreeItem item : ((TreeItem) widget).getItems())
				if (item.getData() == null || item.getData() instanceof PendingUpdateAdapter)
					return false;
			return true;
		});
		List<Object> children = new ArrayList<Object>();
		for (TreeItem item : ((TreeItem) widget).getItems())
			children.add(item.getData());
		return children;
	}

	/** The first child whose label is the text. */
	public static Object child(TreeViewer viewer, Object element, String label) {
		for (Object child : element == null ? rootChildren(viewer) : expand(viewer, element))
			if (label.equals(((TreeItem) viewer.testFindItem(child)).getText()))
				return child;
		fail("No child " + label + " under " + element); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}

	/** The project area's node under the sample repository in Team Artifacts. */
	public static Object projectArea(TreeViewer viewer, String name) {
		return child(viewer, child(viewer, null, "Sample repository [https://localhost:9443/ccm]"), name); //$NON-NLS-1$
	}

	/** Forgets every share of the registered sandboxes, as if nothing had been loaded. */
	public static void unshareAll() {
		for (ISandbox sandbox : SharingManager.getInstance().getRegisteredSandboxes())
			for (Share share : ((Sandbox) sandbox).getShares())
				((Sandbox) sandbox).removeShare(share);
	}

	private static List<Object> rootChildren(TreeViewer viewer) {
		List<Object> children = new ArrayList<Object>();
		for (TreeItem item : viewer.getTree().getItems())
			children.add(item.getData());
		return children;
	}

	/** Every button in the control tree whose text or dialog button id matches. */
	public static Button button(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks a button: a check box or radio button changes its state first, as a click does. */
	public static void click(Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(!button.getSelection() || (button.getStyle() & SWT.RADIO) != 0);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The widgets of the class in the control tree, in the order of the tree. */
	public static <T extends Widget> List<T> widgets(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(widgets(child, type));
		return found;
	}

	/** Once a dialog with the title opens (within ten seconds), does the action on it, as a user would. */
	public static void whenShellOpens(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (title.equals(shell.getText()) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(100, this);
			}
		});
	}

	/** Presses OK in a message dialog and returns its message. */
	public static String pressOk(Shell shell) {
		String message = null;
		for (Label label : widgets(shell, Label.class))
			if (label.getText().length() > 0)
				message = label.getText();
		click(button(shell, "OK")); //$NON-NLS-1$
		return message;
	}

	/** A row as a query run gives it: the file's bindings and the repository's id. */
	public static SelectResult row(String streamId, String fileItemId) throws Exception {
		ScannedMetadata metadata = ScannedMetadata.of(Server.getDefault());
		Workspace stream = metadata.stream(streamId);
		SelectResult row = metadata.row(stream, metadata.file(stream, UUID.valueOf(fileItemId)));
		row.add(new Binding("repositoryId", Server.getDefault().getRepository().getId().getUuidValue())); //$NON-NLS-1$
		return row;
	}

	/** Shows the rows in the results view with the first one selected. */
	public static QueryView show(SelectResult... rows) throws Exception {
		QueryView view = (QueryView) page().showView(QueryView.ID);
		view.setColumns(ImpactAnalysisUtils.getViewerColumns());
		view.setInput(new ArrayList<SelectResult>(List.of(rows)));
		viewer(view).setSelection(new StructuredSelection(rows[0]));
		return view;
	}

	public static TableViewer viewer(QueryView view) {
		return (TableViewer) view.getSite().getSelectionProvider();
	}

	/** Opens the context menu of the view's selected row and chooses the item. */
	public static void runRowAction(QueryView view, String label) {
		page().activate(view);
		chooseFromMenu(viewer(view).getTable().getMenu(), label);
	}

	/** Shows the menu and chooses the item with the label. */
	public static void chooseFromMenu(Menu menu, String label) {
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem found = null;
		for (MenuItem item : menu.getItems())
			if (label.equals(item.getText()))
				found = item;
		if (found == null)
			fail(label + " is not in the menu"); //$NON-NLS-1$
		found.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
	}
}
