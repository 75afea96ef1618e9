/*
 * Shows a filterable list dialog for picking one stream. When it is opened with a process area it
 * adds two radio buttons. The default button lists only streams owned by that area or by one of
 * its team areas, and the other lists every stream given to the dialog. The full array is kept in
 * fElements so either view can be rebuilt. The team-area map comes from the label provider created
 * in the constructor, and that provider's show-area flag is switched along with each view.
 */
package com.ibm.team.enterprise.metadata.query.ui.dialog;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class StreamSelectionDialog extends ElementListSelectionDialog {

	private IProcessAreaHandle fProjectArea = null;
	private Button fShowAllItemsButton;
	private Button fShowSubSetItemsButton;
	/**
	 * Holds the full, unfiltered list of streams. It is set by setElements or by the first
	 * non-empty stream array passed to setListElements.
	 */
	private Object[] fElements = null;
	/**
	 * Copied from the label provider in createDialogArea, so it is null before that.
	 */
	private Map<String, Set<String>> fPaToTeamAreasMap = null;

	public StreamSelectionDialog(Shell parent, IProcessAreaHandle processArea) {
		super(parent, new StreamLabelProvider(processArea));
		setTitle(Messages.StreamSelectionDialog_TITLE);
		setMessage(Messages.StreamSelectionDialog_DESCRIPTION);
		fProjectArea = processArea;
	}
	
	/**
	 * Only the first selected element is returned, or null when nothing is selected or the dialog
	 * was cancelled.
	 */
	public IWorkspaceConnection getSelectedStream() {
		if (getResult() != null && getResult().length > 0) {
			return (IWorkspaceConnection) getResult()[0];
		}
		return null;
	}
		
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.dialog_selectStream"); //$NON-NLS-1$

		// Without a process area the dialog stays a plain filtered list with no radio buttons.
		if (fProjectArea != null) {
			GridLayoutFactory.swtDefaults().applyTo(composite);
			GridDataFactory.createFrom(GridDataFactory.fillDefaults().grab(true, true).create()).applyTo(composite);
			
			createRadioButtonBar(composite);
			
			// The cast holds because the constructor always installs a StreamLabelProvider.
			StreamLabelProvider streamLabelProvider = (StreamLabelProvider)fFilteredList.getLabelProvider();
			// The subset button starts selected, so this hides area names.
			streamLabelProvider.setShowProjectArea(fShowAllItemsButton.getSelection());
			fPaToTeamAreasMap = streamLabelProvider.getPAToTeamAreasMap();
			// Must run after the map is copied above, because the filter reads it.
			setProjectAreaElements();
		}
		return composite;
	}

	private void createRadioButtonBar(Composite parent) {
		Composite composite = new Composite(parent, 4);
		int defaultMargin = 4;
		GridLayoutFactory.fillDefaults().numColumns(2).margins(defaultMargin, defaultMargin).equalWidth(true).applyTo(composite);
		GridDataFactory.fillDefaults().applyTo(composite);

		fShowSubSetItemsButton = createRadioButton(composite, Messages.StreamSelectionDialog_SHOW_STREAMS_IN_PROJECT_AREA, getShowListener(), true);
		fShowAllItemsButton = createRadioButton(composite, Messages.StreamSelectionDialog_SHOW_ALL_STREAMS, getShowListener(), false);		

	}

	private Button createRadioButton(Composite parent, String text, SelectionAdapter adapter, boolean isSelected) {
		Button newButton = new Button(parent, SWT.RADIO);
		newButton.setText(text);
		newButton.addSelectionListener(adapter);
		newButton.setSelection(isSelected);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.FILL).applyTo(newButton);
		
		return newButton;
	}
	
	private SelectionAdapter getShowListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT radio buttons also fire when they are deselected. Acting only on the newly
				// selected button rebuilds the list once per switch.
				if (((Button)e.widget).getSelection()) {
					if (fElements != null && fProjectArea != null) {
						if (e.widget == fShowSubSetItemsButton) {
							setProjectAreaElements();
						} else {
							((StreamLabelProvider)fFilteredList.getLabelProvider()).setShowProjectArea(true);
							setListElements(fElements);
						}
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		};
	}
	
	/**
	 * Keeps streams owned by the dialog's area directly or by one of its team areas. It does
	 * nothing while fElements is null.
	 */
	private void setProjectAreaElements() {
		ArrayList<Object> subsetElements = new ArrayList<Object>();
		if (fElements != null) {
			for (Object stream : fElements) {
				// The instanceof test also drops streams whose owner is null.
				if (stream instanceof IWorkspaceConnection && ((IWorkspaceConnection)stream).getOwner() instanceof IAuditableHandle) {
					if (existInProjectArea(fProjectArea, ((IWorkspaceConnection)stream).getOwner())) {
						subsetElements.add(stream); 	
					}
				}
			}
			((StreamLabelProvider)fFilteredList.getLabelProvider()).setShowProjectArea(false);
			setListElements(subsetElements.toArray());
		}
	}

	/**
	 * Matching is by UUID: the owner equals the area itself, or the owner is listed under the
	 * area's UUID in the team-area map. A team area has no key in that map, so for a team area
	 * only streams it owns directly match.
	 */
	private boolean existInProjectArea(IProcessAreaHandle pa, IAuditableHandle owner) {
		boolean result = false;
		if (owner != null && pa != null) {
			UUID ownerUUID = owner.getItemId();
			UUID paUUID = pa.getItemId();			
			
			if (pa.getItemId().equals(ownerUUID)) {
				result = true;
			} else if (fPaToTeamAreasMap != null) {
				Set<String> teamAreaIds = fPaToTeamAreasMap.get(paUUID.getUuidValue());
				if (teamAreaIds != null) {
					if (teamAreaIds.contains(ownerUUID.getUuidValue())) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	public void setElements(Object[] elements) {
		// Records the full array so that both radio views can later be rebuilt from it.
		fElements = elements;
		super.setElements(elements);
	}

	public void setListElements(Object[] elements) {
		// Only the first non-empty array whose first element is a stream is captured, so later
		// filtered arrays never replace the full list.
		if (fElements == null && elements != null && elements.length != 0) {
			if (elements[0] instanceof IWorkspaceConnection) {
				fElements = elements;
			}
		}
		super.setListElements(elements);
	}	
}
