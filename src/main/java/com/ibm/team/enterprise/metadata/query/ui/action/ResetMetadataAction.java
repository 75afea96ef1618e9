/*
 * Resets metadata scanning for streams chosen in a wizard and waits for the server to finish. run
 * opens StreamScanningResetWizard for the project area given at construction. On OK it starts a
 * QueryJob that calls reset2, then polls getResetOrUpdateStatus until the first entry is
 * "COMPLETE". Any further entries, or an exception's message, become messages shown in an error
 * dialog posted to the display thread. setActivePart must be called before run, because both
 * dialogs use the part's shell.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.collection.client.ClientFactory;
import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.query.internal.ui.QueryJob;
import com.ibm.team.enterprise.metadata.query.ui.wizard.StreamScanningResetWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class ResetMetadataAction extends Action implements IObjectActionDelegate {

	private IWorkbenchPart part;
	/**
	 * Fixed at construction; the no-argument constructor leaves it null, and selectionChanged
	 * never sets it.
	 */
	private IProjectAreaHandle projectArea;

	public ResetMetadataAction() {
		this(null);
	}

	public ResetMetadataAction(IProjectAreaHandle projectArea) {
		setText(Messages.ResetMetadataAction_LABEL);
		this.projectArea = projectArea;
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}

	public void run() {
		final StreamScanningResetWizard wizard = new StreamScanningResetWizard();
		wizard.init(projectArea);
		WizardDialog dialog = new WizardDialog(part.getSite().getShell(), wizard);
		dialog.create();
		// open blocks until the wizard closes, so the return code checked next is final.
		dialog.open();

		if (dialog.getReturnCode() == Window.OK) {
			// Copied into finals so the anonymous job can read them after the wizard is gone.
			final String[] streamIds = wizard.getStreamUUIDs();
			final int resetType = wizard.getResetType();

			QueryJob op = new QueryJob(Messages.ResetMetadataAction_RescanOperation_LABEL) {
				public IStatus run(final IProgressMonitor monitor) {
					String resetId = null;
					try {
						final IMetadataCollectionClient client = ClientFactory
								.getMetadataCollectionClient((ITeamRepository) projectArea.getOrigin());
						resetId = client.reset2(streamIds, resetType, monitor);
						boolean resetComplete = false;
						// Polls back to back; only a "COMPLETE" first entry or an exception ends
						// the loop.
						while (!resetComplete) {
							String[] results = client.getResetOrUpdateStatus(resetId, monitor);
							// Example: ["COMPLETE", "e1", "e2"] ends the loop and sets messages to
							// ["e1", "e2"]; ["COMPLETE"] alone ends it with no messages.
							if (results.length > 0 && results[0].equals("COMPLETE")) { //$NON-NLS-1$
								resetComplete = true;
								if (results.length > 1) {
									// Get the displayable info after removing the first string from the list.
									String[] errors = copyActualMessages(results);
									setMessages(errors);
								}
							}
						}
					} catch (Exception e) {
						// Any exception, from the reset call or from polling, replaces the
						// messages with its own message.
						setMessages(new String[] { e.getMessage() });
					}

					if (getMessages() != null && getMessages().length > 0) {
						// Messages are joined one per line into the text of a single error dialog.
						final StringBuffer buf = new StringBuffer();
						for (String message : getMessages()) {
							buf.append(message + "\n"); //$NON-NLS-1$
						}
						// Posted with asyncExec so the dialog opens on the display thread without
						// blocking the job.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(part.getSite().getShell(),
										com.ibm.team.enterprise.metadata.query.ui.wizard.Messages.StreamScanningResetWizardPageTitle,
										NLS.bind(Messages.ResetMetadataAction_RescanOperation_ERROR, buf.toString()));
							}
						});
					}
					// The job reports OK even when errors were shown; failures reach the user only
					// through the dialog.
					return Status.OK_STATUS;
				}
			};

			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

			// The progress dialog is attached to the job before scheduleJob starts it.
			progressService.showInDialog(part.getSite().getShell(), op);
			op.scheduleJob();
		}
	}

	// Copies all elements of the given string array except the first.
	// If the array is null or has at most one element, returns the given array.
	private String[] copyActualMessages(String[] messages) {
		if (null == messages || messages.length == 0 || messages.length == 1) {
			return messages;
		}
		String[] actualMessages = new String[messages.length - 1];
		// Example: ["COMPLETE", "a", "b"] gives a two-element array ["a", "b"].
		for (int i = 1; i < messages.length; i++) {
			actualMessages[i - 1] = messages[i];
		}
		return actualMessages;
	}

	public void run(IAction action) {
		run();
	}

	/**
	 * The selection is not used; the project area comes only from the constructor.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// ignore
	}
}
