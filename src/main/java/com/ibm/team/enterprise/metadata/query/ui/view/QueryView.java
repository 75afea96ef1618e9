package com.ibm.team.enterprise.metadata.query.ui.view;

import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.QueryResult;
import com.ibm.team.enterprise.metadata.query.ui.export.IQueryResultExportSupplier;
import com.ibm.team.enterprise.metadata.query.ui.export.TableData;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * The query results view: a status line above a table with one row for each SelectResult and one
 * column for each result column (after a blank icon column). Its selection holds the SelectResult
 * rows, and its context menu takes the object contributions made for them. It also supplies the
 * export data: the titled columns, each keyed by its binding name, and every row.
 */
public class QueryView extends ViewPart implements IQueryResultExportSupplier {
	public static final String ID = "com.ibm.team.enterprise.metadata.query.ui.view.QueryView"; //$NON-NLS-1$

	private static final String RESULT_ICON = "icons/view16/search_result.gif"; //$NON-NLS-1$

	private Composite composite;
	private Label status;
	private TableViewer viewer;
	private List<AttributeColumn> columns = new ArrayList<AttributeColumn>();
	private List<SelectResult> rows = new ArrayList<SelectResult>();

	@Override
	public void createPartControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		status = new Label(composite, SWT.WRAP);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		viewer = new TableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		createColumns();

		getSite().setSelectionProvider(viewer);
		MenuManager menuManager = new MenuManager();
		menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		table.setMenu(menuManager.createContextMenu(table));
		getSite().registerContextMenu(menuManager, viewer);
	}

	/**
	 * The result columns, such as the select clause's; null shows no result column.
	 */
	public void setColumns(List<AttributeColumn> columns) {
		this.columns = columns == null ? new ArrayList<AttributeColumn>() : new ArrayList<AttributeColumn>(columns);
		if (viewer != null)
			createColumns();
	}

	/**
	 * Shows the rows of a query run and a status line; the line tells when the query found more
	 * results (totalResults) than are shown: more than the limit, or rows that RunAction dropped.
	 */
	public void setInput(QueryResult result, int limit) {
		List<SelectResult> shown = result.result == null ? new ArrayList<SelectResult>() : result.result;
		if (result.totalResults > limit)
			setStatus(NLS.bind(Messages.QueryView_RESULTS_LIMITED, new Object[] { Integer.valueOf(shown.size()), Integer.valueOf(result.totalResults), Integer.valueOf(limit) }));
		else if (result.totalResults > shown.size())
			setStatus(NLS.bind(Messages.QueryView_RESULTS_NOT_READABLE, Integer.valueOf(shown.size()), Integer.valueOf(result.totalResults)));
		else
			setStatus(NLS.bind(Messages.QueryView_RESULTS, Integer.valueOf(shown.size())));
		setInput(shown);
	}

	/**
	 * Shows a failed run: no rows, and the reason.
	 */
	public void setInput(IStatus result) {
		setStatus(NLS.bind(Messages.QueryView_QUERY_FAILED, result.getMessage()));
		setInput(new ArrayList<SelectResult>());
	}

	public void setInput(List<SelectResult> results) {
		rows = results == null ? new ArrayList<SelectResult>() : results;
		viewer.setInput(rows);
	}

	public void setStatus(String text) {
		status.setText(text == null ? "" : text); //$NON-NLS-1$
		composite.layout();
	}

	public void refresh() {
		viewer.refresh();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public TableData gatherExportData(IProgressMonitor monitor) {
		TableData data = new TableData(viewer.getTable().getColumns());
		for (SelectResult row : rows)
			data.addRow(row);
		return data;
	}

	/**
	 * Replaces the table columns: the blank icon column, then one column per result column titled
	 * with its full display name and keyed (column data) by its binding name.
	 */
	private void createColumns() {
		Table table = viewer.getTable();
		table.setRedraw(false);
		try {
			viewer.setInput(null);
			for (TableColumn column : table.getColumns())
				column.dispose();

			TableViewerColumn icon = new TableViewerColumn(viewer, SWT.NONE);
			icon.getColumn().setWidth(24);
			icon.getColumn().setResizable(false);
			icon.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ""; //$NON-NLS-1$
				}

				@Override
				public Image getImage(Object element) {
					return Activator.getImage(RESULT_ICON);
				}
			});

			for (AttributeColumn attributeColumn : columns) {
				final String name = attributeColumn.getAttribute().getName();
				TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
				column.getColumn().setText(attributeColumn.getAttribute().getFullDisplayName());
				column.getColumn().setData(name);
				column.getColumn().setWidth(150);
				column.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						return ViewUtil.getBindingValue((SelectResult) element, name);
					}
				});
			}
			viewer.setInput(rows);
		} finally {
			table.setRedraw(true);
		}
	}
}
