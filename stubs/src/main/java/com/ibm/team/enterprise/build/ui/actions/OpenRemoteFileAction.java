/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.standin.server.FileItem;
import com.ibm.team.standin.server.Item;
import com.ibm.team.standin.server.Server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Opens the content of a file of the repository, read-only, in the editor its name calls for. */
public class OpenRemoteFileAction extends Action {
	private final ITeamRepository repository;
	private final UUID fileItemId;
	private final UUID stateId;
	private final IWorkbenchPart part;
	private final String filePath;

	public OpenRemoteFileAction(ITeamRepository repository, UUID fileItemId, UUID stateId, IWorkbenchPart part, String filePath) {
		this.repository = repository;
		this.fileItemId = fileItemId;
		this.stateId = stateId;
		this.part = part;
		this.filePath = filePath;
	}

	public void run() {
		IWorkbenchPage page = part != null ? part.getSite().getPage() : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Item item = Server.getDefault().getItem(fileItemId);
		if (!(item instanceof FileItem) || !repository.equals(Server.getDefault().getRepository())) {
			MessageDialog.openError(page.getWorkbenchWindow().getShell(), "Open", "The file " + filePath + " is not in the repository."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		}
		final FileItem file = (FileItem) item;
		final IPath path = new Path(filePath);
		IStorageEditorInput input = new IStorageEditorInput() {
			public IStorage getStorage() {
				return new IStorage() {
					public InputStream getContents() {
						return new ByteArrayInputStream(file.getContent());
					}

					public IPath getFullPath() {
						return path;
					}

					public String getName() {
						return file.getName();
					}

					public boolean isReadOnly() {
						return true;
					}

					public <T> T getAdapter(Class<T> adapter) {
						return null;
					}
				};
			}

			public boolean exists() {
				return true;
			}

			public ImageDescriptor getImageDescriptor() {
				return null;
			}

			public String getName() {
				return file.getName();
			}

			public IPersistableElement getPersistable() {
				return null;
			}

			public String getToolTipText() {
				return filePath + " (" + stateId + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
		IEditorDescriptor editor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
		try {
			page.openEditor(input, editor != null ? editor.getId() : "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
		} catch (PartInitException e) {
			MessageDialog.openError(page.getWorkbenchWindow().getShell(), "Open", e.getLocalizedMessage()); //$NON-NLS-1$
		}
	}
}
