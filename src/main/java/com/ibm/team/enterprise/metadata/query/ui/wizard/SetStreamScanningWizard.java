/*
 * Lets the user choose which streams of a project or team area the server scans for source code
 * data. When the page's control is created, it reads the owner's streams and the project area's
 * scanned stream IDs on the UI thread under a busy cursor, and stores the repository, project area
 * ID and scanned IDs in wizard fields. performFinish later reads those fields and the page's
 * checked elements. init must be called before the page is shown, or the page stays incomplete and
 * Finish is never enabled.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.collection.client.ClientFactory;
import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the streams of a project or team area in a check table, the scanned ones and the initial
 * selection checked. Finish has the server scan the checked streams and stop scanning the
 * unchecked ones that were scanned, for the owner's project area.
 */
public class SetStreamScanningWizard extends Wizard {

	/**
	 * Project or team area given to init; while null, the stream list stays empty.
	 */
	private IProcessAreaHandle owner;

	/**
	 * Streams to check in addition to the scanned ones, matched by item ID rather than by object
	 * identity.
	 */
	private List<IWorkspace> initialSelectedStreams = new ArrayList<IWorkspace>();

	private StreamsPage page;

	/** Filled when the page opens. */
	private ITeamRepository repository;

	/**
	 * UUID of the owner's project area, also when the owner is a team area; both server calls in
	 * performFinish use it.
	 */
	private String projectAreaId;

	/**
	 * UUID strings of the streams already scanned when the page opened; fetchStreams replaces the
	 * empty set.
	 */
	private Set<String> scannedIds = new HashSet<String>();

	public SetStreamScanningWizard() {
		setWindowTitle(Messages.SetStreamScanningWizardTitle);
		setNeedsProgressMonitor(true);
	}

	public void setInitialSelectedStreams(List<IWorkspace> streams) {
		initialSelectedStreams = streams;
	}

	/**
	 * @param owner the project or team area whose streams are shown
	 */
	public void init(IProcessAreaHandle owner) {
		this.owner = owner;
	}

	public void addPages() {
		super.addPages();
		page = new StreamsPage();
		addPage(page);
	}

	public boolean performFinish() {
		final List<String> scan = new ArrayList<String>();
		final List<String> noScan = new ArrayList<String>();
		Set<Object> checked = new HashSet<Object>(Arrays.asList(page.streams.getCheckedElements()));
		// Example: A checked, B unchecked but scanned, C unchecked and never scanned gives scan
		// [A] and noScan [B]; C is in neither list, so no call touches it.
		for (IWorkspace stream : page.ownerStreams) {
			String id = stream.getItemId().getUuidValue();
			if (checked.contains(stream))
				scan.add(id);
			else if (scannedIds.contains(id))
				noScan.add(id);
		}
		try {
			// Forked so the server calls leave the UI thread, and not cancelable; the wizard's
			// progress monitor goes to both calls. If enabling fails, disabling is not attempted.
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						IMetadataCollectionClient client = ClientFactory.getMetadataCollectionClient(repository);
						client.setStreamScanning(projectAreaId, scan.toArray(new String[scan.size()]), true, monitor);
						client.setStreamScanning(projectAreaId, noScan.toArray(new String[noScan.size()]), false, monitor);
					} catch (TeamRepositoryException e) {
						// Wrapped so the checked exception can leave run; it is unwrapped below.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			page.setErrorMessage(e.getTargetException().getLocalizedMessage());
			// False keeps the wizard open with the server's message shown on the page.
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	/**
	 * A check table of streams (IWorkspace elements) by name; this wizard's and the reset wizard's.
	 */
	static CheckboxTableViewer createStreamList(Composite parent) {
		// The label provider casts each element, so callers must set a list of IWorkspace items as
		// input.
		CheckboxTableViewer streams = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).applyTo(streams.getControl());
		streams.setContentProvider(ArrayContentProvider.getInstance());
		streams.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((IWorkspace) element).getName();
			}
		});
		return streams;
	}

	/**
	 * The owner's streams, checked as scanned or initially selected; complete once they are read.
	 */
	private class StreamsPage extends WizardPage {

		private CheckboxTableViewer streams;

		private List<IWorkspace> ownerStreams = new ArrayList<IWorkspace>();

		StreamsPage() {
			super("SetStreamScanningPage"); //$NON-NLS-1$
			setTitle(Messages.SetStreamScanningWizardPageTitle);
			setDescription(Messages.SetStreamScanningWizardPageDescription);
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(c);
			new Label(c, SWT.NONE).setText(Messages.SetStreamScanningWizardTable);
			streams = createStreamList(c);
			setControl(c);
			// The fetch runs synchronously with a busy cursor; the page becomes complete only if
			// it succeeds.
			BusyIndicator.showWhile(c.getDisplay(), () -> fetchStreams());
		}

		@SuppressWarnings("unchecked")
		private void fetchStreams() {
			if (owner == null)
				return;
			try {
				// The owner's origin is the repository it came from; performFinish reuses the same
				// repository.
				repository = (ITeamRepository) owner.getOrigin();
				IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(owner, 0, null);
				projectAreaId = processArea.getProjectArea().getItemId().getUuidValue();
				IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(IWorkspaceSearchCriteria.STREAMS);
				criteria.getFilterByOwnerOptional().add(owner);
				// Integer.MAX_VALUE as the result limit asks for every stream the owner has.
				List<IWorkspaceHandle> handles = SCMPlatform.getWorkspaceManager(repository).findWorkspaces(criteria, Integer.MAX_VALUE, null);
				ownerStreams = repository.itemManager().fetchCompleteItems(handles, 0, null);
				scannedIds = new HashSet<String>(Arrays.asList(ClientFactory.getMetadataCollectionClient(repository).getScannedStreams(projectAreaId, null)));
			} catch (TeamRepositoryException e) {
				// On failure the page keeps the error and stays incomplete, so Finish cannot run
				// with partly read data.
				setErrorMessage(e.getLocalizedMessage());
				return;
			}
			streams.setInput(ownerStreams);
			for (IWorkspace stream : ownerStreams) {
				// A stream is checked if it is scanned or if any initial stream has the same item
				// ID.
				boolean selected = scannedIds.contains(stream.getItemId().getUuidValue());
				for (IWorkspace initial : initialSelectedStreams)
					selected |= initial.sameItemId(stream);
				streams.setChecked(stream, selected);
			}
			setPageComplete(true);
		}
	}
}
