package com.ibm.team.enterprise.metadata.query.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.internal.metadata.query.common.Util;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.action.AddConditionsAction;
import com.ibm.team.enterprise.metadata.query.ui.action.NewAttributeAction;
import com.ibm.team.enterprise.metadata.query.ui.action.RemoveChildrenAction;
import com.ibm.team.enterprise.metadata.query.ui.action.RemoveConditionAction;
import com.ibm.team.enterprise.metadata.query.ui.dialog.AttributeContentProvider;
import com.ibm.team.enterprise.metadata.query.ui.dialog.SelectAttributeDialog;
import com.ibm.team.enterprise.metadata.query.ui.dialog.StreamSelectionDialog;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryResultLayoutPage;
import com.ibm.team.enterprise.metadata.query.ui.part.CustomSectionTitle;
import com.ibm.team.enterprise.metadata.query.ui.part.WrapLayout;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.standin.server.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.Form;
import org.junit.After;
import org.junit.Test;

/** The query editor that "New Query..." opens, its Select Attribute dialog, and the new attribute wizard. */
public class QueryEditorTest {
	private Throwable failure;

	@After
	public void tearDown() throws Exception {
		TestUtil.page().closeAllEditors(false);
		Server.reset();
		TestUtil.teamArtifacts().getViewer().refresh();
	}

