/*
 * Edits the stream scope of the query statement held by the editor input: either all streams or
 * one stream picked from a dialog. The radio listeners and the browse dialog write straight into
 * the input statement's StreamScope: the all-streams flag, the stream UUID and the list of
 * component UUIDs. In the other direction, setInput and STREAM_SCOPE_CHANGED events copy the
 * model's flag back onto the radios and the enablement of the stream controls. The stream list is
 * fetched from the input's team repository on first use and then cached in fAvailableStreams,
 * where both the dialog and the UUID lookup share it. The widgets are built in createContent, so
 * it must run before setInput or update deliver a scope.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.dialog.StreamSelectionDialog;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;
import com.ibm.team.enterprise.metadata.query.ui.util.AccessibleUtil;
import com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ScopePart extends QueryEditorFormPart {
	/**
	 * ScopePartContainer passes this id to QueryEditorParts to create the part.
	 */
	public final static String PART_ID = "com.ibm.team.enterprise.metadata.query.ui.part.scope"; //$NON-NLS-1$

	private Button allStreamRadioButton;
	private Button singleStreamRadioButton;
	private Text streamText;
	private Button browseStreamButton;

	public ScopePart() {
		super();
	}

	/**
	 * Only STREAM_SCOPE_CHANGED events are handled, and an event without a statement is ignored;
	 * only the radios and enablement are resynced, while the stream text keeps its current value.
	 */
	@Override
	protected void update(WorkingCopyChangeEvent event) {
		if (event.getMetadataQueryChangeEventType() == MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED) {
			Statement statement = event.getStatement();
			if (statement != null) {
				updateSelection(statement.getStreamScope());
			}
		}
	}

	/**
	 * Null until getAvailableStreams first loads it; this part never resets it, so streams that
	 * appear later are not shown.
	 */
	List<IWorkspaceConnection> fAvailableStreams = null;

	@Override
	public void createContent(Composite parent) {
		// The cast assumes the site hands out a QueryEditorToolkit.
		QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();

		GridLayoutFactory.fillDefaults().applyTo(parent);

		//Stream Scope group
		Group scopeGroup = toolkit.createGroup(parent, Messages.ScopePart_SCOPE_GROUP_LABEL, SWT.NONE);
		// Three columns: the single-stream row holds radio, read-only text and browse button,
		// while the all-streams radio spans all three.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(scopeGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(scopeGroup);

		//All Streams
		allStreamRadioButton = toolkit.createButton(scopeGroup, Messages.ScopePart_ALL_STREAM_RADIO_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(allStreamRadioButton);
		allStreamRadioButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The button's actual state is read rather than assuming true, so the flag stays
				// correct if an event also arrives when the radio is cleared; the model is updated
				// at once, with no apply step.
				boolean selected = allStreamRadioButton.getSelection();
				getInput().getStatement().getStreamScope().setAllStreams(selected);

				streamText.setEnabled(!selected);
			}
		});

		//Single Stream
		singleStreamRadioButton = toolkit.createButton(scopeGroup, Messages.ScopePart_STREAM_RADIO_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().applyTo(singleStreamRadioButton);
		singleStreamRadioButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean selected = singleStreamRadioButton.getSelection();
				getInput().getStatement().getStreamScope().setAllStreams(!selected);

				streamText.setEnabled(selected);
				browseStreamButton.setEnabled(selected);
			}
		});

		// Read-only, so the stream can only be chosen through the browse dialog.
		streamText = new Text(scopeGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).minSize(300, SWT.DEFAULT).applyTo(streamText);
		// The text has no label of its own, so the single-stream radio text serves as its
		// accessible name.
		AccessibleUtil.setAccessibleName(streamText, singleStreamRadioButton.getText());

		browseStreamButton = new Button(scopeGroup, SWT.PUSH);
		browseStreamButton.setText(Messages.ScopePart_BROWSE_BUTTON_LABEL);
		GridDataFactory.fillDefaults().applyTo(browseStreamButton);
		browseStreamButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The first press loads the repository's streams; later presses reuse the cached
				// list.
				List<IWorkspaceConnection> availableStreams = getAvailableStreams();

				// The dialog is scoped to the input's project area and offered exactly the cached
				// streams.
				StreamSelectionDialog dialog = new StreamSelectionDialog(streamText.getShell(), getInput().getProjectArea());
				dialog.setElements(availableStreams.toArray(new IWorkspaceConnection[availableStreams.size()]));

				//Open dialog
				if (dialog.open() == Window.OK) {
					//Set Stream
					IWorkspaceConnection selectedStream = dialog.getSelectedStream();
					// A failure while reading components is only logged and leaves no components of
					// the former stream; the stream name and stream UUID are still set below.
					try {
						// Replaces the scope's component UUIDs with those of the chosen stream
						// before its name and UUID are stored.
						setComponentsUUIDsToStreamScope(selectedStream, getInput().getStatement().getStreamScope());
					} catch (TeamRepositoryException e) {
						Activator.getDefault().logError("", e); //$NON-NLS-1$
						getInput().getStatement().getStreamScope().getComponentUUIDs().clear();
					}
					streamText.setText(Utils.getStreamDisplayName(selectedStream));
					(getInput().getStatement().getStreamScope()).setStreamUUID(selectedStream.getResolvedWorkspace().getItemId().getUuidValue());
				}
			}
		});

		//Single stream is selected by default
		allStreamRadioButton.setSelection(false);
		singleStreamRadioButton.setSelection(true);
		streamText.setEnabled(true);
		browseStreamButton.setEnabled(true);
	}

	/**
	 * Rebuilds the scope's component list in place with the UUID of each IComponentHandle in the
	 * stream; other entries are skipped. A null stream or scope leaves the list untouched.
	 * getComponents runs before the clear, so if it throws, the old UUIDs stay. A null or empty
	 * result leaves the list empty.
	 */
	private void setComponentsUUIDsToStreamScope(IWorkspaceConnection stream, StreamScope streamScope) throws TeamRepositoryException {
		if (stream == null || streamScope == null) {
			return;
		}

		List<?> components = stream.getComponents();

		List<String> componentUUIDs = streamScope.getComponentUUIDs();
		componentUUIDs.clear();

		if (components == null || components.size() < 1) {
			return;
		}

		for (Object component : components) {
			if (component instanceof IComponentHandle) {
				componentUUIDs.add(((IComponentHandle) component).getItemId().getUuidValue());
			}
		}
	}

	/**
	 * Tells the hosting form not to widen this part beyond its preferred size.
	 */
	@Override
	public boolean stretchHorizontally() {
		return false;
	}

	/**
	 * Likewise keeps the part at its preferred height.
	 */
	@Override
	public boolean stretchVertically() {
		return false;
	}

	/**
	 * Maps the flag onto the two radios; the text and browse button are enabled only for
	 * single-stream scope, e.g. isAllStreams true disables both.
	 */
	private void updateSelection(StreamScope scope) {
		boolean isAllStreams = scope.isAllStreams();

		if (isAllStreams) {
			allStreamRadioButton.setSelection(true);
			singleStreamRadioButton.setSelection(false);

			streamText.setEnabled(false);
			browseStreamButton.setEnabled(false);
		} else {
			allStreamRadioButton.setSelection(false);
			singleStreamRadioButton.setSelection(true);

			streamText.setEnabled(true);
			browseStreamButton.setEnabled(true);
		}
	}

	/**
	 * Inputs that are not a QueryEditorInput are only passed to super. For a single-stream scope
	 * with a stored UUID, the stream is looked up among the available streams; if found, its name
	 * is shown and the component UUIDs are refreshed from its current contents. An unknown UUID
	 * leaves the text empty and the stored components as they were. A fetch failure is only
	 * logged.
	 */
	@Override
	public void setInput(Object input) {
		super.setInput(input);

		if (input instanceof QueryEditorInput) {
			IMetadataQuery query = ((QueryEditorInput) input).getMetadataQuery();
			Statement statement = query.getStatement();
			updateSelection(statement.getStreamScope());
			if (!statement.getStreamScope().isAllStreams() && statement.getStreamScope().getStreamUUID() != null) {
				//Since SCOPE is not All Streams, get STREAM UUID
				IWorkspaceConnection stream = getStream(statement.getStreamScope().getStreamUUID());

				if (stream != null) {
					streamText.setText(Utils.getStreamDisplayName(stream));

					try {
						setComponentsUUIDsToStreamScope(stream, statement.getStreamScope());
					} catch (TeamRepositoryException e) {
						Activator.getDefault().logError("", e); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Linear search on the resolved workspace UUID; returns null when no available stream matches.
	 */
	private IWorkspaceConnection getStream(String uuid) {
		List<IWorkspaceConnection> availableStreams = getAvailableStreams();

		for (IWorkspaceConnection stream : availableStreams) {
			if (stream.getResolvedWorkspace().getItemId().getUuidValue().equals(uuid)) {
				return stream;
			}
		}
		return null;
	}

	/**
	 * Loads lazily from the input's team repository, so getInput must already be set when this is
	 * first called.
	 */
	private List<IWorkspaceConnection> getAvailableStreams() {
		if (fAvailableStreams == null) {
			fAvailableStreams = SCMUtil.getAllStreamsConnections(getInput().getTeamRepository());
		}

		return fAvailableStreams;
	}
}
