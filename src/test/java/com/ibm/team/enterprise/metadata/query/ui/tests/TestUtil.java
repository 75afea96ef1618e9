package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.fail;

import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
}