	@Test
	public void newQueryIsFilledSavedAndOpenedAgain() throws Throwable {
		QueryEditor editor = newQuery();
		// another new query gets an editor of its own
		QueryEditor other = newQuery();
		assertNotSame(editor, other);
		TestUtil.page().closeEditor(other, false);
		Composite root = editor.getHeaderForm().getForm();
		assertEquals("New Query", editor.getPartName()); //$NON-NLS-1$
		assertEquals("Source Code Data Query", editor.getHeaderForm().getForm().getText()); //$NON-NLS-1$
		assertEquals("", nameField(root).getText()); //$NON-NLS-1$
		assertTrue(TestUtil.button(root, "All streams").getSelection()); //$NON-NLS-1$
		assertEquals(List.of("Match all"), titles(root)); //$NON-NLS-1$

		nameField(root).setText("My copybooks"); //$NON-NLS-1$
		// conditions come in the order of the dialog's tree: by namespace, then by name
		addConditions(root, "File Type", "priority", "reviewed", "Component", "Logical Name", "File Path"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		List<String> conditions = List.of("priority", "reviewed", "File Type", "Logical Name", "Component"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals(conditions, titles(root).subList(1, 6));
		assertEquals("File Path", titles(root).get(6)); //$NON-NLS-1$
		click(toolItem(root, RemoveConditionAction.class, 5));
		pickMenu(root, 0, "Match any"); //$NON-NLS-1$
		pickMenu(root, 1, "is greater than"); //$NON-NLS-1$
		assertEquals("Match any", titles(root).get(0)); //$NON-NLS-1$
		assertEquals(conditions, titles(root).subList(1, titles(root).size()));

		pick(TestUtil.widgets(root, Combo.class).get(0), "true"); //$NON-NLS-1$
		pick(TestUtil.widgets(root, Combo.class).get(1), "COPYBOOK"); //$NON-NLS-1$
		TestUtil.widgets(root, Text.class).get(3).setText("ACCT"); //$NON-NLS-1$
		// the number field refuses text that is no number: the condition keeps "any value"
		Text priority = TestUtil.widgets(root, Text.class).get(2);
		priority.setText("high"); //$NON-NLS-1$
		assertEquals("", condition(editor, 0)); //$NON-NLS-1$
		priority.setText("42"); //$NON-NLS-1$
		assertEquals(42.0, condition(editor, 0));
		// components: all of them, not only the project area's, then a stream with two of them
		Tree components = TestUtil.widgets(root, Tree.class).get(0);
		TestUtil.waitUntil("the components", () -> components.getItemCount() == 2); //$NON-NLS-1$
		TestUtil.click(TestUtil.button(root, "Current project area")); //$NON-NLS-1$
		assertEquals(List.of("Accounts", "Common", "Claims"), texts(components.getItems())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TestUtil.click(TestUtil.button(root, "Check All")); //$NON-NLS-1$
		TestUtil.click(TestUtil.button(root, "Stream:")); //$NON-NLS-1$
		whenOpen(StreamSelectionDialog.class, shell -> {
			Table streams = TestUtil.widgets(shell, Table.class).get(0);
			TestUtil.waitUntil("the streams", () -> texts(streams.getItems()).contains("Banking Development")); //$NON-NLS-1$ //$NON-NLS-2$
			streams.setSelection(texts(streams.getItems()).indexOf("Banking Development")); //$NON-NLS-1$
			streams.notifyListeners(SWT.Selection, new Event());
			TestUtil.click(TestUtil.button(shell, "OK")); //$NON-NLS-1$
		});
		TestUtil.click(TestUtil.button(root, "Browse...")); //$NON-NLS-1$
		rethrow();
		TestUtil.flush();
		assertEquals("Banking Development", TestUtil.widgets(root, Text.class).get(1).getText()); //$NON-NLS-1$
		assertEquals(List.of("Accounts", "Common"), texts(components.getItems())); //$NON-NLS-1$ //$NON-NLS-2$

		// result layout: the priority column moved before the stream column, sorted by file name descending
		editor.setActivePage(QueryResultLayoutPage.PAGE_ID);
		List<Table> tables = TestUtil.widgets(root, Table.class);
		select(tables.get(0), "priority"); //$NON-NLS-1$
		TestUtil.click(buttons(root, ">").get(0)); //$NON-NLS-1$
		select(tables.get(1), "priority"); //$NON-NLS-1$
		TestUtil.click(buttons(root, "Move Up").get(0)); //$NON-NLS-1$
		select(tables.get(2), "File Name"); //$NON-NLS-1$
		TestUtil.click(buttons(root, ">").get(1)); //$NON-NLS-1$
		CCombo direction = TestUtil.widgets(tables.get(3), CCombo.class).get(0);
		direction.select(1);
		direction.notifyListeners(SWT.Selection, new Event());
		direction.notifyListeners(SWT.DefaultSelection, new Event());

		Button save = TestUtil.button(root, "Save"); //$NON-NLS-1$
		assertTrue(editor.isDirty());
		TestUtil.click(save);
		assertFalse(editor.isDirty());
		assertFalse(save.isEnabled());
		assertEquals("My copybooks", editor.getPartName()); //$NON-NLS-1$
		editor.getSite().getPage().closeEditor(editor, false);

		// opened again from its node in Team Artifacts, it shows the same query
		TreeViewer viewer = TestUtil.teamArtifacts().getViewer();
		Object sharedQueries = TestUtil.child(viewer, sourceCodeData(), "Shared Queries"); //$NON-NLS-1$
		run((IEnterpriseExtensionsNode) TestUtil.child(viewer, sharedQueries, "My copybooks"), "Edit"); //$NON-NLS-1$ //$NON-NLS-2$
		editor = (QueryEditor) TestUtil.page().getActiveEditor();
		root = editor.getHeaderForm().getForm();
		assertEquals("My copybooks", nameField(root).getText()); //$NON-NLS-1$
		assertTrue(TestUtil.button(root, "Stream:").getSelection()); //$NON-NLS-1$
		assertEquals("Banking Development", TestUtil.widgets(root, Text.class).get(1).getText()); //$NON-NLS-1$
		assertEquals("Match any", titles(root).get(0)); //$NON-NLS-1$
		assertEquals(conditions, titles(root).subList(1, titles(root).size()));
		assertEquals("42", TestUtil.widgets(root, Text.class).get(2).getText()); //$NON-NLS-1$
		assertEquals("greaterThan", ((AttributeExpression) input(editor).getStatement().getTerm().getExpressions().get(0)).getOperator().getId()); //$NON-NLS-1$
		assertEquals("true", TestUtil.widgets(root, Combo.class).get(0).getText()); //$NON-NLS-1$
		assertEquals("COPYBOOK", TestUtil.widgets(root, Combo.class).get(1).getText()); //$NON-NLS-1$
		assertEquals("ACCT", TestUtil.widgets(root, Text.class).get(3).getText()); //$NON-NLS-1$
		Tree reopened = TestUtil.widgets(root, Tree.class).get(0);
		TestUtil.waitUntil("the components", () -> reopened.getItemCount() == 2 && reopened.getItem(1).getChecked()); //$NON-NLS-1$
		assertTrue(reopened.getItem(0).getChecked());
		assertTrue(TestUtil.button(root, "Check All").getSelection()); //$NON-NLS-1$
		assertFalse(TestUtil.button(root, "Current project area").getSelection()); //$NON-NLS-1$
		editor.setActivePage(QueryResultLayoutPage.PAGE_ID);
		tables = TestUtil.widgets(root, Table.class);
		assertEquals(List.of("Logical Name", "File Name", "File Path", "File Type", "Component", "priority", "Stream"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				texts(tables.get(1).getItems()));
		assertEquals("Descending", tables.get(3).getItem(1).getText(1)); //$NON-NLS-1$
		assertFalse(editor.isDirty());

		// without conditions and renamed, it replaces the saved query; Save Copy opens a saved copy
		editor.setActivePage("com.ibm.team.enterprise.metadata.query.ui.editor.QueryConditionsPage"); //$NON-NLS-1$
		click(toolItem(root, RemoveChildrenAction.class, 0));
		assertEquals(List.of("Match any"), titles(root)); //$NON-NLS-1$
		nameField(root).setText("Copybooks"); //$NON-NLS-1$
		TestUtil.click(TestUtil.button(root, "Save")); //$NON-NLS-1$
		IMetadataQueryClient client = client(editor);
		IProjectAreaHandle projectArea = input(editor).getProjectArea();
		assertEquals(List.of("COBOL programs", "Copybooks", "Copybooks in Accounts"), client.getQueryNames(projectArea)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(client.getMetadataQuery(projectArea, "Copybooks", null).getStatement().getTerm().getExpressions().isEmpty()); //$NON-NLS-1$
		TestUtil.click(TestUtil.button(root, "Save Copy")); //$NON-NLS-1$
		assertEquals("Copybooks copy", TestUtil.page().getActiveEditor().getTitle()); //$NON-NLS-1$
		assertTrue(client.getQueryNames(projectArea).contains("Copybooks copy")); //$NON-NLS-1$
	}

	@Test
	public void aConditionThatWrapsStartsARowOfItsOwnHeight() throws Throwable {
		Composite root = newQuery().getHeaderForm().getForm();
		addConditions(root, "priority", "reviewed", "risk"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addConditions(root, "Component"); //$NON-NLS-1$
		Composite conditions = null;
		for (Composite composite : TestUtil.widgets(root, Composite.class))
			if (composite.getLayout() instanceof WrapLayout)
				conditions = composite;
		Rectangle first = conditions.getChildren()[0].getBounds();
		Rectangle component = conditions.getChildren()[3].getBounds();
		// the component tree does not fit beside the others: the second row starts below the first, keeping its height
		assertEquals(first.y + first.height + 10, component.y);
		assertTrue(first.height < component.height);
	}

	@Test
	public void saveRefusesABadNameAStreamScopeWithoutStreamAndATakenName() throws Exception {
		QueryEditor editor = newQuery();
		Composite root = editor.getHeaderForm().getForm();
		Form header = editor.getHeaderForm().getForm().getForm();
		nameField(root).setText(" Programs"); //$NON-NLS-1$
		TestUtil.click(TestUtil.button(root, "Save")); //$NON-NLS-1$
		assertEquals(Util.verifyQueryName(" Programs").getMessage(), header.getMessage()); //$NON-NLS-1$
		assertEquals(IMessageProvider.ERROR, header.getMessageType());

		nameField(root).setText("Programs"); //$NON-NLS-1$
		TestUtil.click(TestUtil.button(root, "Stream:")); //$NON-NLS-1$
		TestUtil.click(TestUtil.button(root, "Save")); //$NON-NLS-1$
		assertEquals("No stream is selected.", header.getMessage()); //$NON-NLS-1$

		// the server refuses the name of a saved query
		TestUtil.click(TestUtil.button(root, "All streams")); //$NON-NLS-1$
		nameField(root).setText("COBOL programs"); //$NON-NLS-1$
		TestUtil.click(TestUtil.button(root, "Save")); //$NON-NLS-1$
		assertEquals("The query could not be saved.", header.getMessage()); //$NON-NLS-1$
		assertTrue(editor.isDirty());
		assertEquals(List.of("COBOL programs", "Copybooks in Accounts"), client(editor).getQueryNames(input(editor).getProjectArea())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void attributeDialogListsTheThreeSourcesRemembersItsFiltersAndRemovesCustomAttributes() throws Throwable {
		QueryEditor editor = newQuery();
		Composite root = editor.getHeaderForm().getForm();
		// risk is a result column and a sort column of the query
		editor.setActivePage(QueryResultLayoutPage.PAGE_ID);
		List<Table> tables = TestUtil.widgets(root, Table.class);
		select(tables.get(0), "risk"); //$NON-NLS-1$
		TestUtil.click(buttons(root, ">").get(0)); //$NON-NLS-1$
		select(tables.get(2), "risk"); //$NON-NLS-1$
		TestUtil.click(buttons(root, ">").get(1)); //$NON-NLS-1$
		editor.setActivePage("com.ibm.team.enterprise.metadata.query.ui.editor.QueryConditionsPage"); //$NON-NLS-1$
		whenOpen(SelectAttributeDialog.class, shell -> {
			for (String filter : List.of("Show built-in attributes", "Show scanner attributes", "Show custom attributes")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!TestUtil.button(shell, filter).getSelection())
					TestUtil.click(TestUtil.button(shell, filter));
			List<String> attributes = attributes(shell);
			assertTrue(attributes.containsAll(List.of("File Name", "Logical Name", "Dependencies"))); // built-in //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(attributes.containsAll(List.of("priority", "reviewed", "risk"))); // custom //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(attributes.containsAll(List.of("lineCount", "mainProgram"))); // scanner //$NON-NLS-1$ //$NON-NLS-2$
			TestUtil.click(TestUtil.button(shell, "Show scanner attributes")); //$NON-NLS-1$
			assertFalse(attributes(shell).contains("lineCount")); //$NON-NLS-1$

			Tree tree = TestUtil.widgets(shell, Tree.class).get(0);
			for (TreeItem namespace : tree.getItems())
				for (TreeItem attribute : namespace.getItems())
					if (attribute.getText().equals("risk")) { //$NON-NLS-1$
						tree.setSelection(attribute);
						tree.notifyListeners(SWT.Selection, new Event());
					}
			assertTrue(TestUtil.button(shell, "Remove").isEnabled()); //$NON-NLS-1$
			whenOpen(MessageDialog.class, confirm -> TestUtil.click(TestUtil.button(confirm, "Yes"))); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Remove")); //$NON-NLS-1$
			assertFalse(attributes(shell).contains("risk")); //$NON-NLS-1$
			assertTrue(attributes(shell).contains("priority")); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Cancel")); //$NON-NLS-1$
		});
		click(toolItem(root, AddConditionsAction.class, 0));
		rethrow();
		assertEquals(List.of("priority", "reviewed"), customAttributeNames(editor)); //$NON-NLS-1$ //$NON-NLS-2$
		// the removed attribute is no column of the query any more, nor one to choose
		editor.setActivePage(QueryResultLayoutPage.PAGE_ID);
		for (Table table : tables)
			assertFalse(texts(table.getItems()).contains("risk")); //$NON-NLS-1$
		assertNull(input(editor).getStatement().getSelectClause().getColumnByName("risk")); //$NON-NLS-1$
		editor.setActivePage("com.ibm.team.enterprise.metadata.query.ui.editor.QueryConditionsPage"); //$NON-NLS-1$

		// opened again, the dialog shows the filters as they were left
		whenOpen(SelectAttributeDialog.class, shell -> {
			assertTrue(TestUtil.button(shell, "Show built-in attributes").getSelection()); //$NON-NLS-1$
			assertFalse(TestUtil.button(shell, "Show scanner attributes").getSelection()); //$NON-NLS-1$
			assertTrue(TestUtil.button(shell, "Show custom attributes").getSelection()); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Show scanner attributes")); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Cancel")); //$NON-NLS-1$
		});
		click(toolItem(root, AddConditionsAction.class, 0));
		rethrow();
	}

	@Test
	public void newAttributeWizardSavesACustomAttribute() throws Throwable {
		QueryEditor editor = newQuery();
		// the content provider of a Select Attribute dialog, once it shows the attributes
		AttributeContentProvider provider = new AttributeContentProvider(editor);
		provider.getElements(AttributeProviderFactory.getInstance().getDefaultAttributes());
		NewAttributeAction action = new NewAttributeAction(provider);
		action.initWorkbench(editor.getSite().getWorkbenchWindow());
		whenOpen(WizardDialog.class, shell -> {
			Combo namespace = TestUtil.widgets(shell, Combo.class).get(0);
			Combo type = TestUtil.widgets(shell, Combo.class).get(1);
			assertTrue(Arrays.asList(namespace.getItems()).contains("http://example.org/banking/metadata/")); //$NON-NLS-1$
			namespace.setText("http://example.org/banking/metadata/"); //$NON-NLS-1$
			type.select(Arrays.asList(type.getItems()).indexOf("List")); //$NON-NLS-1$
			List<Text> texts = new ArrayList<Text>();
			for (Text text : TestUtil.widgets(shell, Text.class))
				if ((text.getStyle() & SWT.READ_ONLY) == 0)
					texts.add(text);
			texts.get(0).setText("owner"); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Next >")); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Next >")); //$NON-NLS-1$
			texts.get(1).setText("bank,branch"); //$NON-NLS-1$
			texts.get(2).setText("bank"); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Finish")); //$NON-NLS-1$
		});
		action.run();
		rethrow();
		assertFalse(action.isCancel());
		IAttribute saved = null;
		for (IAttribute attribute : client(editor).getCustomAttributes(input(editor).getTeamRepository()))
			if (attribute.getName().equals("owner")) //$NON-NLS-1$
				saved = attribute;
		assertNotNull(saved);
		assertEquals(IAttribute.AttributeType.LIST, saved.getType());
		assertEquals("http://example.org/banking/metadata/", saved.getNamespace()); //$NON-NLS-1$
		assertEquals(List.of("bank", "branch"), saved.getPredefinedValues()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("bank", saved.getValue()); //$NON-NLS-1$
		assertEquals(List.of("is", "is not"), List.of(saved.getOperators().get(0).getDisplayName(), saved.getOperators().get(1).getDisplayName())); //$NON-NLS-1$ //$NON-NLS-2$

		// edited, it may not take the name of another attribute: the wizard stays open and tells why
		NewAttributeAction edit = new NewAttributeAction(saved, provider);
		edit.initWorkbench(editor.getSite().getWorkbenchWindow());
		whenOpen(WizardDialog.class, shell -> {
			Text name = TestUtil.widgets(shell, Text.class).get(0);
			name.setText("priority"); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Finish")); //$NON-NLS-1$
			assertEquals("A custom attribute named \"priority\" already exists in http://example.org/banking/metadata/.", //$NON-NLS-1$
					((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage());
			name.setText("branch"); //$NON-NLS-1$
			TestUtil.click(TestUtil.button(shell, "Finish")); //$NON-NLS-1$
		});
		edit.run();
		rethrow();
		assertEquals(List.of("priority", "reviewed", "risk", "branch"), customAttributeNames(editor)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static Object sourceCodeData() throws Exception {
		TreeViewer viewer = TestUtil.teamArtifacts().getViewer();
		Object repository = TestUtil.child(viewer, null, "Sample repository [https://localhost:9443/ccm]"); //$NON-NLS-1$
		return TestUtil.child(viewer, TestUtil.child(viewer, repository, "Banking"), "Source Code Data"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** "New Query..." from the menu of the Banking project area's Source Code Data node. */
	private static QueryEditor newQuery() throws Exception {
		run((IEnterpriseExtensionsNode) sourceCodeData(), "New Query..."); //$NON-NLS-1$
		return (QueryEditor) TestUtil.page().getActiveEditor();
	}

	/** Runs the action of the node's Team Artifacts menu that has the label. */
	private static void run(IEnterpriseExtensionsNode node, String label) {
		MenuManager menu = new MenuManager();
		menu.add(new GroupMarker("jazz.new.group")); //$NON-NLS-1$
		menu.add(new Separator("jazz.open.group")); //$NON-NLS-1$
		menu.add(new Separator("additions")); //$NON-NLS-1$
		node.contributeContextMenuActions(menu, new StructuredSelection(node));
		for (IContributionItem item : menu.getItems())
			if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getText().equals(label)) {
				((ActionContributionItem) item).getAction().run();
				return;
			}
		throw new AssertionError("No menu item " + label); //$NON-NLS-1$
	}

	private static QueryEditorInput input(QueryEditor editor) {
		return (QueryEditorInput) editor.getEditorInput();
	}

	private static IMetadataQueryClient client(QueryEditor editor) {
		return (IMetadataQueryClient) input(editor).getTeamRepository().getClientLibrary(IMetadataQueryClient.class);
	}

	/** The names of the repository's custom attributes, as the server has them. */
	private static List<String> customAttributeNames(QueryEditor editor) throws Exception {
		List<String> names = new ArrayList<String>();
		for (IAttribute attribute : client(editor).getCustomAttributes(input(editor).getTeamRepository()))
			names.add(attribute.getName());
		return names;
	}

	private static Object condition(QueryEditor editor, int index) {
		return ((AttributeExpression) input(editor).getStatement().getTerm().getExpressions().get(index))
				.getValue();
	}

	private static Text nameField(Composite root) {
		return TestUtil.widgets(root, Text.class).get(0);
	}

	/** The titles of the term's section and its condition sections, in order. */
	private static List<String> titles(Composite root) {
		List<String> titles = new ArrayList<String>();
		for (CustomSectionTitle title : TestUtil.widgets(root, CustomSectionTitle.class))
			titles.add(title.getText());
		return titles;
	}

	/** Adds conditions with the term's Add Conditions button, picking the attributes in the Select Attribute dialog. */
	private void addConditions(Composite root, String... names) throws Throwable {
		whenOpen(SelectAttributeDialog.class, shell -> {
			if (!TestUtil.button(shell, "Show custom attributes").getSelection()) //$NON-NLS-1$
				TestUtil.click(TestUtil.button(shell, "Show custom attributes")); //$NON-NLS-1$
			attributes(shell);
			Tree tree = TestUtil.widgets(shell, Tree.class).get(0);
			List<TreeItem> picked = new ArrayList<TreeItem>();
			for (String name : names)
				for (TreeItem namespace : tree.getItems())
					for (TreeItem attribute : namespace.getItems())
						if (attribute.getText().equals(name))
							picked.add(attribute);
			tree.setSelection(picked.toArray(new TreeItem[0]));
			tree.notifyListeners(SWT.Selection, new Event());
			TestUtil.click(TestUtil.button(shell, "OK")); //$NON-NLS-1$
		});
		click(toolItem(root, AddConditionsAction.class, 0));
		rethrow();
	}

	/** Expands the namespaces of the dialog's tree and returns the labels of their attributes. */
	private static List<String> attributes(Shell shell) {
		Tree tree = TestUtil.widgets(shell, Tree.class).get(0);
		List<String> names = new ArrayList<String>();
		for (TreeItem namespace : tree.getItems()) {
			Event event = new Event();
			event.item = namespace;
			tree.notifyListeners(SWT.Expand, event);
			namespace.setExpanded(true);
			names.addAll(texts(namespace.getItems()));
		}
		return names;
	}

	/** Picks an entry of the operator menu of the index-th section (0: the term's). */
	private static void pickMenu(Composite root, int index, String label) {
		Menu menu = TestUtil.widgets(root, CustomSectionTitle.class).get(index).getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (item.getText().equals(label))
				item.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
	}

	/** The index-th tool bar button (in the order of the sections) that runs an action of the class. */
	private static ToolItem toolItem(Composite root, Class<? extends IAction> action, int index) {
		List<ToolItem> found = new ArrayList<ToolItem>();
		for (ToolBar toolBar : TestUtil.widgets(root, ToolBar.class))
			for (ToolItem item : toolBar.getItems())
				if (item.getData() instanceof ActionContributionItem && action.isInstance(((ActionContributionItem) item.getData()).getAction()))
					found.add(item);
		return found.get(index);
	}

	private static void click(ToolItem item) {
		item.notifyListeners(SWT.Selection, new Event());
		TestUtil.flush();
	}

	private static void pick(Combo combo, String text) {
		combo.select(Arrays.asList(combo.getItems()).indexOf(text));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static void select(Table table, String text) {
		table.setSelection(texts(table.getItems()).indexOf(text));
		table.notifyListeners(SWT.Selection, new Event());
	}

	private static List<Button> buttons(Composite root, String text) {
		List<Button> found = new ArrayList<Button>();
		for (Button button : TestUtil.widgets(root, Button.class))
			if (button.getText().equals(text))
				found.add(button);
		return found;
	}

	private static List<String> texts(Item[] items) {
		List<String> texts = new ArrayList<String>();
		for (Item item : items)
			texts.add(item.getText());
		return texts;
	}

	/**
	 * Once a dialog of the class opens (by the call that follows), runs the steps on its shell; a failure is kept for
	 * rethrow and closes the dialog, so that the call that opened it returns.
	 */
	private void whenOpen(Class<?> dialog, Consumer<Shell> steps) {
		Display.getCurrent().asyncExec(() -> {
			Shell[] shell = new Shell[1];
			try {
				TestUtil.waitUntil(dialog.getSimpleName(), () -> {
					for (Shell each : Display.getCurrent().getShells())
						if (dialog.isInstance(each.getData()) && each.isVisible())
							shell[0] = each;
					return shell[0] != null;
				});
				steps.accept(shell[0]);
			} catch (Throwable e) {
				failure = e;
				if (shell[0] != null && !shell[0].isDisposed())
					shell[0].close();
			}
		});
	}

	private void rethrow() throws Throwable {
		Throwable thrown = failure;
		failure = null;
		if (thrown != null)
			throw thrown;
	}
}
