/*
 * Part of the stand-in SCM client (not the real product): its Scan Configurations screen, a plain
 * list of a project area's scanned streams. Its Reset button starts the query plug-in's
 * ResetMetadataAction for the project area, as the client's screen does.
 */
package com.ibm.team.standin.client;

import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.standin.server.ScannedMetadata;
import com.ibm.team.standin.server.Server;
import com.ibm.team.standin.server.Workspace;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.part.ViewPart;

public class ScanConfigurationsView extends ViewPart {
	private static final String RESET_ACTION = "com.ibm.team.enterprise.metadata.query.ui.action.ResetMetadataAction"; //$NON-NLS-1$
	private IProjectArea projectArea;
	private Table table;

	public void createPartControl(Composite parent) {
		projectArea = (IProjectArea) Server.getDefault().getItem(getViewSite().getSecondaryId());
		setPartName("Scan Configurations - " + projectArea.getName()); //$NON-NLS-1$
		parent.setLayout(new GridLayout(3, false));
		Label label = new Label(parent, SWT.NONE);
		label.setText("Streams scanned for source code data:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button refresh = new Button(parent, SWT.PUSH);
		refresh.setText("Refresh"); //$NON-NLS-1$
		refresh.addListener(SWT.Selection, e -> refresh());
		Button reset = new Button(parent, SWT.PUSH);
		reset.setText("Reset..."); //$NON-NLS-1$
		reset.addListener(SWT.Selection, e -> reset());
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		for (String column : new String[] { "Stream", "State" }) { //$NON-NLS-1$ //$NON-NLS-2$
			TableColumn c = new TableColumn(table, SWT.NONE);
			c.setText(column);
			c.setWidth(250);
		}
		refresh();
	}

	/** Lists the streams that the server scans for the project area. */
	public void refresh() {
		table.removeAll();
		try {
			for (String id : client().getScannedStreams(projectArea.getItemId().getUuidValue(), null)) {
				Workspace stream = (Workspace) Server.getDefault().getItem(id);
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[] { stream.getName(), stream.getProperties().containsKey(ScannedMetadata.SCAN_KEY_PROPERTY) ? "Locked by a scan" //$NON-NLS-1$
						: ScannedMetadata.of(Server.getDefault()).hasData(stream) ? "Scanned" : "No source code data" }); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (TeamRepositoryException e) {
			MessageDialog.openError(getSite().getShell(), getPartName(), e.getMessage());
		}
	}

	public Table getTable() {
		return table;
	}

	/** Starts the query plug-in's reset of the project area's stream metadata; refreshes when the jobs it schedules are done. */
	public void reset() {
		IJobChangeListener refresh = new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				table.getDisplay().asyncExec(() -> {
					if (!table.isDisposed())
						refresh();
				});
			}
		};
		IJobChangeListener scheduled = new JobChangeAdapter() {
			public void scheduled(IJobChangeEvent event) {
				event.getJob().addJobChangeListener(refresh);
			}
		};
		Job.getJobManager().addJobChangeListener(scheduled);
		try {
			Object action = Platform.getBundle("com.ibm.team.enterprise.metadata.query.ui").loadClass(RESET_ACTION) //$NON-NLS-1$
					.getConstructor(IProjectAreaHandle.class).newInstance(projectArea);
			((IObjectActionDelegate) action).setActivePart(null, this);
			((IAction) action).run();
		} catch (ReflectiveOperationException e) {
			MessageDialog.openError(getSite().getShell(), getPartName(), e.toString());
		} finally {
			Job.getJobManager().removeJobChangeListener(scheduled);
		}
		refresh();
	}

	private IMetadataCollectionClient client() {
		return (IMetadataCollectionClient) Server.getDefault().getRepository().getClientLibrary(IMetadataCollectionClient.class);
	}

	public void setFocus() {
		table.setFocus();
	}
}
