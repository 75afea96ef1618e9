/*
 * Places children left to right and starts a new row when the next child would pass the available
 * width. Each child keeps its preferred width, and every child in a row is stretched to the height
 * of the row's tallest child. computeSize and layout apply the same wrapping rule, so the reported
 * size matches the placement. Gaps come from the public spacing fields, which are 0 until
 * setSpacing is called.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Wrap layout. 
 */
public class WrapLayout extends Layout {
	public int horizontalSpacing = 0;
	public int verticalSpacing = 0;

	public void setSpacing(int horizontal, int vertical) {
		horizontalSpacing = horizontal;
		verticalSpacing = vertical;
	}
	
	/**
	 * hHint is ignored. For example, with width 100, spacing 10, and children sized 60x20 and
	 * 50x30, the first child ends at x 60 and the next start is 70. Since 70+50 passes 100, the
	 * second child wraps to y 30. The result is (60, 60).
	 */
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Control[] children = composite.getChildren();
		int x0 = 0, y0 = 0;
		int prefWidthHint = (wHint != SWT.DEFAULT ? wHint : composite.getClientArea().width);
		int rowHeight = 0;
		int maxX = 0;
		int maxY = 0;
		for (Control element : children) {
			Point childSize = element.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			// A child that wraps starts the next row, so its height counts for that row only.
			if (x0 + childSize.x > prefWidthHint) {
				x0 = 0;
				y0 += rowHeight + verticalSpacing;
				rowHeight = childSize.y;
			}
			if (childSize.y > rowHeight) {
				rowHeight = childSize.y;
			}
			maxX = Math.max(maxX, x0 + childSize.x);
			maxY = Math.max(maxY, y0 + rowHeight);
			x0 += (childSize.x + horizontalSpacing);
		}

		return new Point(maxX, maxY);
	}

	/**
	 * elemCount counts the children already placed in the current row. When a taller child
	 * arrives, children[i-1] back to children[i-elemCount] are grown to the new row height. This
	 * relies on each row's children being consecutive in child order.
	 */
	protected void layout(Composite composite, boolean flushCache) {
		Control[] children = composite.getChildren();
		Rectangle clientArea = composite.getClientArea();
		int x0 = clientArea.x;
		int y0 = clientArea.y;
		int rightEdge = clientArea.x + clientArea.width;
		int rowHeight = 0;
		int elemCount = 0;

		for (int i = 0; i < children.length; i++) {
			Control element = children[i];
			Point preferredSize = element.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);

			// A child that wraps starts the next row, so only that row takes its height.
			if (x0 + preferredSize.x > rightEdge) {
				x0 = clientArea.x;
				y0 += rowHeight + verticalSpacing;
				rowHeight = preferredSize.y;
				elemCount = 0;
			}
			if (preferredSize.y > rowHeight) {
				rowHeight = preferredSize.y;
				// Stretch the controls already placed in this row to the new row height
				for (int j = 0; j < elemCount; j++) {
					Control sameY = children[i - j - 1];
					Rectangle bounds = sameY.getBounds();
					bounds.height = rowHeight;
					sameY.setBounds(bounds);
				}
			}
			elemCount++;
			element.setBounds(x0, y0, preferredSize.x, rowHeight);
			x0 += preferredSize.x + horizontalSpacing;
		}
	}

	protected boolean flushCache(Control control) {
		return true;
	}
}
