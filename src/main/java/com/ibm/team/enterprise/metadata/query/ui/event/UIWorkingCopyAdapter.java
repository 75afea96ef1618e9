/*
 * Acts as one listener that fans each working-copy event out to its own registered listeners. The
 * loop is handed to Activator.runInUI, and any returned status that is not OK is logged.
 */
package com.ibm.team.enterprise.metadata.query.ui.event;

import com.ibm.team.enterprise.metadata.query.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class UIWorkingCopyAdapter implements IWorkingCopyListener {
    
    /**
     * ListenerList ignores a listener added twice, and getListeners returns an array copy, so
     * adding or removing during a dispatch does not change that dispatch.
     */
    private ListenerList listenerList = new ListenerList();
    
    public void addListener(IWorkingCopyListener listener) { 
        listenerList.add(listener);
    }
    
    public void removeListener(IWorkingCopyListener listener) {
        listenerList.remove(listener);
    }
    
    @Override
    public void workingCopyChanged(final WorkingCopyChangeEvent event) {
    	IStatus status = Activator.runInUI("", new IRunnableWithProgress() { //$NON-NLS-1$
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,	InterruptedException {
				for (Object listenerObject : listenerList.getListeners()) {
					IWorkingCopyListener listener = (IWorkingCopyListener) listenerObject;
					listener.workingCopyChanged(event);
				}
			}
		}, null);
    	if (!status.isOK()) {
    		Activator.log(status);
    	}
    }
}
