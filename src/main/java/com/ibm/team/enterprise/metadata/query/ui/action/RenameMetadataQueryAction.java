/*
 * Renames a saved metadata query selected in a navigator. run opens RenameQueryDialog prefilled
 * with the node's label, and the dialog revalidates the name with Util.verifyQueryName on every
 * edit. After OK, an unchanged name is rejected; otherwise the query client's rename runs inside a
 * modal progress dialog, and team artifacts are refreshed only on success. setSelection and
 * setActivePart must both be called before run, since run reads the selection and the part's
 * shell.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.internal.metadata.query.common.Util;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class RenameMetadataQueryAction extends Action {

	/**
	 * Source of every shell run uses; set by setActivePart and used in run without a null check.
	 */
	private IWorkbenchPart part;
	private IStructuredSelection selection;

	/**
	 * The entered name is kept as the dialog's selection result, so getName reads it back through
	 * getFirstResult instead of from the text widget.
	 */
	class RenameQueryDialog extends SelectionStatusDialog {
		private Text text;
		/**
		 * Empty OK status shown once the name passes validation, replacing any earlier error on
		 * the status line.
		 */
		private IStatus OK_STATUS = new Status(IStatus.OK, Activator.PLUGIN_ID, ""); //$NON-NLS-1$

		/**
		 * Constructor
		 * @param shell The parent shell.
		 * @param name The current name of the query.
		 */
		public RenameQueryDialog(Shell shell, String name) {
			super(shell);

			setTitle(Messages.RenameQueryDialog_TITLE);
			setMessage(Messages.RenameQueryDialog_MESSAGE);
			setName(name);
			setStatusLineAboveButtons(true);
		}

		/**
		 * Left empty because the modify listener already stores the result on every edit.
		 */
		protected void computeResult() {
		}

		protected Control createDialogArea(Composite parent) {
			Composite contents = (Composite) super.createDialogArea(parent);
			createMessageArea(contents);
			createInputArea(contents);
			// Validates the prefilled name so the status and OK button are correct before the user
			// types anything.
			validateName();
			return contents;
		}

		protected void createInputArea(Composite parent) {
			text = new Text(parent, SWT.BORDER);
			text.setText(getName());
			GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).applyTo(text);
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Each edit replaces the stored result first, so validateName checks the text
					// just typed.
					RenameQueryDialog.this.setSelectionResult(new Object[] { text.getText() });
					validateName();
				}
			});
		}

		/**
		 * Set the name of the query.
		 * @param name The new name of the query.
		 */
		private void setName(String name) {
			// A null name leaves the result unset.
			if (null != name) {
				setSelectionResult(new Object[] { name });
			}
		}

		/**
		 * Get the name of the query.
		 * 
		 * @return The name of the query.
		 */
		public String getName() {
			return (String) getFirstResult();
		}

		/**
		 * Disable OK button if name is invalid.
		 */
		private void validateName() {
			String result = getName();
			IStatus status = Util.verifyQueryName(result);
			if (!status.isOK()) {
				updateStatus(status);
			} else {
				updateStatus(OK_STATUS);
			}
		}
	}

	public RenameMetadataQueryAction() {
		setText(Messages.RenameMetadataQueryAction_LABEL);
	}

	public void setSelection(IStructuredSelection selection) {
		this.selection = selection;
	}

	public void run() {
		// Acts only on a single selection; the element is cast to QueryNodeEE, so any other
		// element type throws.
		if (selection != null && selection.size() == 1) {
			final QueryNodeEE queryNode = (QueryNodeEE) selection.getFirstElement();
			RenameQueryDialog dialog = new RenameQueryDialog(part.getSite().getShell(), queryNode.getLabel());

			if (dialog.open() == Window.OK) {

				final String newName = dialog.getName();
				// Renaming to the current label is reported as an error and no server call is
				// made.
				if (newName.equals(queryNode.getLabel())) {
					MessageDialog.openError(part.getSite().getShell(), Messages.RenameQueryDialog_TITLE,
							Messages.RenameMetadataQueryAction_ERROR1);
					return;
				}

				try {
					// fork=false runs the rename on the UI thread inside the modal dialog;
					// cancelable=true lets the user cancel through the monitor.
					new ProgressMonitorDialog(part.getSite().getShell()).run(false, true, new IRunnableWithProgress() {

						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								IProjectAreaHandle projectArea = queryNode.getProjectAreaHandle();
								// The repository is taken as the origin of the project area
								// handle.
								ITeamRepository repository = (ITeamRepository) queryNode.getProjectAreaHandle().getOrigin();
								IMetadataQueryClient client = (IMetadataQueryClient) repository
										.getClientLibrary(IMetadataQueryClient.class);
								// The old label identifies which query in the project area gets
								// the new name.
								client.renameMetadataQuery(projectArea, queryNode.getLabel(), newName, monitor);

							} catch (TeamRepositoryException e) {
								// Wrapping makes the repository failure come out of
								// ProgressMonitorDialog.run as the InvocationTargetException
								// handled below.
								throw new InvocationTargetException(e);
							}
						}
					});
				} catch (InterruptedException e) {
					// On cancellation, return silently without refreshing.
					return;
				} catch (InvocationTargetException e) {
					// The message names the old label and the cause's own message.
					MessageDialog.openError(part.getSite().getShell(), Messages.SourceCodeData_ERROR_TITLE, NLS.bind(
							Messages.RenameMetadataQueryAction_ERROR2, queryNode.getLabel(), e.getTargetException()
									.getMessage()));
					return;
				}

				// The refresh runs only after a successful rename, so the navigator shows the new
				// name.
				ViewUtil.refreshTeamArtifacts();
			}
		}
	}

	public void setActivePart(IWorkbenchPart part) {
		this.part = part;
	}
}
