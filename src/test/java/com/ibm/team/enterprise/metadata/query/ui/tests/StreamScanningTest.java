package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.enterprise.metadata.query.internal.ui.QueryJob;
import com.ibm.team.enterprise.metadata.query.ui.action.RunAction;
import com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.enterprise.metadata.query.ui.wizard.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.standin.client.ScanConfigurationsView;
import com.ibm.team.standin.server.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Set Streams for Scanning on streams in Team Artifacts, and the Scan Configurations screen that the Source Code
 * Data node opens, and its reset of stream metadata through ResetMetadataAction.
 */
public class StreamScanningTest {
	private TreeViewer viewer;
	private Object banking;
	private final List<Runnable> polls = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		QueryJob.RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING = true;
		viewer = TestUtil.teamArtifacts().getViewer();
		banking = TestUtil.projectArea(viewer, "Banking"); //$NON-NLS-1$
	}

	@After
	public void tearDown() {
		cancelPolls();
		QueryJob.RUN_JOBS_SYNCHRONOUSLY_FOR_TESTING = false;
		if (TestUtil.page().getActivePart() instanceof ScanConfigurationsView)
			TestUtil.page().hideView((ScanConfigurationsView) TestUtil.page().getActivePart());
		Server.reset();
	}

	@Test
	public void setsScanningOnTheSelectedStreams() {
		Object sourceControl = TestUtil.child(viewer, banking, "Source Control"); //$NON-NLS-1$
		List<String> checked = new ArrayList<String>();
		onShell(WizardDialog.class, shell -> {
			checked.addAll(check(shell));
			TestUtil.click(TestUtil.button(shell, "Finish")); //$NON-NLS-1$
		});
		menu("Set Streams for Scanning...", TestUtil.child(viewer, sourceControl, "Banking Test"), //$NON-NLS-1$ //$NON-NLS-2$
				TestUtil.child(viewer, sourceControl, "Banking Hotfix")); //$NON-NLS-1$
		// the project area's own streams: the scanned ones and the selection checked
		assertEquals(List.of("Banking Development", "Banking Maintenance", "Banking Test", "Banking Hotfix"), checked); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		List<String> listed = new ArrayList<String>();
		for (TableItem item : scanConfigurations().getTable().getItems())
			listed.add(item.getText());
		assertEquals(List.of("Banking Development", "Banking Release 1.0", "Banking Maintenance", "Banking Test", "Banking Hotfix"), listed); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	public void unlockMakesALockedStreamQueryableAndShowsTheServersMessages() {
		ScanConfigurationsView view = scanConfigurations();
		assertFalse(lockStatus("_strBankMaint").isOK()); //$NON-NLS-1$
		String dialog = reset(view, Messages.StreamScanningResetWizardUnlockButton, "Banking Maintenance", "Banking Development"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(lockStatus("_strBankMaint").isOK()); //$NON-NLS-1$
		// the server's message about the stream that was not locked, in the action's error dialog
		assertNotNull("an error dialog", dialog); //$NON-NLS-1$
		assertTrue(dialog, dialog.startsWith(Messages.StreamScanningResetWizardPageTitle + "\n")); //$NON-NLS-1$
		assertTrue(dialog, dialog.contains("The stream Banking Development is not locked.")); //$NON-NLS-1$
		assertFalse(dialog, dialog.contains("Maintenance")); //$NON-NLS-1$
	}

	@Test
	public void deleteRemovesTheStreamsMetadataAndResetScansItAgain() throws Exception {
		ScanConfigurationsView view = scanConfigurations();
		ITeamRepository repository = Server.getDefault().getRepository();
		assertNotNull(Utils.getSourceFileMetadata(repository, "_strBankDev", "_compAccounts", "_fACCTMAIN", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNull(reset(view, Messages.StreamScanningResetWizardDeleteButton, "Banking Development")); //$NON-NLS-1$
		assertNull(Utils.getSourceFileMetadata(repository, "_strBankDev", "_compAccounts", "_fACCTMAIN", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNotNull(Utils.getSourceFileMetadata(repository, "_strBankRel", "_compAccounts", "_fACCTMAIN", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNull(reset(view, Messages.StreamScanningResetWizardResetButton, "Banking Development")); //$NON-NLS-1$
		assertNotNull(Utils.getSourceFileMetadata(repository, "_strBankDev", "_compAccounts", "_fACCTMAIN", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The Scan Configurations screen, opened from the Source Code Data node's menu. */
	private ScanConfigurationsView scanConfigurations() {
		menu("Open Scan Configurations", TestUtil.child(viewer, banking, "Source Code Data")); //$NON-NLS-1$ //$NON-NLS-2$
		return (ScanConfigurationsView) TestUtil.page().getActivePart();
	}

	/** Selects the elements in Team Artifacts and runs the item of their context menu. */
	private void menu(String label, Object... elements) {
		viewer.setSelection(new StructuredSelection(elements));
		Menu menu = viewer.getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		try {
			for (MenuItem item : menu.getItems())
				if (label.equals(item.getText())) {
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
			fail("No menu item " + label); //$NON-NLS-1$
		} finally {
			menu.notifyListeners(SWT.Hide, new Event());
		}
	}

	/**
	 * Runs the reset wizard from the screen's Reset button on the streams, with the reset type's button, and answers
	 * the action's error dialog; returns that dialog's title and text, or null when none opened.
	 */
	private String reset(ScanConfigurationsView view, String type, String... streams) {
		onShell(WizardDialog.class, shell -> {
			check(shell, streams);
			TestUtil.click(TestUtil.button(shell, type));
			TestUtil.click(TestUtil.button(shell, "Finish")); //$NON-NLS-1$
		});
		StringBuilder dialog = new StringBuilder();
		onShell(MessageDialog.class, shell -> {
			dialog.append(shell.getText());
			for (Control control : TestUtil.widgets(shell, Control.class))
				if (control instanceof Label)
					dialog.append("\n" + ((Label) control).getText()); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "OK")); //$NON-NLS-1$
		});
		TestUtil.click(TestUtil.button(view.getTable().getParent(), "Reset...")); //$NON-NLS-1$
		TestUtil.flush();
		cancelPolls();
		return dialog.length() == 0 ? null : dialog.toString();
	}

	/** RunAction's check of a stream before a query runs on it, on the stream as RunAction fetches it. */
	private static IStatus lockStatus(String streamId) {
		ITeamRepository repository = Server.getDefault().getRepository();
		return new RunAction() {
			IStatus check() {
				return isStreamLocked(SCMUtil.getStream(SCMUtil.getAllStreams(repository), streamId));
			}
		}.check();
	}

	/** Runs the step on the dialog of the type once it is open (the call that opens it blocks), until cancelPolls. */
	private void onShell(Class<?> type, Consumer<Shell> step) {
		Display display = Display.getCurrent();
		Runnable poll = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (type.isInstance(shell.getData()) && shell.isVisible()) {
						try {
							step.accept(shell);
						} finally {
							if (!shell.isDisposed())
								shell.close();
						}
						return;
					}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, poll);
		polls.add(poll);
	}

	private void cancelPolls() {
		for (Runnable poll : polls)
			Display.getCurrent().timerExec(-1, poll);
		polls.clear();
	}

	/** Checks the streams in the dialog's check table, as a click does; returns the names of the checked ones. */
	private static List<String> check(Shell shell, String... streams) {
		List<String> checked = new ArrayList<String>();
		for (Control control : TestUtil.widgets(shell, Control.class))
			if (control instanceof Table)
				for (TableItem item : ((Table) control).getItems()) {
					if (List.of(streams).contains(item.getText())) {
						item.setChecked(true);
						Event event = new Event();
						event.item = item;
						event.detail = SWT.CHECK;
						control.notifyListeners(SWT.Selection, event);
					}
					if (item.getChecked())
						checked.add(item.getText());
				}
		return checked;
	}
}
