package com.ibm.team.enterprise.metadata.query.ui;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.themes.IThemeManager;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.team.enterprise.metadata.query.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	/**
	 * Key looked up in the current theme's color registry; getMidShadow returns null if no theme
	 * defines it.
	 */
	private static final String MID_SHADOW = "com.ibm.team.workitem.ide.ui.MID_SHADOW";
	private QueryUISettings uiSettings;
	
	/**
	 * Return the unique identifier.
	 * 
	 * @return a string identifying this plug-in
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after super.start and cleared before super.stop; outside
		// that window getDefault returns null and every static helper here throws
		// NullPointerException.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
    /**
     * Find an image for the specified path.
     * 
     * @param path The plug-in relative path
     * @return the image for the specified path, null otherwise.
     */
    public static Image getImage(String path) {
        Image result = null;
        // The registry is keyed by path: the first call builds and registers the image, later
        // calls reuse it. The registry owns the image, so callers must not dispose it.
        ImageRegistry registry = getDefault().getImageRegistry();
        result = registry.get(path);
        if (result == null) {
            ImageDescriptor descriptor = imageDescriptorFromPlugin(getUniqueIdentifier(), path);
            registry.put(path, descriptor);
            result = registry.get(path);
        }
        return result;
    }
    
    /**
     * Returns the image descriptor for the specified path.
     * 
     * @param path The plug-in relative path.
     * @return the image for the specified path, null otherwise.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        ImageDescriptor descriptor = null;
        ImageRegistry registry = getDefault().getImageRegistry();
        descriptor = registry.getDescriptor(path);
        if (descriptor == null) {
            descriptor = imageDescriptorFromPlugin(getUniqueIdentifier(), path);
            // Registering the descriptor lets a later getImage for the same path reuse it.
            registry.put(path,descriptor);
        }
        return descriptor;
    }
    
    /**
     * Log a message with an throwable
     * 
     * @param message the String representation of the message
     * @param exception throwable
     */
    public static void log(String message, Throwable exception) {
        // ERROR is used both as the severity and as the status code.
        log(new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), IStatus.ERROR, message, exception));
    }

    /**
     * Log a status object
     * 
     * @param status to log
     */
    public static void log(IStatus status) {
        Activator.getDefault().getLog().log(status);
    }

    // Mid shadow color from the current theme
	public Color getMidShadow() {
		IThemeManager themeManager= PlatformUI.getWorkbench().getThemeManager();
		ITheme current= themeManager.getCurrentTheme();
		ColorRegistry colorRegistry= current.getColorRegistry();
		Color midShadow = colorRegistry.get(MID_SHADOW);
		return midShadow;
	}
	
	/****************************************************************
	 * Utility methods
	 ****************************************************************/
	public static IStatus runInUI(final String name, final IRunnableWithProgress runnable,
			final IProgressMonitor monitor) {
		// Display.getCurrent is non-null only on a UI thread. There the runnable runs at once and
		// its status is returned; from any other thread it runs later in a UI job.
		if (Display.getCurrent() != null)
			return run(name, runnable, monitor);

		UIJob job = new FoundationUIJob(name) {
			@Override
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				return Activator.run(name, runnable, monitor);
			}
		};
		// A system job does not show in the progress view. The returned OK only means it was
		// scheduled; the runnable's real status goes to the job.
		job.setSystem(true);
		job.schedule();
		return Status.OK_STATUS;
	}

	public static IStatus run(String name, IRunnableWithProgress runnable,
			IProgressMonitor monitor) {

		try {
			runnable.run(monitor);
		} catch (InvocationTargetException x) {
			// Neither exception is rethrown. A failure inside the runnable becomes an ERROR status
			// naming it, and an interrupt becomes a CANCEL status.
			return new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), IStatus.ERROR, NLS.bind(Messages.Activator_EXCEPTION_EXECUTING, name), x);
		} catch (InterruptedException x) {
			return new Status(IStatus.CANCEL, Activator.getUniqueIdentifier(), IStatus.CANCEL, NLS.bind(Messages.Activator_INTERRUPTED_EXECUTING, name), x);
		}
		
		return Status.OK_STATUS;

	}
	
	public QueryUISettings getUISettings(){
	    // Created lazily on first use from the plug-in's dialog settings, then cached.
	    if(uiSettings==null)
	        uiSettings = new QueryUISettings(getDialogSettings());
	    return uiSettings;
	}
	
    public void logError(String message){
        logError(message,null);
    }

    public void logError(String message, Exception exception){
        // Uses the static instance rather than this; the exception may be null, as
        // logError(String) passes.
        plugin.getLog().log(new Status(IStatus.ERROR,Activator.getUniqueIdentifier(),message,exception));
    }
}
