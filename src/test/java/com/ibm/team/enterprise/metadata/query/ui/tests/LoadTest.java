/*
 * Drives the Load with Dependencies wizard from a query result row against the server, and checks
 * what lands in the Eclipse workspace. Each test registers its wizard handler with whenShellOpens
 * before running the row action, because the action blocks while the wizard is open. The handler
 * records what it sees into a list, which is asserted after the action returns. tearDown restores
 * the server and removes the loaded projects and shares, so one test never sees another's files.
 */
package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.standin.server.FileItem;
import com.ibm.team.standin.server.ScannedMetadata;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Workspace;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Test;

/** Load with Dependencies from a result row, through the sparse load wizard, into the workspace. */
public class LoadTest {
	@After
	public void tearDown() throws Exception {
		// Restores the server's data, including the dependencies that the first test adds.
		Server.reset();
		TestUtil.page().closeAllEditors(false);
		// Each delete removes contents on disk and is forced, so a later load starts from empty
		// folders.
		for (String name : new String[] { "Accounts", "Common" }) //$NON-NLS-1$ //$NON-NLS-2$
			ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
		TestUtil.unshareAll();
	}

	@Test
	public void loadsAProgramWithItsCopybooksIntoTheWorkspace() throws Exception {
		// the copybooks DATEREC and COMMAREA include each other
		ScannedMetadata metadata = ScannedMetadata.of(Server.getDefault());
		Workspace stream = metadata.stream("_strBankDev"); //$NON-NLS-1$
		// These two lines make DATEREC and COMMAREA depend on each other; the expected list below
		// still shows each of them only once.
		metadata.file(stream, UUID.valueOf("_fDATEREC")).dependencies.add("COMMAREA"); //$NON-NLS-1$ //$NON-NLS-2$
		metadata.file(stream, UUID.valueOf("_fCOMMAREA")).dependencies.add("DATEREC"); //$NON-NLS-1$ //$NON-NLS-2$
		QueryView view = TestUtil.show(TestUtil.row("_strBankDev", "_fACCTMAIN")); //$NON-NLS-1$ //$NON-NLS-2$
		List<Object> seen = new ArrayList<Object>();
		TestUtil.whenShellOpens("Load with Dependencies", wizard -> { //$NON-NLS-1$
			TestUtil.click(TestUtil.button(wizard, "Next >")); //$NON-NLS-1$
			select(workspaces(wizard), "Deb Banking Workspace"); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(wizard, "Next >")); //$NON-NLS-1$
			// Records the checked leaf files of the dependency tree before Finish.
			seen.add(checked(((Tree) TestUtil.widgets(wizard, Tree.class).get(0)).getItems()));
			TestUtil.click(TestUtil.button(wizard, "Finish")); //$NON-NLS-1$
		});
		// an error in finding the files is shown: closed, the test goes on to fail instead of waiting
		TestUtil.whenShellOpens("Load Error", TestUtil::pressOk); //$NON-NLS-1$
		TestUtil.runRowAction(view, "Load with Dependencies..."); //$NON-NLS-1$
		// Exactly these five files are checked, with the program first.
		assertEquals(List.of(List.of("ACCTMAIN.cbl", "ACCTERR.cpy", "ACCTREC.cpy", "COMMAREA.cpy", "DATEREC.cpy")), seen); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		for (String path : new String[] { "Accounts/cobol/ACCTMAIN.cbl", "Accounts/copybook/ACCTREC.cpy", "Accounts/copybook/ACCTERR.cpy", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"Common/copybook/DATEREC.cpy", "Common/copybook/COMMAREA.cpy" }) { //$NON-NLS-1$ //$NON-NLS-2$
			// The regex removes the folders and the extension, so Accounts/copybook/ACCTREC.cpy
			// gives the item ID _fACCTREC, whose server content must match the loaded bytes.
			FileItem item = (FileItem) Server.getDefault().getItem(UUID.valueOf("_f" + path.replaceAll(".*/|\\..*", ""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertArrayEquals(path, item.getContent(), Files.readAllBytes(new File(root, path).toPath()));
		}
		// A program of the same project that was not in the checked list must not be written.
		assertFalse(new File(root, "Accounts/cobol/ACCTRPT.cbl").exists()); //$NON-NLS-1$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Accounts"); //$NON-NLS-1$
		assertTrue(project.isOpen());
		IFile program = project.getFile("cobol/ACCTMAIN.cbl"); //$NON-NLS-1$
		assertTrue(program.exists());
		// A non-null share means the loaded file is under source control.
		assertNotNull(program.getAdapter(IShareable.class).getShare(null));
		// the .project file stays, no longer shared
		assertTrue(project.getFile(".project").exists()); //$NON-NLS-1$
		assertNull(project.getFile(".project").getAdapter(IShareable.class).getShare(null)); //$NON-NLS-1$

		// the row opens the loaded file, and impact analysis runs from it
		TestUtil.runRowAction(view, "Open"); //$NON-NLS-1$
		IEditorPart editor = TestUtil.page().getActiveEditor();
		assertEquals(program, editor.getEditorInput().getAdapter(IFile.class));
		TestUtil.whenShellOpens("Impact Analysis", wizard -> TestUtil.click(TestUtil.button(wizard, "Finish"))); //$NON-NLS-1$ //$NON-NLS-2$
		TestUtil.chooseFromMenu(TestUtil.widgets(editor.getSite().getShell(), StyledText.class).get(0).getMenu(), "Impact Analysis..."); //$NON-NLS-1$
		// The status label is the first child of the result table's parent.
		Label status = (Label) TestUtil.viewer(view).getTable().getParent().getChildren()[0];
		// Waits instead of asserting at once, so the analysis has time to finish and update the
		// label.
		TestUtil.waitUntil("the analysis", () -> status.getText().equals("4 logical dependencies of ACCTMAIN.cbl [Stream: Banking Development]")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void finishNeedsAWorkspaceAndTheWorkspaceIsTheSandbox() throws Exception {
		QueryView view = TestUtil.show(TestUtil.row("_strBankDev", "_fACCTMAIN")); //$NON-NLS-1$ //$NON-NLS-2$
		List<Object> seen = new ArrayList<Object>();
		TestUtil.whenShellOpens("Load with Dependencies", wizard -> { //$NON-NLS-1$
			TestUtil.click(TestUtil.button(wizard, "Next >")); //$NON-NLS-1$
			Table workspaces = workspaces(wizard);
			// Records whether Finish is enabled before and after a workspace is selected, then the
			// load target shown on the next page.
			seen.add(TestUtil.button(wizard, "Finish").isEnabled()); //$NON-NLS-1$
			select(workspaces, "Deb Banking Workspace"); //$NON-NLS-1$
			seen.add(TestUtil.button(wizard, "Finish").isEnabled()); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(wizard, "Next >")); //$NON-NLS-1$
			seen.add(((Combo) TestUtil.widgets(wizard, Combo.class).get(0)).getText());
			TestUtil.click(TestUtil.button(wizard, "Cancel")); //$NON-NLS-1$
		});
		TestUtil.runRowAction(view, "Load with Dependencies..."); //$NON-NLS-1$
		// Finish is disabled until a workspace is selected, and the load location defaults to the
		// Eclipse workspace root.
		assertEquals(List.of(false, true, ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + " (Eclipse workspace)"), seen); //$NON-NLS-1$
	}

	/** The list of the user's repository workspaces, once fetched. */
	private static Table workspaces(Shell wizard) {
		Table workspaces = (Table) TestUtil.widgets(wizard, Table.class).get(0);
		// Two rows means the fetch has replaced the single pending row with the user's two
		// workspaces.
		TestUtil.waitUntil("the repository workspaces", () -> workspaces.getItemCount() == 2); //$NON-NLS-1$
		return workspaces;
	}

	private static void select(Table workspaces, String name) {
		for (int i = 0; i < workspaces.getItemCount(); i++)
			if (workspaces.getItem(i).getText().equals(name))
				workspaces.setSelection(i);
		// Table.setSelection sends no event, so one is sent here to let the viewer update the
		// model and validate the page; if no row matches, the event still fires with the old
		// selection.
		workspaces.notifyListeners(SWT.Selection, new Event());
	}

	/** The checked files of the tree, as shown. */
	private static List<String> checked(TreeItem[] items) {
		List<String> result = new ArrayList<String>();
		// Example: a folder holding ACCTMAIN.cbl checked and ACCTRPT.cbl unchecked yields
		// [ACCTMAIN.cbl]; an unchecked leaf recurses into its zero children and adds nothing, and
		// a parent is never added itself.
		for (TreeItem item : items)
			if (item.getItemCount() == 0 && item.getChecked())
				result.add(item.getText());
			else
				result.addAll(checked(item.getItems()));
		return result;
	}
}
