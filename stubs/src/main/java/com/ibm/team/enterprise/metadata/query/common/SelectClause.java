/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.SubType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result columns of a statement, in order, and its sort columns, in order of precedence. Each
 * attribute appears at most once among the columns and once among the sort columns. The clause
 * keeps its own copies of the sort columns it is given.
 */
public class SelectClause {
	private final Statement statement;
	private final List<AttributeColumn> columns = new ArrayList<AttributeColumn>();
	private final List<AttributeSortColumn> sortColumns = new ArrayList<AttributeSortColumn>();

	SelectClause(Statement statement) {
		this.statement = statement;
	}

	void initColumns(List<AttributeColumn> initialColumns, List<AttributeSortColumn> initialSortColumns) {
		for (AttributeColumn column : initialColumns)
			if (!columns.contains(column))
				columns.add(column);
		for (AttributeSortColumn column : initialSortColumns)
			if (!sortColumns.contains(column))
				sortColumns.add(own(column));
	}

	public List<AttributeColumn> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	/** The column whose binding has this name, or null. */
	public AttributeColumn getColumnByName(String name) {
		for (AttributeColumn column : columns)
			if (column.getName().equals(name))
				return column;
		return null;
	}

	/** Appends the columns not already selected. */
	public void addColumns(List<AttributeColumn> added) {
		List<AttributeColumn> changed = new ArrayList<AttributeColumn>();
		for (AttributeColumn column : added)
			if (!columns.contains(column) && !changed.contains(column))
				changed.add(column);
		columns.addAll(changed);
		fireColumns(SubType.COLUMN_ADDED, changed);
	}

	public void removeColumns(List<AttributeColumn> removed) {
		List<AttributeColumn> changed = new ArrayList<AttributeColumn>();
		for (AttributeColumn column : removed)
			if (columns.remove(column))
				changed.add(column);
		fireColumns(SubType.COLUMN_REMOVED, changed);
	}

	public void removeAllColumns() {
		List<AttributeColumn> changed = new ArrayList<AttributeColumn>(columns);
		columns.clear();
		fireColumns(SubType.COLUMN_REMOVED, changed);
	}

	/** Replaces the columns. */
	public void setColumns(List<AttributeColumn> newColumns) {
		columns.clear();
		for (AttributeColumn column : newColumns)
			if (!columns.contains(column))
				columns.add(column);
		statement.fireChange(MetadataQueryChangeEvent.columnsChanged(statement, SubType.COLUMN_CHANGED, columns));
	}

	/** Moves each given column by delta places (negative: toward the first), keeping their order; a column stops at either end. */
	public void moveColumns(List<AttributeColumn> moved, int delta) {
		if (move(columns, moved, delta))
			statement.fireChange(MetadataQueryChangeEvent.columnsChanged(statement, SubType.COLUMN_REORDERED, moved));
	}

	public List<AttributeSortColumn> getSortColumns() {
		return Collections.unmodifiableList(sortColumns);
	}

	/** Appends copies of the sort columns whose attribute is not sorted by already. */
	public void addSortColumns(List<AttributeSortColumn> added) {
		List<AttributeSortColumn> changed = new ArrayList<AttributeSortColumn>();
		for (AttributeSortColumn column : added)
			if (!sortColumns.contains(column) && !changed.contains(column))
				changed.add(own(column));
		sortColumns.addAll(changed);
		fireSortColumns(SubType.SORT_COLUMN_ADDED, changed);
	}

	public void removeSortColumns(List<AttributeSortColumn> removed) {
		List<AttributeSortColumn> changed = new ArrayList<AttributeSortColumn>();
		for (AttributeSortColumn column : removed) {
			int index = sortColumns.indexOf(column);
			if (index >= 0) {
				AttributeSortColumn owned = sortColumns.remove(index);
				owned.setOwner(null);
				changed.add(owned);
			}
		}
		fireSortColumns(SubType.SORT_COLUMN_REMOVED, changed);
	}

	public void removeAllSortColumns() {
		List<AttributeSortColumn> changed = new ArrayList<AttributeSortColumn>(sortColumns);
		for (AttributeSortColumn column : changed)
			column.setOwner(null);
		sortColumns.clear();
		fireSortColumns(SubType.SORT_COLUMN_REMOVED, changed);
	}

	/** Replaces the sort columns with copies of the given ones. */
	public void setSortColumns(List<AttributeSortColumn> newColumns) {
		for (AttributeSortColumn column : sortColumns)
			column.setOwner(null);
		sortColumns.clear();
		for (AttributeSortColumn column : newColumns)
			if (!sortColumns.contains(column))
				sortColumns.add(own(column));
		statement.fireChange(MetadataQueryChangeEvent.sortColumnsChanged(statement, SubType.SORT_COLUMN_CHANGED, sortColumns));
	}

	/** Moves each given sort column by delta places (negative: toward the first), keeping their order. */
	public void moveSortColumns(List<AttributeSortColumn> moved, int delta) {
		if (move(sortColumns, moved, delta))
			statement.fireChange(MetadataQueryChangeEvent.sortColumnsChanged(statement, SubType.SORT_COLUMN_REORDERED, moved));
	}

	/** Called by a sort column of this clause whose direction changed. */
	void sortColumnChanged(AttributeSortColumn column) {
		statement.fireChange(MetadataQueryChangeEvent.sortColumnsChanged(statement, SubType.SORT_COLUMN_CHANGED,
				Collections.singletonList(column)));
	}

	private AttributeSortColumn own(AttributeSortColumn column) {
		AttributeSortColumn copy = new AttributeSortColumn(column);
		copy.setOwner(this);
		return copy;
	}

	private void fireColumns(SubType subType, List<AttributeColumn> changed) {
		if (!changed.isEmpty())
			statement.fireChange(MetadataQueryChangeEvent.columnsChanged(statement, subType, changed));
	}

	private void fireSortColumns(SubType subType, List<AttributeSortColumn> changed) {
		if (!changed.isEmpty())
			statement.fireChange(MetadataQueryChangeEvent.sortColumnsChanged(statement, subType, changed));
	}

	/** Moves the elements of moved one place at a time, |delta| times; true when anything moved. */
	private static <T> boolean move(List<T> list, List<? extends T> moved, int delta) {
		boolean result = false;
		for (int step = 0; step < Math.abs(delta); step++) {
			if (delta < 0) {
				for (int i = 1; i < list.size(); i++)
					if (moved.contains(list.get(i)) && !moved.contains(list.get(i - 1))) {
						Collections.swap(list, i, i - 1);
						result = true;
					}
			} else {
				for (int i = list.size() - 2; i >= 0; i--)
					if (moved.contains(list.get(i)) && !moved.contains(list.get(i + 1))) {
						Collections.swap(list, i, i + 1);
						result = true;
					}
			}
		}
		return result;
	}
}
