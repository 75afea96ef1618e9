/*
 * Lets the user choose between loading into the Eclipse workspace and one of the load wizards
 * contributed to the extraLoadWizards extension point, shown as a single radio group.
 * createControl reads the contributions from the registry, builds one button for each, and then
 * preselects the first contributed wizard. getSelectedExtraWizardId reports the choice as the
 * contributed id, or as null for the workspace option. A property listener asks the wizard to
 * refresh its buttons when the load type changes.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.IExtraLoadWizard;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * UI showing radio buttons for which extra SparseLoadWizard to use
 *
 */
public class BlindLoadPage extends WizardPage implements IPropertyChangeListener {

	private Button eclipseWks;
	/**
	 * One radio button per contributed wizard, each holding that wizard's id as its data; the
	 * order follows the map's iteration order, which a HashMap leaves undefined.
	 */
	private Button[] extra;
	
	static final String FILESYSTEM_IDE_UI_PLUGIN_ID = "com.ibm.team.filesystem.ide.ui";
	static final String EXTRA_LOAD_WIZARDS_EP = "extraLoadWizards";
	static final String EXTRA_LOAD_WIZARD_ID_ATTR = "id";
	static final String EXTRA_LOAD_WIZARD_LABEL_ATTR = "label";
	
	/**
	 * Tells what the selected extra wizard is configured with.
	 */
	public String getSelectedExtraWizardId() {
		// Tested first so that the workspace option always yields null, whatever the other buttons
		// hold.
		if (eclipseWks.getSelection())
			return null; // loading into the Eclipse workspace
		for (Button b : extra) 
			if (b.getSelection())
				if (b.getData() instanceof String)
					return (String)b.getData();
		// Also reached when no contributed button is selected or the selected one carries
		// non-String data.
		return null;
		
	}
	
	/**
	 * Default Constructor
	 */
	public BlindLoadPage() {
		super(BlindLoadPage.class.getName());
		setTitle(Messages.SparseLoadWizard_BlindLoadPage_Title);
		setDescription(Messages.SparseLoadWizard_BlindLoadPage_Description);
	}

	/**
	 * {@inheritDoc}
	 */
	public void createControl(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		createButtons(composite);

		Dialog.applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
		
		setControl(composite);
		// Runs only after the buttons exist, so the page opens with the first contributed wizard
		// chosen rather than the workspace.
		initControls();
	}
	
	private void createButtons(Composite composite) {
		// Passing true drops contributions whose wizard reports that it cannot load files.
		Map<String,String> wizardInfos = getExtraLoadWizardInformations(true);
		
		extra = new Button[wizardInfos.size()];
		int i =0;
		
		for (Map.Entry<String,String> wizard :wizardInfos.entrySet()) {
			Button wizardButton = new Button(composite, SWT.RADIO | SWT.WRAP);
			wizardButton.setText(wizard.getValue());
			wizardButton.setData(wizard.getKey());
			// The counter stays in step with the array because the array was sized from the same
			// map.
			extra[i++] = wizardButton;
		}
		eclipseWks = new Button(composite, SWT.RADIO | SWT.WRAP);
		eclipseWks.setText(Messages.SparseLoadWizard_BlindLoadPage_Load_Locally);
		// This data is an Integer, unlike the String ids on the contributed buttons;
		// getSelectedExtraWizardId tests this button directly and never reads its data.
		eclipseWks.setData(1);
		eclipseWks.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// SWT sends Selection to a radio button both when it is chosen and when it loses
				// the choice, so the page is complete while the workspace option is picked and
				// incomplete after switching to a contributed wizard.
				setPageComplete(eclipseWks.getSelection());
			}
		});
	
	}
	
	/**
	 * Builds an id-to-label map from the configuration elements of the extraLoadWizards extension
	 * point; when two elements share an id, the label of the one seen last is kept.
	 */
	protected static Map<String,String> getExtraLoadWizardInformations(boolean canLoadFilesNeeded) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry.getExtensionPoint(FILESYSTEM_IDE_UI_PLUGIN_ID, EXTRA_LOAD_WIZARDS_EP);
		Map<String,String> infos = new HashMap<String,String>();
		for (IExtension extension : ep.getExtensions()) { 
		      for (IConfigurationElement ce : extension.getConfigurationElements()) { 
		    	  
		    	  if (canLoadFilesNeeded) {
		    		  try{
		    			  IExtraLoadWizard wizard = (IExtraLoadWizard)ce.createExecutableExtension("class");
		    			  // break leaves the element loop of the current extension only, so this
		    			  // element and any later ones in that extension are skipped while other
		    			  // extensions are still read.
		    			  if (wizard.canLoadFiles() == false)
		    				  break;
		    		  }catch(CoreException e) {
		    			  // When the class cannot be created or cast, the error is logged and the
		    			  // element is still put into the map.
		    			  Activator.log(e.getStatus());
		    		  } catch(ClassCastException e) {
		    			  // Interface mismatch
		    			  Activator.log(e.getMessage(), e);
		    		  }
		    		  
		    	  }
		    	  
		     		infos.put(ce.getAttribute(EXTRA_LOAD_WIZARD_ID_ATTR) //
		     				, ce.getAttribute(EXTRA_LOAD_WIZARD_LABEL_ATTR)); //
		      }
		} 
		return infos;
	}

	
	/**
	 * Disposes the page
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
    public boolean canFlipToNextPage() {
    	// Next is enabled whenever a following page exists, independent of whether this page is
    	// complete.
    	if (getNextPage() != null)
    		return true;
    	else
    		return false;
    }

	private void initControls() {
	    eclipseWks.setSelection(false);
	    extra[0].setSelection(true);
    }
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Updating the container's buttons makes it ask canFlipToNextPage and page completion
		// again after the load type changes.
		if(event.getProperty().equals("com.ibm.team.filesystem.ide.ui.LoadTypeProperty"))
			getContainer().updateButtons();
	}
}
