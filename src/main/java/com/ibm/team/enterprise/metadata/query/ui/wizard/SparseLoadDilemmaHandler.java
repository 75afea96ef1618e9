package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.ILoadRequest;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadOperationInput;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Answers load dilemmas by showing dialogs on the UI thread. Returning 1 cancels the load and
 * returning 0 lets it continue.
 */
@SuppressWarnings("restriction")
public class SparseLoadDilemmaHandler extends LoadDilemmaHandler  {

	/**
	 * Static singleton instance of the class
	 */
	private static SparseLoadDilemmaHandler instance;
	
	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static SparseLoadDilemmaHandler getInstance()
	{
		if(instance==null) instance = new SparseLoadDilemmaHandler();
		return instance;
	}
	
	private SparseLoadDilemmaHandler(){
		super();
	}

	private final LoadOperationInput input = null;

	/**
	 * Every collision's load location is cleared first, so only those the user selects get a
	 * location back. Returns 1 only when the dialog is cancelled, and 0 when it is confirmed or
	 * nothing needed asking.
	 */
	@Override
	public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> sharesOutOfSync) {

		// for each collision with existing content that has exactly one location, ask the user
		// whether it should be overwritten
		final Map<IRelativeLocation,ICollision> collisionMap = new HashMap<IRelativeLocation, ICollision>();
		for(Iterator<ICollision> iterator = collisions.iterator(); iterator.hasNext();){
			ICollision collision = iterator.next();

			// wait until later to apply a collision resolution
			collision.setLoadLocation(null);		

			// only collisions with existing content and a single location are offered to the user
			if(!collision.collidedWithExistingContent() || collision.getLocations().size() != 1) continue;

			{
				// Ignore collisions for the .ibmi folder and the hidden .project file
				IShareable share = collision.getShareable();
				IRelativeLocation relLoc = share.getLocalPath();
				// Collisions are keyed by local path, so a later collision with the same path
				// replaces an earlier one.
				String[] segments = relLoc.segments();
				// ".ibmi" is matched only as the second segment, e.g. [p, .ibmi, f]. ".project" is
				// matched as the last segment at any depth. The length check keeps a one-segment
				// path from indexing past the end.
				if ((segments.length > 1 && ".ibmi".equals(segments[1]))        //$NON-NLS-1$
						|| (".project".equals(segments[segments.length-1]))  ) //$NON-NLS-1$
					continue;

				// otherwise, add it to the list of collisions to resolve
				collisionMap.put(relLoc, collision);
			}
		}

		// if there are collisions to resolve, then ask the user to resolve them
		if(collisionMap.size()>0){

			// grab a handle to the workbench
			final IWorkbench workbench = PlatformUI.getWorkbench();

			// ask the user for help
			final boolean[] answer = new boolean[1];
			// syncExec blocks this thread until the dialog closes, so answer[0] is set before it
			// is read. The one-element array lets the runnable write a result the outer method can
			// see.
			workbench.getDisplay().syncExec(new Runnable() {
				public void run() {
					// show a dialog
					ListSelectionDialog dlg = new ListSelectionDialog(workbench.getActiveWorkbenchWindow().getShell(), collisionMap.keySet(), ArrayContentProvider.getInstance(), new LabelProvider(), Messages.SparseLoadDilemmaHandler_collisionsDetectedMessage);
					dlg.setTitle(Messages.SparseLoadDilemmaHandler_confirmOverwrite);
					// The dialog lists the map's keys, so its result holds location keys that map
					// back to collisions.
					dlg.open();

					// if we've got a return value
					Object[] returnValue = dlg.getResult();
					// A null result means the dialog was not confirmed. An empty result means OK
					// with nothing selected, which continues the load with every collision left
					// without a location.
					if(returnValue != null){

						// figure out the user's answer
						answer[0] = false;

						// for each collision that the user wants to resolve
						for(Object resolvedObject : dlg.getResult()){

							// resolve the collision in favor of the current workspace
							ICollision collision = collisionMap.get(resolvedObject);
							if(collision!=null){
								// This takes the single location, since only collisions with
								// exactly one location were kept.
								collision.setLoadLocation(collision.getLocations().iterator().next());
							}

						}
					} else {
						answer[0] = true;
					}

				}
			});

			// if the user cancelled the dialog, cancel the load
			if(answer[0]){
				return 1;
			}
		}
		// otherwise, continue with the load
		return 0;
	}

	/**
	 * Informational only: the deleted paths are listed and the load always continues. The dialog
	 * is shown even for an empty collection.
	 */
	@Override
	public int deletedContent(Collection<IShareable> contentDeleted) {
		final Collection<IRelativeLocation> input = new ArrayList<IRelativeLocation>();
		for(Iterator<IShareable> iterator = contentDeleted.iterator(); iterator.hasNext();){
			IShareable next = iterator.next();
			input.add(next.getLocalPath());
		}

		// grab a handle to the workbench
		final IWorkbench workbench = PlatformUI.getWorkbench();

		// show a dialog
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				ListDialog dlg = new ListDialog(workbench.getActiveWorkbenchWindow().getShell());
				dlg.setInput(input);
				dlg.setMessage(Messages.SparseLoadDilemmaHandler_contentDeletedMessage);
				dlg.setTitle(Messages.SparseLoadDilemmaHandler_cannotLoadContent);
				dlg.setContentProvider(ArrayContentProvider.getInstance());
				dlg.setLabelProvider(new LabelProvider());
				dlg.open();
			}
		});
		return 0;
	}

	/**
	 * Informational only: the overlapping paths are shown in sorted order and the load always
	 * continues.
	 */
	@Override
	public int overlappingLoadRequests(Collection<ILoadOverlap> foldersOverlapping) {

		final List<String> input = new ArrayList<String>();
		for(Iterator<ILoadOverlap> iterator = foldersOverlapping.iterator(); iterator.hasNext();){
			ILoadOverlap loadOverlap = iterator.next();
			String relativeLocation = new RelativeLocation(loadOverlap.getPath()).toString();
			input.add(relativeLocation);
		}
		Collections.sort(input);

		// grab a handle to the workbench
		final IWorkbench workbench = PlatformUI.getWorkbench();

		// ask the user for help
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				// show a dialog
				ListDialog dlg = new ListDialog(workbench.getActiveWorkbenchWindow().getShell());
				dlg.setInput(input);
				dlg.setMessage(Messages.SparseLoadDilemmaHandler_contentOverlapsMessage);
				dlg.setTitle(Messages.SparseLoadDilemmaHandler_cannotLoadContent);
				dlg.setContentProvider(ArrayContentProvider.getInstance());
				dlg.setLabelProvider(new LabelProvider());
				dlg.open();
			}
		});
		return 0;
	}

	
	/**
	 * Always shows the collected warnings and returns 1, so this load never proceeds.
	 */
	@Override
	public int multipleSandboxLoad(final Collection<IMultipleSandboxLoad> locations) {
		Display.getDefault().syncExec( 
	                new Runnable() 
        { 
	                        public void run() 
	                        { 	
	                        	IStatus status = createStatus(locations);   
	                        	
	        					// The mask covers warning, error and info, so every accumulated
	        					// child status can appear in the details.
	        					StatusDialog statusDialog = new StatusDialog(null, Messages.SparseLoadDilemmaHandler_MultipleSandboxLoadDialogTitle, 
	        											Messages.SparseLoadDilemmaHandler_MultipleSandboxLoadDialogMessage, null, status, IStatus.WARNING | IStatus.ERROR | IStatus.INFO);						
	        					statusDialog.open();
	                        } 
        });
		
		// we don't want to load here at all, so return that
		return 1;
	}

	/**
	 * An error dialog whose button bar holds only OK and the details toggle, with focus on OK.
	 */
	public class StatusDialog extends ErrorDialog {
		public StatusDialog(Shell parentShell, String dialogTitle, String dialogMessage, String detailsTitle, IStatus status, int displayMask) {
			super(parentShell, dialogTitle, dialogMessage, status, displayMask);
		}
		protected void createButtonsForButtonBar(Composite parent) {
			Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
			createDetailsButton(parent);
			okButton.setFocus();
		}
	}
	
	

	/**
	 * A single status is returned as is. Zero or two or more are wrapped in one multi-status.
	 */
	private IStatus createStatus(Collection<IMultipleSandboxLoad> locations) {

		List<IStatus> info = new ArrayList<IStatus>();
		for (IMultipleSandboxLoad location : locations) {
			accumulateStatus(location, info);
		}

		IStatus status = null;
		if (info.size() == 1)
			status = info.get(0);
		else 
			status = StatusUtil.newStatus(this, Messages.SparseLoadDilemmaHandler_MultipleSandboxLoadMultiStatus, info);
		
		return status;
	}



	/**
	 * Adds one warning for each pair of load location and sandbox where the sandbox is not that
	 * location's own. For example, 2 locations and 3 sandboxes, each location's sandbox among the
	 * 3, give 2 × 2 = 4 warnings.
	 */
	private static void accumulateStatus(IMultipleSandboxLoad location, List<IStatus> info) {
		Collection<ISandbox> sandboxes = location.getSandboxes();
		
		//  get each individual load location about which we are complaining,
		//  along with its name, workspace and component
		@SuppressWarnings("restriction")
		Collection<ILoadLocation> loadLocations = location.getLoadLocations();
		for (ILoadLocation loadLocation : loadLocations) {
			String workspaceName = loadLocation.getConnection().getName();
			String componentName = loadLocation.getComponent().getName();
			String versionableName = getName(loadLocation.getRootToLoad());
			// Falls back to the load path's name when no real name is known. The check compares
			// against the placeholder text, so a versionable that happens to carry that exact name
			// also falls back.
			versionableName = versionableName.equals(Messages.SparseLoadDilemmaHandler_UnknownVersionableName) ? loadLocation.getLoadPath().getName() : versionableName;
			
			// for each of the sandboxes
			for (ISandbox sandbox : sandboxes) {
				if (!sandbox.equals(loadLocation.getSandbox())) {

					String sandboxLocation = sandbox.getRoot().toOSString();
					IStatus is = StatusUtil.newStatus(Activator.PLUGIN_ID, IStatus.WARNING,
							NLS.bind(Messages.SparseLoadDilemmaHandler_MultipleSandboxLoadEncountered, new String[] {versionableName, workspaceName, componentName, sandboxLocation}), null);
					info.add(is);
				}
			}
		}
	}
	
    /**
     * Only a full IVersionable carries a name. A bare handle yields the placeholder message.
     */
    protected static String getName(IVersionableHandle handle) {
        if (handle instanceof IVersionable) {
            IVersionable versionable = (IVersionable) handle;
            return versionable.getName();
        }
        return Messages.SparseLoadDilemmaHandler_UnknownVersionableName;
    }

	private Collection<ILoadRequest> preparedInvalidRequests = new HashSet<ILoadRequest>();


	/**
	 * Replaces any earlier set. Entries are copied into a hash set, so duplicates collapse and
	 * later changes to the caller's collection have no effect.
	 */
	public void setInvalidLoadRequests(Collection<ILoadRequest> invalidRequests) {
		preparedInvalidRequests.clear();
		preparedInvalidRequests.addAll(invalidRequests);
	}
}
