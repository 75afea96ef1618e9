/*
 * Wraps a selection provider so that selections pass element by element through an optional
 * IValueConverter in both directions, while listener registration and getSelection go straight to
 * an inner ConvertingSelectionProvider. On the viewer side Constants.NULL marks an element that is
 * null on the workbench side, and convertFrom and convertTo translate between the two forms.
 * setSelection records the selection it receives in lastSelection before passing it on.
 * valueConverter is read at each conversion, so a converter set later affects every conversion
 * after that.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.jface.util.ConvertingSelectionProvider;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertingValueSelectionProvider implements ISelectionProvider {

	/**
	 * Single marker value that represents a null element in a viewer-side selection.
	 */
	static enum Constants {NULL};
			
	private final ConvertingSelectionProvider convertingSelectionProvider;
	/**
	 * Starts as EMPTY so that getLastSelection has a selection to return before the first
	 * setSelection call.
	 */
	private ISelection lastSelection = StructuredSelection.EMPTY;
	private IValueConverter valueConverter;
	
	public ConvertingValueSelectionProvider(ISelectionProvider selectionProvider) {
	
		this.convertingSelectionProvider = new ConvertingSelectionProvider(selectionProvider) {
		
			@Override
			protected ISelection convertFrom(ISelection viewerSelection) {

				if (viewerSelection instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) viewerSelection;
					ArrayList<Object> result = new ArrayList<Object>();
					Iterator<?> iterator = selection.iterator();
					while(iterator.hasNext()) {
						Object value = iterator.next();
						// Example with no converter: the viewer selection [NULL, "", "a"] gives
						// [null, "a"], because the marker turns back into null while the empty
						// string is dropped. A value that the converter turns into null or "" is
						// dropped the same way.
						if (value == Constants.NULL) {
							result.add(null);
						} else {
							if (ConvertingValueSelectionProvider.this.valueConverter != null) {
								value = ConvertingValueSelectionProvider.this.valueConverter.convertFrom(value);
							}
							if (value != null && !"".equals(value)) { //$NON-NLS-1$
								result.add(value);
							}
						}
					}
					return new StructuredSelection(result);
				}
				// Selections that are not structured pass through unchanged, in this direction and
				// in convertTo.
				return viewerSelection;
			}

            @Override
            public ISelection convertTo(ISelection workbenchSelection) {
                if (workbenchSelection instanceof IStructuredSelection) {
                    IStructuredSelection selection = (IStructuredSelection)workbenchSelection;
                    ArrayList<Object> result = new ArrayList<Object>();
                    Iterator<?> iterator = selection.iterator();
                    while(iterator.hasNext()) {
                        Object value = iterator.next();
                        // Null becomes the marker. A converted value is kept as it is, even when
                        // the converter returns null or "".
                        if (value == null) {
                        	result.add(Constants.NULL);
                        } else {
                        	if (ConvertingValueSelectionProvider.this.valueConverter != null) {
                        		result.add(ConvertingValueSelectionProvider.this.valueConverter.convertTo(value));
                        	} else {
                        		result.add(value);
                        	}
                        }
                    }
                    return new StructuredSelection(result);
                }
                return workbenchSelection;
            }
		};
	}

	/**
	 * Return the last workbench-side selection, converted back into a viewer-side value if
	 * the flag is set to be true.
	 */
	public ISelection getLastSelection(boolean convert) {
	    // lastSelection holds the workbench-side form; passing true runs it through convertTo with
	    // whatever converter is set at that moment.
	    return convert ? convertingSelectionProvider.convertTo(lastSelection) : lastSelection;
	}

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        convertingSelectionProvider.addSelectionChangedListener(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
     */
    @Override
    public ISelection getSelection() {
        return convertingSelectionProvider.getSelection();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        convertingSelectionProvider.removeSelectionChangedListener(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void setSelection(ISelection selection) {
    	lastSelection = selection;
        convertingSelectionProvider.setSelection(selection);
    }
    
    public void setValueConverter(IValueConverter valueConverter) {
    	this.valueConverter = valueConverter;
    }    
}
