/*
 * Helpers for the metadata query UI. They measure text width, fetch streams from a repository in a
 * modal background run, format stream names, compare and search query result bindings, and sort
 * attributes by display name. They also fetch a single file's metadata, and keep string key/value
 * pairs for a build definition in one serialized Properties file in the plug-in's state location.
 * Each store or delete of a single key reads the whole Properties object, changes it and writes it
 * back. Any failure to read that file deletes it, so the next read starts empty.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.icu.text.Collator;
import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.collection.client.ClientFactory;
import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportUtil;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class Utils {

    private static final String BUILD_DEFINITION_INFO_FILE_NAME = ".buildDefAndWorkspaceInfo";

    /**
     * A GC is needed only to read the control's font metrics; it is disposed at once because it
     * holds native resources.
     */
    public static int convertWidthInCharsToPixels(Control control, int chars) {
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        FontMetrics fm = gc.getFontMetrics();
        gc.dispose();
        return Dialog.convertWidthInCharsToPixels(fm, chars);
    }


    /**
     * Collects the full stream items into the list that is returned; a repository error inside the
     * run leaves the list empty rather than throwing.
     */
    public static List<IWorkspace> getWorkspaces(final ITeamRepository teamRepository, Display display) {
        final List<IWorkspace> streams = new ArrayList<IWorkspace>();

        IRunnableWithProgress operation = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // kind 1: streams
                    IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(teamRepository);
					// Integer.MAX_VALUE as the limit asks for every matching stream.
					List<IWorkspaceHandle> hStreams = wm.findWorkspaces(criteria, Integer.MAX_VALUE,
							                                            null);
                    streams.addAll(teamRepository.itemManager().fetchCompleteItems(hStreams, 0, null));
                } catch (TeamRepositoryException e) {
                    // No feedback, just return nothing.
                }
            }
        };
        try {
            if (display == null)
                display = Display.getCurrent();
            // The wait cursor on the active shell is reset in the finally block, so it is cleared
            // even if the run fails.
            if (display.getActiveShell() != null)
                display.getActiveShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));

            // The true argument forks the operation to another thread while this call blocks and
            // keeps dispatching UI events.
            ModalContext.run(operation, true, new NullProgressMonitor(), Display.getCurrent());
        } catch (Exception e) {
            // No feedback, just return what was found.
        } finally {
            if (display.getActiveShell() != null)
                display.getActiveShell().setCursor(null);
        }
        // Whatever was collected before any failure is returned.
        return streams;
    }

    /**
     * Gets the display name for a stream.
     * 
     * @param stream
     *            the stream for which to obtain a display name
     * @return same as stream's name with any description included in a
     *         parenthetical note (name (description))
     */
    public static String getStreamDisplayName(IWorkspaceConnection stream) {
        // Example: a stream named "Main" with description "dev" gives "Main (dev)"; an empty
        // description gives "Main"; a null stream gives "".
        StringBuilder buffer = new StringBuilder();
        if (stream != null) {
            buffer.append(stream.getName());
            if (stream.getDescription() != null && stream.getDescription().length() > 0) {
                buffer.append(" (").append(stream.getDescription()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return buffer.toString();
    }

    @Deprecated
    public static boolean isSameResult(SelectResult result1, SelectResult result2) {
        if (result1.getBindings().size() != result2.getBindings().size()) {
            return false;
        }

        List<Binding> b1 = result1.getBindings();
        List<Binding> b2 = result2.getBindings();
        for (Binding binding1 : b1) {
            if (binding1.getName().equals("index")) {
                continue;
            }
            Binding binding2 = getBinding(b2, binding1.getName());
            if (binding2 == null) {
                return false;
            }
            // values of complex parent attributes are not compared
            if (!AttributeProviderFactory.getInstance().isParentComplexAttribute(binding1.getName())) {
                if (!binding1.getValue().equals(binding2.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when both results have equal "index" values and also have "streamId"
     * bindings with equal values. If the index matches but either stream id is missing, the loop
     * goes on and, with no other "index" binding, ends false.
     */
    public static boolean isSameResult2(SelectResult result1, SelectResult result2) {
        List<Binding> b1 = result1.getBindings();
        for (Binding binding1 : b1) {
            if (binding1.getName().equals("index")) {
                Binding binding2 = getBinding(result2.getBindings(), binding1.getName());
                if ((binding2 != null) && binding1.getValue().equals(binding2.getValue())) {
                    Binding streamId1 = getBinding(result1.getBindings(), "streamId");
                    Binding streamId2 = getBinding(result2.getBindings(), "streamId");
                    if (streamId1 != null && streamId2 != null) {
                        return streamId1.getValue().equals(streamId2.getValue());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Linear search that returns the first binding whose name matches, or null when none does.
     */
    public static Binding getBinding(List<Binding> binding, String name) {
        for (Binding b : binding) {
            if (b.getName().equals(name)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Treats the binding's value as a comma-separated list. For value "a, b,c" and matchValue "b",
     * the split gives "a", " b" and "c", and the trimmed " b" matches, so the result is true. An
     * empty match value or binding value gives false.
     */
    public static boolean hasValue(Binding binding, String matchValue) {
        if (binding == null || matchValue == null || matchValue.length() <= 0) {
            return false;
        }
        String value = binding.getValue();
        if (value == null || value.length() <= 0) {
            return false;
        }
        String[] values = value.split(","); //comma separated values
        if (values != null && values.length > 0) {
            for (String val : values) {
                if (val != null && matchValue.equals(val.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
    public static Comparator<IAttribute> createAttributeDisplayNameComparator() {
        return createAttributeDisplayNameComparator(Locale.getDefault());
    }

    /**
     * The collator is built once per comparator in the instance initializer and reused for each
     * comparison; it orders display names by the given locale's rules, not by raw character codes.
     */
    public static Comparator<IAttribute> createAttributeDisplayNameComparator(final Locale locale) {
        return new Comparator<IAttribute>() {
            private Collator collator;
            {
                collator = Collator.getInstance(locale);
            }

            public int compare(IAttribute a1, IAttribute a2) {
                return collator.compare(a1.getDisplayName(), a2.getDisplayName());
            }
        };
    }

    /**
     * Example: "abc_1" gives '_'; a string of only letters and digits, or an empty string, gives
     * null.
     */
    public static Character findFirstNonLetterOrNumeric(String testString) {
        for (int i = 0; i < testString.length(); i++) {
            char ch = testString.charAt(i);
            if (!Character.isLetterOrDigit(ch)) {
                // return the first non-letter or non-numeric character
                return ch;
            }
        }
        return null;
    }

    /**
     * Returns null when the server has no metadata or the XML holds anything other than exactly
     * one file; any parse error is rethrown as a TeamRepositoryException.
     */
    public static TransportFile getSourceFileMetadata(ITeamRepository repo, String streamId, String componentId, String fileItemId, IProgressMonitor progressMonitor) throws TeamRepositoryException{
		IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repo);
		TransportFile tFile=null;
		String metadata = client.getSourceFileMetadata(streamId, componentId, fileItemId, progressMonitor);
		if (metadata != null) {
			try {
				List<TransportFile> fileList = TransportUtil.fromXML(metadata);
				if (fileList.size() == 1) {
					tFile = fileList.get(0);
				}
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		return tFile;
	}
    /*
     * Persistent info is stored in a file in the plug-in's state location.
     */
    private final static IPath BUILD_DEFINITION_INFO_FILE =
            Activator.getDefault().getStateLocation().append(BUILD_DEFINITION_INFO_FILE_NAME);

    /* Retrieves a properties object of String key/value pairs for the build definition. 
     * Returns null if it fails; 
     */
    public static Properties retrieveBuildDefinitionMetadata() {
        
        // Stays null unless a Properties object is fully read, which is what callers test for
        // failure.
        Properties p = null;
        File file = BUILD_DEFINITION_INFO_FILE.toFile();
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            p = (Properties)in.readObject();
            in.close();
        } catch (Exception e) {
            // closed first, so that it can be deleted
            try {
                if (fis != null) fis.close();
            } catch (IOException x) {
            }
            // A missing, unreadable or wrongly typed file is removed, so later reads and stores
            // start from an empty set.
            file.delete();
        }
        return p;
    }

    // Retrieves a value for build definition metadata property
    // If key is not found, will return null
    public static String retrieveBuildDefinitionMetadataProperty(String aPropKey) {
        Properties p = retrieveBuildDefinitionMetadata();
        return  p == null ? null : p.getProperty(aPropKey);
    }

    /**
     * Read-modify-write of the whole file: a missing or unreadable file starts a new set holding
     * just this pair. The outcome of the write is not reported.
     */
    public static void storeBuildDefinitionMetadata(String aKey, String aValue) {
        Properties p = retrieveBuildDefinitionMetadata();
        if (p == null) {
            p = new Properties();
        }
        p.put(aKey, aValue);
        doWriteObject(p);
    }
    

    public static boolean deleteBuildDefinitionMetadata() {
        File file = BUILD_DEFINITION_INFO_FILE.toFile();
        if (file != null) {
            return file.delete();
        }
        return false;
    }

    /**
     * Returns false when the file cannot be read or the key is absent; otherwise the reduced set
     * is written back and the write's outcome is returned.
     */
    public static boolean deleteBuildDefinitionMetadata(String aPropKey) {
        Properties p = retrieveBuildDefinitionMetadata();
        Object s = p != null ? p.remove(aPropKey) : null;
        if (s == null) {
            return false;
        }

        return doWriteObject(p);
    }


    /**
     * Replaces the whole file with the serialized object. On any failure the underlying stream is
     * closed so the partial file can be deleted, and the method returns the outcome of that
     * delete.
     */
    private static boolean doWriteObject(Object aObj) {
        File file = BUILD_DEFINITION_INFO_FILE.toFile();
        FileOutputStream fos = null;
        ObjectOutputStream out=null;
        
        try {
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            out.writeObject(aObj); 
            out.close();
        } catch (Exception e) {
            // closed first, so that it can be deleted
            try {
                if (fos != null) fos.close();
            } catch (IOException x) {
            }
            return file.delete();
        }
        return true;
    }
}
