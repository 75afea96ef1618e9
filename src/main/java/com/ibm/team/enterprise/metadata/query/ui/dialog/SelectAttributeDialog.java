/*
 * A tree selection dialog for picking attributes grouped by namespace, choosing which attribute
 * sources to show, and deleting custom attributes from the repository. It shares one
 * AttributeContentProvider with its tree. Each check box writes a show flag to the provider and
 * refreshes the tree. The remove button deletes through the query client, then clears the
 * provider's custom cache and refreshes. A validator rejects namespace nodes and complex
 * attributes, so a confirmed result holds only attributes. On close, the check box states are
 * saved and become the provider's starting flags next time.
 */
package com.ibm.team.enterprise.metadata.query.ui.dialog;

import com.ibm.icu.text.Collator;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.repository.client.ITeamRepository;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class SelectAttributeDialog extends ElementTreeSelectionDialog {
	/**
	 * One shared OK status with an empty message, returned whenever the selection passes.
	 */
	private static final IStatus STATUS_OK = new Status(IStatus.OK, Activator.PLUGIN_ID, ""); //$NON-NLS-1$
	private Button removeButton;
	private Button showBuiltInButton;
	private Button showCustomButton;
	private Button showScannerButton;
	private AttributeContentProvider contentProvider;

	public SelectAttributeDialog(AttributeLabelProvider labelProvider, AttributeContentProvider contentProvider, Shell parent) {
		super(parent, labelProvider, contentProvider);
		this.contentProvider = contentProvider;
		setTitle(Messages.SelectAttributeDialog_TITLE);
		setMessage(Messages.SelectAttributeDialog_DESCRIPTION);
		setValidator(new ISelectionStatusValidator() {
					
					@Override
					public IStatus validate(Object[] selection) {
						// A null selection passes, and so does a selection that contains neither
						// attributes nor namespaces.
						if (selection != null) {
							for (Object obj : selection) {
								if (obj instanceof IAttribute) {
		                           // The first bad element decides. For a selection of a simple
		                           // attribute and then a complex one, the error is returned at
		                           // the second element.
		                           if (((IAttribute)obj).getType() == IAttribute.AttributeType.COMPLEX){
		                        	   return new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.SelectAttributeDialog_INVALID_SELECTION);
		                           }
								}else if (obj instanceof AttributeNamespace){
									   return new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.SelectAttributeDialog_INVALID_SELECTION);
								}
							}
						}
						return STATUS_OK;
					}
				});
		// Clears the editor's custom attribute cache before the tree is filled, so the first root
		// rebuild reads custom attributes anew.
		contentProvider.resetCustomAttributes(); //always reset

	}

	public List<IAttribute> getSelectedAttributes() {
		List<IAttribute> attributes = new ArrayList<IAttribute>();
		// Relies on the validator: a confirmed result has no namespace nodes, so each element is
		// cast as an attribute.
		for (Object obj : getResult()) {
			attributes.add((IAttribute) obj);
		}
		return attributes;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.ElementTreeSelectionDialog#createTreeViewer(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected TreeViewer createTreeViewer(Composite parent) {
		// Two columns: the tree on the left, the button column on the right, and the options row
		// below spanning both.
		Composite topComp = new Composite(parent,SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(topComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(topComp);
		TreeViewer treeViewer = super.createTreeViewer(topComp);
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(treeViewer.getControl(), "com.ibm.team.filesystem.ide.ui.dialog_selectAttributes");  //$NON-NLS-1$
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				boolean isValidSelection = true;
				// Remove is enabled only while every selected item is an attribute with a non-null
				// repository URL. The loop stops at the first item that fails.
				for (Iterator iterator = selection.iterator(); iterator.hasNext()&&isValidSelection;) {
					Object element = iterator.next();
					if (element instanceof IAttribute) {
						IAttribute attr = (IAttribute)element;
						if (attr.getRepositoryUrl() == null) isValidSelection = false;
					}
					else isValidSelection = false;
				}
				removeButton.setEnabled(isValidSelection);
			}
		});
		treeViewer.setSorter(new AttributeSorter());
		// Creation order sets the layout: the button column fills the second cell beside the tree,
		// and the options composite wraps onto the next row.
		createButtonComposite(topComp);
		createOptionComposite(topComp);
		return treeViewer;
	}

	private void createButtonComposite(Composite composite) {
		Composite comp = new Composite(composite,SWT.NONE);
		GridDataFactory.fillDefaults().grab(false,true).applyTo(comp);
		GridLayoutFactory.fillDefaults().applyTo(comp);
		
		removeButton = new Button(comp, SWT.PUSH);
		removeButton.setText(Messages.SelectAttributeDialog_REMOVE_BUTTON);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(removeButton);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					MessageDialog dialog  = new MessageDialog(
							getShell(), Messages.SelectAttributeDialog_REMOVE_ATTRIBUTE_TITLE, null,
							Messages.SelectAttributeDialog_REMOVE_ATTRIBUTE_CONFIRM2, MessageDialog.WARNING,
							new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
					dialog.setBlockOnOpen(true);
					// No (index 1) is the default. Any result other than Yes (index 0), including
					// closing the box, cancels the delete.
					if (dialog.open() != 0) {
						return;
					}
						    
				      (new ProgressMonitorDialog(getShell())).run(false, true, new IRunnableWithProgress(){
				        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				        {
			              ITeamRepository teamRepo = contentProvider.getTeamRepository();
				          IMetadataQueryClient client = (IMetadataQueryClient) teamRepo.getClientLibrary(IMetadataQueryClient.class);
							IStructuredSelection structuredSelection = (IStructuredSelection) getTreeViewer().getSelection();
				          try
				          {
				        		// Exactly one selected item uses the single delete. Any other
				        		// count sends an array of UUIDs to the batch delete; for example,
				        		// two items give a two-element array.
				        		if (structuredSelection.size() != 1) {
									Object[] attrs = structuredSelection.toArray();
									String[] ids = new String[attrs.length];
									int index = 0;
									for (Object obj : attrs) {
										// The cast holds because remove is enabled only when every
										// selected item is an attribute.
										ids[index++] = ((IAttribute)obj).getAttributeId().getUuidValue();
									}
									client.deleteCustomAttributes(ids, monitor);
				        		} else {
									IAttribute customAttr = (IAttribute) structuredSelection.getFirstElement();
							        client.deleteCustomAttribute(customAttr.getAttributeId().getUuidValue(), monitor );
								}
				        		// The cache is cleared before the refresh so the rebuilt
				        		// namespaces no longer list the deleted attributes.
				        		contentProvider.resetCustomAttributes();
				        		getTreeViewer().refresh(false);
				          }catch(Exception e){
				             // Wrapped so that the handler below can show the failure in an error
				             // box.
				             throw new InvocationTargetException(e);
				          }

				        }
				      });
				    }
				    catch (InterruptedException ex)
				    {
				    }
				    catch (InvocationTargetException ex)
				    {
				      // Shows the underlying exception's message when there is one, otherwise the
				      // wrapper's own message.
				      String message = ex.getLocalizedMessage();
				      Throwable cause = ex.getCause();
				      if (cause != null)
				      {
				        message = cause.getLocalizedMessage();
				      }
				      MessageDialog.openError(getShell(), Messages.SelectAttributeDialog_TITLE, message);
				    }
				
			}
		});
	}
	
	private void refreshViewer(){
		TreeViewer treeViewer = getTreeViewer();
		// A wait cursor covers the refresh, which rebuilds the namespace map and may fetch
		// scanners on first use.
		getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		treeViewer.refresh(false);
	    getShell().setCursor(null);
	}
	
	private void createOptionComposite(Composite composite) {
		Composite comp = new Composite(composite,SWT.NONE);
		// Spans both columns of the parent, so the three check boxes sit under the tree and the
		// buttons.
		GridDataFactory.fillDefaults().span(2,1).grab(true,false).applyTo(comp);

		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(comp);
		//built in
		showBuiltInButton = new Button(comp, SWT.CHECK);
		showBuiltInButton.setText(Messages.SelectAttributeDialog_SHOW_BUILT_IN);
		GridDataFactory.fillDefaults().applyTo(showBuiltInButton);
		// Starts from the provider's flag, which came from the saved UI settings.
		showBuiltInButton.setSelection(contentProvider.isShowBuiltIn());
		showBuiltInButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				contentProvider.setShowBuiltIn(showBuiltInButton.getSelection());
				refreshViewer();
			}
		});
		//scanner
		showScannerButton = new Button(comp, SWT.CHECK);
		showScannerButton.setText(Messages.SelectAttributeDialog_SHOW_SCANNER);
		GridDataFactory.fillDefaults().applyTo(showScannerButton);
		showScannerButton.setSelection(contentProvider.isShowScanner());
		showScannerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				contentProvider.setShowScanner(showScannerButton.getSelection());
				refreshViewer();
			}
		});
		//custom
		showCustomButton = new Button(comp, SWT.CHECK);
		showCustomButton.setText(Messages.SelectAttributeDialog_SHOW_CUSTOM);
		GridDataFactory.fillDefaults().applyTo(showCustomButton);
		showCustomButton.setSelection(contentProvider.isShowCustom());
		showCustomButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				contentProvider.setShowCustom(showCustomButton.getSelection());
				refreshViewer();
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#close()
	 */
	@Override
	public boolean close() {
		//save the ui settings
		Activator.getDefault().getUISettings().saveShowBuiltIn(showBuiltInButton.getSelection());
		Activator.getDefault().getUISettings().saveShowCustom(showCustomButton.getSelection());
		Activator.getDefault().getUISettings().saveShowScanner(showScannerButton.getSelection());
		// The check boxes are read before super.close, because closing disposes the dialog's
		// widgets.
		return super.close();
	}

	class AttributeSorter extends ViewerSorter {
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerSorter#getComparator()
		 */
		@Override
		protected Comparator<Object> getComparator() {
			return new Comparator<Object>() {
				// Locale-aware comparison for the default locale, so names sort by language rules
				// rather than by char codes.
				private Collator collator = Collator.getInstance(Locale.getDefault());
				
				public int compare(Object o1, Object o2) {
					// The branch is chosen by o1's type alone, which works because each tree level
					// holds a single kind of element: namespaces at the top, attributes below.
					if (o1 instanceof IAttribute)	
					     return collator.compare(((IAttribute)o1).getDisplayName(), ((IAttribute)o2).getDisplayName());
					else if (o1 instanceof AttributeNamespace) //sort namespace
						 return collator.compare(((AttributeNamespace)o1).getNamespace(), ((AttributeNamespace)o2).getNamespace());
					else return collator.compare(o1.toString(), o2.toString());
				}
			};
		}
		
	}


}
