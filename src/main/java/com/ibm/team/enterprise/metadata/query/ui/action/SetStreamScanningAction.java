/*
 * Opens a wizard that chooses which streams are scanned for metadata queries, seeded from the
 * streams in the current selection. selectionChanged collects adaptable streams that share the
 * owner of the first stream found, and enables the action only if at least one is collected.
 * setActivePart must have supplied a part before run, which takes its shell as the wizard dialog's
 * parent. The process area given to the wizard is the constructor's project area, or the owner of
 * the first selected stream when no project area was given.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.metadata.query.ui.wizard.SetStreamScanningWizard;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

 /**
	 * An action that opens a wizard to set a collection of streams for the
	 * metadata query scanning
	 * 
	 * 
	 */
	public class SetStreamScanningAction extends Action implements
			IObjectActionDelegate {

		/**
		 * Set by setActivePart; run dereferences it for the dialog shell.
		 */
		private IWorkbenchPart part;
		private IProjectAreaHandle projectArea;
		/**
		 * Rebuilt on every selection change; holds only streams owned by the first stream's
		 * process area.
		 */
		private List<IWorkspace> initialSelectedStreams;
		private ITeamRepository repository;
		
		public SetStreamScanningAction(){
			// No project area is given, so the area and repository come from the selection
			// instead.
			this(null);
		}
		
		/**
		 * Constructs a new action for an optional project area
		 * 
		 * @param projectArea
		 *            the project area whose streams are set, or null
		 */
		public SetStreamScanningAction(IProjectAreaHandle projectArea) {
			setText(Messages.SetStreamsForScanning_LABEL);
			this.projectArea = projectArea;
			// The repository is the origin of the project area handle, or null until a selection
			// supplies an owner.
			repository = projectArea == null ? null : (ITeamRepository) projectArea.getOrigin();
		}

		/**
		 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
		 */
		public void run(IAction action) {
			run();
		}

		/**
		 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction,
		 *      IWorkbenchPart)
		 */
		public void setActivePart(IAction action, IWorkbenchPart targetPart) {
			this.part = targetPart;
		}

		/**
		 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
		 *      org.eclipse.jface.viewers.ISelection)
		 */
		public void selectionChanged(IAction action, ISelection selection) {
			IProcessAreaHandle processAreaHandle = null;
			initialSelectedStreams = new ArrayList<IWorkspace>();
			if (selection != null && !selection.isEmpty()
					&& selection instanceof IStructuredSelection) {
				IStructuredSelection ssel = (IStructuredSelection) selection;
				for (Iterator iterator = ssel.iterator(); iterator.hasNext(); ) {
					Object nextObj =  iterator.next();
					if(nextObj instanceof IAdaptable){
						IWorkspace aStream = ((IAdaptable)nextObj).getAdapter(IWorkspace.class);
						if(aStream != null){
							// The first stream fixes the owning process area; later streams are
							// kept only when their owner has the same item id. For example,
							// selecting A and C owned by P and B owned by Q keeps A and C.
							if(processAreaHandle == null){
								initialSelectedStreams.add(aStream);
								processAreaHandle = (IProcessAreaHandle)aStream.getOwner();
							}else {
								if(processAreaHandle.sameItemId(aStream.getOwner()))
									initialSelectedStreams.add(aStream);
							}
						}
					}
				}
			}
			if(processAreaHandle != null){
				// Replaces any repository set by the constructor with the origin of the selected
				// streams' owner.
				repository = (ITeamRepository)processAreaHandle.getOrigin();
			}
			action.setEnabled(initialSelectedStreams != null && initialSelectedStreams.size() > 0);
		}

		/**
		 * @see org.eclipse.jface.action.IAction#run()
		 */
		public void run() {
			SetStreamScanningWizard wizard = new SetStreamScanningWizard();
			if(initialSelectedStreams != null)
				wizard.setInitialSelectedStreams(initialSelectedStreams);
			// The constructor's project area wins when one was given; otherwise the owner of the
			// first collected stream is used.
			if(projectArea == null && initialSelectedStreams != null && initialSelectedStreams.size() > 0) {
				wizard.init((IProcessAreaHandle)initialSelectedStreams.get(0).getOwner());
			}else {
				wizard.init(projectArea);
			}
			WizardDialog dialog = new WizardDialog(part.getSite().getShell(),
					wizard);
			// create builds the dialog's controls before open shows it.
			dialog.create();
			dialog.open();
			
		}
	}
