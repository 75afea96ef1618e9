package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * Provides the name of the attribute column that this label provider is showing
 */
public class AttributeColumnLabelProvider extends LabelProvider {

	/**
	 * A cell label provider used when the attribute column is being rendered in
	 * a viewer that supports multiple columns.
	 */
	private static class AttributeColumnCellLabelProvider extends
			CellLabelProvider {

		/**
		 * Each cell provider owns its own label provider and disposes it together with itself.
		 */
		private AttributeColumnLabelProvider labelProvider;

		public AttributeColumnCellLabelProvider() {
			super();
			labelProvider = new AttributeColumnLabelProvider();
		}

		@Override
		public void update(ViewerCell cell) {
			labelProvider.updateCell(cell);
		}

		@Override
		public void dispose() {
			labelProvider.dispose();
			super.dispose();
		}
	}

	/**
	 * Creates a {@link CellLabelProvider} that can be used with viewers that
	 * support multiple columns.
	 * 
	 * @return CellLabelProvider
	 */
	public static CellLabelProvider createCellLabelProvider() {
		return new AttributeColumnCellLabelProvider();
	}

	/**
	 * The cell text is left unchanged when the element is not an AttributeColumn and does not
	 * adapt to one.
	 */
	public void updateCell(ViewerCell cell) {
		AttributeColumn column = getAttributeColumn(cell.getElement());
		if (column != null) {
			cell.setText(column.getAttribute().getFullDisplayName());
		}
	}

	/**
	 * Given a element, this method returns the adapted {@link AttributeColumn}.
	 * 
	 * @param element
	 * @return AttributeColumn
	 */
	protected AttributeColumn getAttributeColumn(Object element) {
		if (element instanceof AttributeColumn) {
			return (AttributeColumn) element;
		}

		// getAdapter may return null, and that null is passed on to the caller.
		if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			return adaptable.getAdapter(AttributeColumn.class);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		// Only direct AttributeColumn instances get text here; adaptables give null, unlike
		// updateCell.
		if (element instanceof AttributeColumn) {
			return ((AttributeColumn) element).getAttribute()
					.getFullDisplayName();
		}
		return null;
	}
}
