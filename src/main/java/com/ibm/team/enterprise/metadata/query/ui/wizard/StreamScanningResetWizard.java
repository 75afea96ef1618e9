/*
 * Collects a set of scanned streams and one reset kind for a project area, without contacting the
 * server on finish. The page reads the project area's scanned stream IDs and fetches the full
 * streams when its control is created. performFinish copies the checked streams' UUIDs and the
 * chosen radio button into fields that the caller reads afterwards. Until Finish, getStreamUUIDs
 * returns an empty array and getResetType returns RESET_RESCAN.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.collection.client.ClientFactory;
import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Chooses scanned streams of a project area and what to do with their source code data: delete
 * it, scan them again (reset) or unlock them. The caller runs the reset with getStreamUUIDs and
 * getResetType once the wizard finishes.
 */
public class StreamScanningResetWizard extends Wizard {

	private IProjectAreaHandle projectArea;

	private ResetPage page;

	private String[] streamUUIDs = new String[0];

	private int resetType = IMetadataCollectionClient.RESET_RESCAN;

	public StreamScanningResetWizard() {
		setWindowTitle(Messages.StreamScanningResetWizardTitle);
	}

	public void init(IProjectAreaHandle projectArea) {
		this.projectArea = projectArea;
	}

	public void addPages() {
		super.addPages();
		page = new ResetPage();
		addPage(page);
	}

	public boolean performFinish() {
		List<String> ids = new ArrayList<String>();
		for (Object stream : page.streams.getCheckedElements())
			ids.add(((IWorkspace) stream).getItemId().getUuidValue());
		streamUUIDs = ids.toArray(new String[ids.size()]);
		// The three radio buttons share one group, so only one can be selected; rescan is the
		// fallback and matches the button selected at creation.
		if (page.deleteButton.getSelection())
			resetType = IMetadataCollectionClient.RESET_DELETE;
		else if (page.unlockButton.getSelection())
			resetType = IMetadataCollectionClient.RESET_UNLOCK;
		else
			resetType = IMetadataCollectionClient.RESET_RESCAN;
		return true;
	}

	/**
	 * The UUIDs of the chosen streams, after the wizard finished.
	 */
	public String[] getStreamUUIDs() {
		return streamUUIDs;
	}

	/**
	 * IMetadataCollectionClient.RESET_DELETE, RESET_RESCAN or RESET_UNLOCK.
	 */
	public int getResetType() {
		return resetType;
	}

	/**
	 * The project area's scanned streams in a check table, and the kind of reset; complete when a
	 * stream is checked.
	 */
	private class ResetPage extends WizardPage {

		private CheckboxTableViewer streams;

		private Button deleteButton;

		private Button resetButton;

		private Button unlockButton;

		ResetPage() {
			super("StreamScanningResetPage"); //$NON-NLS-1$
			setTitle(Messages.StreamScanningResetWizardPageTitle);
			setDescription(Messages.StreamScanningResetWizardFirstPageDescription);
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(c);

			streams = SetStreamScanningWizard.createStreamList(c);
			// Finish is enabled only while at least one stream is checked; checking is the only
			// way to complete the page.
			streams.addCheckStateListener(event -> setPageComplete(streams.getCheckedElements().length > 0));

			Group group = new Group(c, SWT.NONE);
			GridLayoutFactory.swtDefaults().applyTo(group);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
			deleteButton = new Button(group, SWT.RADIO);
			deleteButton.setText(Messages.StreamScanningResetWizardDeleteButton);
			resetButton = new Button(group, SWT.RADIO);
			resetButton.setText(Messages.StreamScanningResetWizardResetButton);
			// Reset is preselected, matching the initial value of resetType.
			resetButton.setSelection(true);
			unlockButton = new Button(group, SWT.RADIO);
			unlockButton.setText(Messages.StreamScanningResetWizardUnlockButton);

			setControl(c);
			// Fetched synchronously under a busy cursor; an empty list leaves the page incomplete
			// because nothing can be checked.
			BusyIndicator.showWhile(c.getDisplay(), () -> streams.setInput(fetchScannedStreams()));
		}

		@SuppressWarnings("unchecked")
		private List<IWorkspace> fetchScannedStreams() {
			List<IWorkspace> result = new ArrayList<IWorkspace>();
			// Without a project area, the table stays empty.
			if (projectArea == null)
				return result;
			try {
				ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
				// Stream UUIDs come back as strings; each is parsed into a workspace handle so
				// that all items can be fetched in one call.
				String[] ids = ClientFactory.getMetadataCollectionClient(repository).getScannedStreams(projectArea.getItemId().getUuidValue(), null);
				List<Object> handles = new ArrayList<Object>();
				for (String id : ids)
					handles.add(IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(id), null));
				result.addAll(repository.itemManager().fetchCompleteItems(handles, 0, null));
			} catch (TeamRepositoryException e) {
				// Items are added only as the last step, so on failure the returned list is empty
				// and the error stays on the page.
				setErrorMessage(e.getLocalizedMessage());
			}
			return result;
		}
	}
}
