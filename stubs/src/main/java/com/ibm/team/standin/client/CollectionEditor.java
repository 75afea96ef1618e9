/*
 * Part of the stand-in SCM client (not the real product): the collection editor, which shows the
 * scanned data (logical name, file type, language definition, dependencies) of a file in a stream.
 */
package com.ibm.team.standin.client;

import com.ibm.team.enterprise.common.ui.TransportFileEditorInput;
import com.ibm.team.enterprise.metadata.collection.client.ClientFactory;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportUtil;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.standin.server.Item;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Versionable;
import com.ibm.team.standin.server.Workspace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Opens a TransportFileEditorInput, or the FileEditorInput of a loaded file: the scanned data of its
 * file item in the stream that its repository workspace delivers to. It is read-only.
 */
public class CollectionEditor extends EditorPart {
	public static final String ID = "com.ibm.team.enterprise.metadata.collection.ui.collectionEditor"; //$NON-NLS-1$

	private TransportFile file;
	private String streamId;
	private Table dependencies;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (input instanceof TransportFileEditorInput) {
			file = ((TransportFileEditorInput) input).getTransportFile();
			streamId = ((TransportFileEditorInput) input).getStreamId();
		} else if (input instanceof IFileEditorInput) {
			loaded(((IFileEditorInput) input).getFile());
		}
		if (file == null)
			throw new PartInitException("The collection editor shows the scanned data of a file in a stream; " + input.getName() + " has none."); //$NON-NLS-1$ //$NON-NLS-2$
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		setTitleToolTip(file.getPath());
	}

	/** Finds the scanned data of a loaded file as a result row's is found, by stream, component and file item. */
	private void loaded(IFile resource) throws PartInitException {
		IShareable shareable = resource.getAdapter(IShareable.class);
		try {
			IShare share = shareable == null ? null : shareable.getShare(null);
			if (share == null)
				throw new PartInitException(resource.getName() + " is not loaded from a repository."); //$NON-NLS-1$
			Workspace workspace = (Workspace) Server.getDefault().getItem(share.getSharingDescriptor().getConnectionHandle().getItemId());
			Workspace stream = workspace.isStream() ? workspace : workspace.getFlowTarget();
			Versionable item = workspace.resolve(shareable.getLocalPath().segments());
			if (stream == null || item == null)
				return;
			streamId = stream.getItemId().getUuidValue();
			ITeamRepository repository = Server.getDefault().getRepository();
			String xml = ClientFactory.getMetadataCollectionClient(repository).getSourceFileMetadata(streamId,
					item.getComponent().getItemId().getUuidValue(), item.getItemId().getUuidValue(), null);
			file = xml == null ? null : TransportUtil.fromXML(xml).get(0);
		} catch (Exception e) {
			throw new PartInitException(e.getMessage(), e);
		}
	}

	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		Item stream = streamId == null ? null : Server.getDefault().getItem(streamId);
		field(composite, "File:", file.getName()); //$NON-NLS-1$
		field(composite, "Path:", file.getPath()); //$NON-NLS-1$
		field(composite, "Stream:", stream instanceof Workspace ? ((Workspace) stream).getName() : streamId); //$NON-NLS-1$
		field(composite, "Logical name:", file.getLogicalName()); //$NON-NLS-1$
		field(composite, "File type:", file.getFileType()); //$NON-NLS-1$
		field(composite, "Language definition:", file.getLanguageDefinition()); //$NON-NLS-1$

		Label label = new Label(composite, SWT.NONE);
		label.setText("Dependencies:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
		dependencies = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		dependencies.setHeaderVisible(true);
		dependencies.setLinesVisible(true);
		dependencies.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		for (String title : new String[] { "Logical name", "File type", "Reference type" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			TableColumn column = new TableColumn(dependencies, SWT.NONE);
			column.setText(title);
			column.setWidth(150);
		}
		for (TransportFile.Dependency dependency : file.getDependencies()) {
			TableItem item = new TableItem(dependencies, SWT.NONE);
			item.setText(new String[] { text(dependency.getLogicalName()), text(dependency.getFileType()), text(dependency.getReferenceType()) });
		}
	}

	private static void field(Composite composite, String name, String value) {
		new Label(composite, SWT.NONE).setText(name);
		Text text = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		text.setText(text(value));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	private static String text(String value) {
		return value == null ? "" : value; //$NON-NLS-1$
	}

	public void setFocus() {
		dependencies.setFocus();
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
