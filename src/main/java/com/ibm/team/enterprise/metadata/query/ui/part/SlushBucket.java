/*
 * Builds a two-list chooser on a four-column grid: the available table, a column of transfer
 * buttons, the selected table, and a column of move up/down buttons. The class only lays out
 * widgets and keeps button enablement in step with the user's table selections. It moves no items
 * itself. Callers fill the tables, attach one SelectionListener to all seven buttons through
 * addSelectionListener, and perform transfers and reordering there. After changing table contents
 * they call updateButtonEnablement, because the table listeners react only to selection events.
 * Columns the caller adds to the selected table are rescaled whenever that table is resized.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.util.AccessibleUtil;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IFormColors;

public class SlushBucket {
	private final Table availableTable;

	private final Table selectedTable;

	private final Button addButton;

	private final Button removeButton;

	private final Button addAllButton;

	private final Button removeAllButton;
	private final Button moveUpButton;
	private final Button moveDownButton;

	private final Button defaultsButton;

	/**
	 * create a new attribute slush bucket.
	 */
	public SlushBucket(final Composite parent, final QueryEditorToolkit toolkit, final String availableText, final String selectedText) {

		// Columns in creation order: available table, transfer buttons, selected table, order
		// buttons; no horizontal margin, 5 pixels vertical.
		GridLayoutFactory.fillDefaults().margins(0, 5).numColumns(4).applyTo(parent);

		/**
		 * table for available fields
		 */
		final Label availableLabel = toolkit.createLabel(parent, availableText);
		// Both labels span two columns, so the first sits over the available table and transfer
		// buttons and the second over the selected table and order buttons; the grid places
		// children in creation order.
		final Label selectedLabel = toolkit.createLabel(parent, selectedText);

		// The border composite, not the table, receives the grid data below.
		final Composite availableBorder = toolkit.createBorder(parent);
		availableTable = toolkit.createTable(availableBorder, SWT.FULL_SELECTION | SWT.MULTI);

		final Composite transferButtonComposite = toolkit.createComposite(parent);
		// The defaults button has readable text and gets no separate accessible name; the arrow
		// buttons get accessible names from the messages.
		defaultsButton = createButton(toolkit, transferButtonComposite, Messages.SlushBucket_SET_DEFAULTS, SWT.CENTER);
		addButton = createButton(toolkit, transferButtonComposite, ">", Messages.SlushBucket_MOVE_TO_RIGHT, SWT.CENTER); //$NON-NLS-1$
		removeButton = createButton(toolkit, transferButtonComposite, "<", Messages.SlushBucket_MOVE_TO_LEFT, SWT.CENTER); //$NON-NLS-1$
		addAllButton = createButton(toolkit, transferButtonComposite, ">>", Messages.SlushBucket_MOVE_ALL_TO_RIGHT, SWT.CENTER); //$NON-NLS-1$
		removeAllButton = createButton(toolkit, transferButtonComposite, "<<", Messages.SlushBucket_MOVE_ALL_TO_LEFT, SWT.CENTER); //$NON-NLS-1$

		/**
		 * table for selected fields
		 */
		final Composite selectedTableComposite = toolkit.createComposite(parent);
		// A width hint of 1 makes this column's preferred width negligible, so its width comes
		// from the extra space it grabs rather than from the table's contents.
		GridDataFactory.fillDefaults().grab(true, true).hint(1, SWT.DEFAULT).applyTo(selectedTableComposite);
		GridLayoutFactory.fillDefaults().applyTo(selectedTableComposite);
		final Composite selectedBorder = toolkit.createBorder(selectedTableComposite);
		selectedTable = toolkit.createTable(selectedBorder, SWT.FULL_SELECTION | SWT.MULTI);

		//Buttons for reordering the selected attributes
		final Composite orderButtonComposite = toolkit.createComposite(parent);
		moveUpButton = createButton(toolkit, orderButtonComposite, Messages.SlushBucket_SLUSHBUCKET_MOVE_UP, SWT.CENTER);
		moveDownButton = createButton(toolkit, orderButtonComposite, Messages.SlushBucket_SLUSHBUCKET_MOVE_DOWN, SWT.CENTER);

		availableLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
		selectedLabel.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));

		addButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_ADD);
		removeButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_REMOVE);
		addAllButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_ADD_ALL);
		removeAllButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_REMOVE_ALL);
		moveUpButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_MOVE_UP_TOOLTIP);
		moveDownButton.setToolTipText(Messages.SlushBucket_SLUSHBUCKET_MOVE_DOWN_TOOLTIP);

		// Vertical FillLayout stacks the buttons at equal size, 5 pixels apart with 10-pixel side
		// margins; the order column gets its own instance with the same settings.
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.spacing = 5;
		layout.marginWidth = 10;
		transferButtonComposite.setLayout(layout);
		layout = new FillLayout(SWT.VERTICAL);
		layout.spacing = 5;
		layout.marginWidth = 10;
		orderButtonComposite.setLayout(layout);
		// The order buttons stay at the top of their cell instead of stretching to the table
		// height.
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(orderButtonComposite);

		GridDataFactory.swtDefaults().span(2, 1).applyTo(availableLabel);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(selectedLabel);

		// Ten rows at the table's row height, applied as the height hint of both borders so the
		// two tables start equally tall.
		final int viewerHeight = availableTable.getItemHeight() * 10;
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, viewerHeight).applyTo(availableBorder);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, viewerHeight).applyTo(selectedBorder);

		// Runs last, after all widget fields are assigned, since the listeners read them.
		installListeners();
	}

	private Button createButton(final QueryEditorToolkit toolkit, final Composite parent, final String buttonText, final int style) {
		return createButton(toolkit, parent, buttonText, null, style);
	}

	/**
	 * An accessible name is set only when one is given; the background is copied so the button
	 * blends with its composite.
	 */
	private Button createButton(final QueryEditorToolkit toolkit, final Composite parent, final String buttonText, final String accessibleText, final int style) {
		final Button button = toolkit.createButton(parent, buttonText, style);
		button.setBackground(parent.getBackground());
		if (accessibleText != null) {
			AccessibleUtil.setAccessibleName(button, accessibleText);
		}
		return button;
	}

	/**
	 * Call after filling or changing either table, since the table listeners only react to user
	 * selection.
	 */
	public void updateButtonEnablement() {
		updateAvailableButtons();
		updateSelectionButtons();
	}

	/**
	 * All seven buttons share one listener, which can tell them apart by comparing event.widget
	 * with the getters.
	 */
	public void addSelectionListener(final SelectionListener listener) {
		getAddButton().addSelectionListener(listener);
		getAddAllButton().addSelectionListener(listener);
		getRemoveButton().addSelectionListener(listener);
		getRemoveAllButton().addSelectionListener(listener);
		getUpButton().addSelectionListener(listener);
		getDownButton().addSelectionListener(listener);
		getDefaultsButton().addSelectionListener(listener);
	}

	public void removeSelectionListener(final SelectionListener listener) {
		getAddButton().removeSelectionListener(listener);
		getAddAllButton().removeSelectionListener(listener);
		getRemoveButton().removeSelectionListener(listener);
		getRemoveAllButton().removeSelectionListener(listener);
		getUpButton().removeSelectionListener(listener);
		getDownButton().removeSelectionListener(listener);
		getDefaultsButton().removeSelectionListener(listener);
	}

	/**
	 * Default selection, such as a double-click, refreshes enablement the same way as a plain
	 * selection.
	 */
	private void installListeners() {
		availableTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent event) {
				updateAvailableButtons();
			}

			public void widgetSelected(final SelectionEvent event) {
				updateAvailableButtons();
			}
		});

		selectedTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent event) {
				updateSelectionButtons();
			}

			public void widgetSelected(final SelectionEvent event) {
				updateSelectionButtons();
			}
		});

		// Only the selected table rescales its columns on resize.
		selectedTable.addControlListener(new ControlAdapter() {

			public void controlResized(final ControlEvent e) {
				adaptColumns(e);
			}

		});
	}

	/**
	 * Scales each column by table width over total column width, e.g. columns of 100 and 300
	 * (total 400) in a 200-pixel client area become 50 and 150. Multiplying before dividing keeps
	 * precision, and integer truncation can leave a pixel or two unused.
	 */
	private void adaptColumns(final ControlEvent e) {
		final Table table = (Table) e.widget;

		final TableColumn[] columns = table.getColumns();

		final int tableWidth = table.getClientArea().width;

		// A zero-width client area would shrink every column to 0, so the widths are left alone
		// until the table has a real size.
		if (tableWidth == 0) {
			return;
		}

		int totalColumnWidth = 0;

		for (final TableColumn tableColumn : columns) {
			totalColumnWidth += tableColumn.getWidth();
		}

		// No columns, or only zero-width ones, would make the division below divide by zero.
		if (totalColumnWidth == 0) {
			return;
		}

		for (final TableColumn column : columns) {
			final int columnWidth = column.getWidth();
			column.setWidth(columnWidth * tableWidth / totalColumnWidth);
		}

	}

	/**
	 * Add needs a selection; add-all needs only that the available table has items.
	 */
	private void updateAvailableButtons() {
		addButton.setEnabled(availableTable.getSelectionCount() > 0);
		addAllButton.setEnabled(availableTable.getItemCount() > 0);

	}

	private void updateSelectionButtons() {
		final int[] selectedIndices = selectedTable.getSelectionIndices();
		final int itemCount = selectedTable.getItemCount();
		removeButton.setEnabled(selectedIndices.length > 0);
		removeAllButton.setEnabled(itemCount > 0);

		// For 5 items with rows 0 and 3 selected: min 0 disables up, and max 3 < 4 enables down.
		// With nothing selected, the sentinels -1 and Integer.MAX_VALUE disable both.
		moveUpButton.setEnabled(getMinIndex(selectedIndices) > 0);
		moveDownButton.setEnabled(getMaxIndex(selectedIndices) < itemCount - 1);

	}

	private int getMaxIndex(final int[] selectedIndices) {
		// An empty selection yields Integer.MAX_VALUE, which is never below itemCount - 1, so move
		// down stays disabled.
		int maxIndex = (selectedIndices.length > 0) ? -1 : Integer.MAX_VALUE;

		for (final int selectedIndex : selectedIndices) {
			if (selectedIndex > maxIndex) {
				maxIndex = selectedIndex;
			}
		}
		return maxIndex;
	}

	private int getMinIndex(final int[] selectedIndices) {
		// An empty selection yields -1, which is never above 0, so move up stays disabled.
		int minIndex = (selectedIndices.length > 0) ? Integer.MAX_VALUE : -1;

		for (final int selectedIndex : selectedIndices) {
			if (selectedIndex < minIndex) {
				minIndex = selectedIndex;
			}
		}
		return minIndex;
	}

	/**
	 * The tables and buttons are exposed so callers can fill the tables and identify buttons in
	 * their shared listener.
	 */
	public Table getAvailableTable() {
		return availableTable;
	}

	public Table getSelectedTable() {
		return selectedTable;
	}

	public Button getAddButton() {
		return addButton;
	}

	public Button getRemoveButton() {
		return removeButton;
	}

	public Button getAddAllButton() {
		return addAllButton;
	}

	public Button getRemoveAllButton() {
		return removeAllButton;
	}

	public Button getUpButton() {
		return moveUpButton;
	}

	public Button getDownButton() {
		return moveDownButton;
	}

	public Button getDefaultsButton() {
		return defaultsButton;
	}
}
