package com.ibm.team.enterprise.metadata.query.ui.util;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * A default ViewerComparator which uses a comparator to compare the elements.
 *
 */
public class DefaultViewerComparator extends ViewerComparator {

	public DefaultViewerComparator(@SuppressWarnings("rawtypes") Comparator comparator) {
		super(comparator);
	}
	
	/**
     * Compares two elements with a comparator.
     *
     * @param viewer the viewer
     * @param e1 the first element
     * @param e2 the second element
     * @return a negative number if the first element is less  than the
     *  second element; the value <code>0</code> if the first element is
     *  equal to the second element; and a positive number if the first
     *  element is greater than the second element
     */
    @SuppressWarnings("unchecked")
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
        // Skips ViewerComparator's label-based ordering and hands the raw elements straight to the
        // comparator, so the comparator must accept every element type the viewer holds.
        return ((Comparator) getComparator()).compare(e1, e2);
    }
}
