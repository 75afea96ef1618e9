/*
 * Multi-page form editor that edits one metadata query held in a QueryEditorInput and saves it to
 * the team repository. The input's query-change listener feeds uiWorkingCopyAdapter, whose
 * listener (registered in the constructor) renames the tab and fires PROP_DIRTY, while isDirty
 * reads the input's own flag. createToolkit and createHeaderContents fill the toolkit and
 * titlePart fields that addPages hands to the conditions page and that setStatus uses for
 * messages. doSave and doSaveAs validate first, then run the repository call through
 * runLongOperation and report the outcome in the title part. Custom attributes are fetched on
 * first request and cached until cleared.
 */
package com.ibm.team.enterprise.metadata.query.ui.editor;

import com.ibm.team.enterprise.internal.metadata.query.common.Util;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.action.DuplicateMetadataQueryAction;
import com.ibm.team.enterprise.metadata.query.ui.event.IWorkingCopyListener;
import com.ibm.team.enterprise.metadata.query.ui.event.UIWorkingCopyAdapter;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;
import com.ibm.team.enterprise.metadata.query.ui.part.QueryEditorHeaderSection;
import com.ibm.team.enterprise.metadata.query.ui.part.TitlePart;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormColors;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class QueryEditor extends TeamFormEditor {

    /**
     * Editor id passed to openEditor by doSaveAs, so the saved copy opens in another editor of
     * this kind.
     */
    public final static String ID = "com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor";

    private TitlePart titlePart;

    /**
     * Exposed to pages through getAdapter; it is registered as a working-copy listener on the
     * input in addPages and removed in dispose.
     */
    private final UIWorkingCopyAdapter uiWorkingCopyAdapter = new UIWorkingCopyAdapter();
    private QueryEditorToolkit toolkit;
    /**
     * Null means not fetched yet. An empty list means the last fetch failed or found nothing, and
     * it is not retried until clearCustomAttributeCache.
     */
    private List<IAttribute> customAttributeCache;
    /**
     * Written by the save-as runnable on the operation thread and read after runLongOperation
     * returns, to open the copy.
     */
    private IMetadataQuery newCopyQuery;

    public QueryEditor() {
        // mark the editor dirty if the working copy is dirty
        uiWorkingCopyAdapter.addListener(new IWorkingCopyListener() {

            @Override
            public void workingCopyChanged(WorkingCopyChangeEvent event) {
                // Only name changes retitle the tab. Every working-copy event, including one
                // without a query event, fires PROP_DIRTY so the workbench re-reads isDirty.
                if (event.getMetadataQueryChangeEvent() != null && event.getMetadataQueryChangeEventType() == MetadataQueryChangeEvent.Type.NAME_CHANGED) {
                    setPartName(event.getMetadataQueryChangeEvent().getName());
                }
                firePropertyChange(PROP_DIRTY );
            }
        });
    }

    @Override
    protected void addPages() {
        // Registering the adapter here means query edits made on any page reach the editor's dirty
        // handling.
        try {
        	((QueryEditorInput) getEditorInput()).addListener(uiWorkingCopyAdapter);
            // toolkit and titlePart are the fields set in createToolkit and createHeaderContents;
            // they are null here if those have not run yet.
            final QueryConditionsPage page1 = new QueryConditionsPage(toolkit, titlePart);
            page1.initialize(this);
            addPage(page1);

            final QueryResultLayoutPage page2 = new QueryResultLayoutPage();
            page2.initialize(this);
            addPage(page2);
            
            final SourcePage page3 = new SourcePage(toolkit, ((QueryEditorInput) getEditorInput()).getStatement());
            page3.initialize(this);


        } catch (final PartInitException e) {
            e.printStackTrace();
        }
    }
    

    @Override
    public void doSaveAs() {
        if (getEditorInput() instanceof QueryEditorInput) {
            final QueryEditorInput input = (QueryEditorInput) getEditorInput();
            if (!validate(input.getMetadataQuery())) {
                return;
            }
            // The copy gets a name derived from the current query name; this editor's query and
            // dirty state are left as they are.
            final String newName = DuplicateMetadataQueryAction.generateNewName2(input.getMetadataQuery().getName());
            IStatus status = runLongOperation(new IRunnableWithProgress() {

                @Override
				public void run(IProgressMonitor operationMonitor) throws InvocationTargetException, InterruptedException {
				   try {
					  operationMonitor.beginTask(Messages.QueryEditor_SAVE_JOB_NAME, 100);
					  IMetadataQueryClient client = (IMetadataQueryClient) input.getTeamRepository().getClientLibrary(IMetadataQueryClient.class);
					  // The repository's saved copy is kept in newCopyQuery. Any failure is
					  // wrapped in InvocationTargetException, so runLongOperation turns it into an
					  // ERROR status carrying the new name.
					  newCopyQuery = client.saveCopy(input.getMetadataQuery(), newName, operationMonitor);
					  
				   } catch (Exception e) {
					  e.printStackTrace();
					  throw new InvocationTargetException(e);				   
				   } finally {
					  operationMonitor.done();
				   }
				}
            }, MessageFormat.format(Messages.QueryEditor_SAVE_ERROR, newName));
            // On success the copy opens in a new editor with its own input and the team artifacts
            // view is refreshed; an open failure is shown with the PartInitException's status.
            if (status.isOK()) {
            	try {
					QueryEditorInput newInput = new QueryEditorInput(input.getProjectArea(), newCopyQuery);
            		getEditorSite().getPage().openEditor(newInput, ID);
            		ViewUtil.refreshTeamArtifacts(newInput);
				} catch (PartInitException e) {
					setStatus(Messages.QueryEditor_SAVE_PROBLEM, e.getStatus());
				}
            } else {
                setStatus(Messages.QueryEditor_SAVE_PROBLEM, status);
            }
        }

    }
    
    @Override
    public void dispose() {
        if (getEditorInput() instanceof QueryEditorInput) {
            ((QueryEditorInput) getEditorInput()).removeListener(uiWorkingCopyAdapter);
        }
        super.dispose();
    }

    @Override
    public boolean isSaveAsAllowed() {
    	return true;
    }

    @Override
    protected void createHeaderContents(final IManagedForm headerForm) {
        titlePart = new TitlePart();
        titlePart.init(this);
        titlePart.setInput(getEditorInput());
        final QueryEditorHeaderSection headerSection = new QueryEditorHeaderSection();
        final Composite head = headerForm.getForm().getForm().getHead();
        final Control headClient = TeamFormPartContainer.setup(headerSection, headerForm, head);
        headerForm.addPart(headerSection);
        headerForm.getForm().setHeadClient(headClient);
        setPartName(getEditorInput().getName());
    }

    @Override
    protected FormToolkit createToolkit(Display display) {
        toolkit = new QueryEditorToolkit(new TeamFormColors(display));
        return toolkit;
    }

    @Override
	public Object getAdapter(Class adapter) {
        if (UIWorkingCopyAdapter.class.equals(adapter)) {
            return uiWorkingCopyAdapter;
        }
        return super.getAdapter(adapter);
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // super.doSave runs before validation, so it happens even when validation fails and
        // nothing is sent to the repository.
        super.doSave(monitor);
        if (getEditorInput() instanceof QueryEditorInput) {
            final QueryEditorInput input = (QueryEditorInput) getEditorInput();
            if (!validate(input.getMetadataQuery())) {
                return;
            }
            IStatus status = runLongOperation(new IRunnableWithProgress() {

                @Override
				public void run(IProgressMonitor operationMonitor) throws InvocationTargetException, InterruptedException {
                    try {
                        operationMonitor.beginTask(Messages.QueryEditor_SAVE_JOB_NAME, 100);
                        IMetadataQueryClient client = (IMetadataQueryClient) input.getTeamRepository().getClientLibrary(IMetadataQueryClient.class);
                        // A never-saved query is created. Otherwise the existing one is modified,
                        // passing input.getName(), the name recorded at open or at the last
                        // successful save, which may differ from the query's current edited name.
                        if (input.isNew()) {
                            client.saveMetadataQuery(input.getMetadataQuery(), false, operationMonitor);
                        } else {
                            client.modifyMetadataQuery(input.getMetadataQuery(), input.getName(), operationMonitor);
                        }
                        
                    } catch (Exception e) {
                        throw new InvocationTargetException(e);
                    } finally {
                        operationMonitor.done();
                    }
                }
            }, MessageFormat.format(Messages.QueryEditor_SAVE_ERROR, input.getMetadataQuery().getName()));
            // Success clears the title status, marks the input clean and no longer new, and
            // records the saved name for the next modify call. It then fires PROP_DIRTY so the
            // dirty marker disappears.
            if (status.isOK()) {
                setStatus(null, Status.OK_STATUS);
                input.setIsDirty(false);
                input.setIsNew(false);
                input.setName(input.getMetadataQuery().getName());
                firePropertyChange(PROP_DIRTY );
                ViewUtil.refreshTeamArtifacts(input);
                
            } else {
                setStatus(Messages.QueryEditor_SAVE_PROBLEM, status);
            }
        }
    }
    
    @Override
    public boolean isDirty() {
		// Dirty state lives on the input: its query-change listener sets it and doSave clears it.
		if (getEditorInput() instanceof QueryEditorInput) {
			final QueryEditorInput input = (QueryEditorInput) getEditorInput();
			return input.isDirty();
		}

		return super.isDirty();
    }

    /**
     * Runs the runnable forked and cancelable in the workbench window's progress context, blocking
     * until it ends. A failure becomes an ERROR status with defaultErrorMessage and the cause;
     * cancellation surfaces as OperationCanceledException out of doSave or doSaveAs.
     */
    private IStatus runLongOperation(final IRunnableWithProgress runnable, final String defaultErrorMessage) {
        try {
            getSite().getWorkbenchWindow().run(true, true, runnable);
            return Status.OK_STATUS;
        } catch (InvocationTargetException e) {
            return new Status(IStatus.ERROR, Activator.PLUGIN_ID, defaultErrorMessage, e.getTargetException());
        } catch (InterruptedException e) {
            throw new OperationCanceledException(e.getMessage());
        }
    }

    /**
     * Checks the name with Util.verifyQueryName, then requires a stream UUID unless the scope is
     * all streams. The first failure is shown in the title part and stops the save; for example, a
     * scope that is not all streams with no stream chosen gives the stream-scope error.
     */
    private boolean validate(IMetadataQuery query) {
        IStatus status = Util.verifyQueryName(query.getName());
        if (!status.isOK()) {
            setStatus(status.getMessage(), new Status(IStatus.ERROR, Activator.PLUGIN_ID, IStatus.ERROR, Messages.QueryEditor_NAME_VALIDATION_ACTIONREQUEST, null));
            return false;
        }
        if (!query.getStatement().getStreamScope().isAllStreams() && query.getStatement().getStreamScope().getStreamUUID() == null) {
            setStatus(Messages.QueryEditor_STREAM_SCOPE_VALIDATION_ERROR, new Status(IStatus.ERROR, Activator.PLUGIN_ID, IStatus.ERROR, Messages.QueryEditor_STREAM_SCOPE_VALIDATION_ACTIONREQUEST, null));
            return false;
        }
        return true;
    }

    /**
     * titlePart is created in createHeaderContents, so this works only after the header exists.
     */
    private void setStatus(String message, IStatus status) {
        titlePart.setStatus(message, status);
    }

    @Override
    protected Composite createPageContainer(Composite parent) {
        String helpId = "com.ibm.team.filesystem.ide.ui.editor_conditions";
        // Index 1 is the result layout page, the second page added in addPages; any other index
        // uses the conditions help.
        if (getActivePage() == 1) {
            helpId = "com.ibm.team.filesystem.ide.ui.editor_resultLayout";
        }
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpId);
        return super.createPageContainer(parent);
    }
    
    /**
     * Returns Custom attributes defined in this Editor's repository, fetching them on first use.
     * @return List&lt;{@link IAttribute}&gt;
     */
    public List<IAttribute> getCustomAttributes() {
    	// The first call blocks while attributes are fetched. Later calls return the same list
    	// until clearCustomAttributeCache resets it.
    	if (customAttributeCache == null) {
    		fetchCustomAttributes();
    	}
    	return customAttributeCache;
    }

    // retrieve Attributes from server in a separate thread, waiting for it with Thread.join()
    private void fetchCustomAttributes() {
		// The calling thread waits in join until the fetch thread finishes, so the fetch runs off
		// the caller's thread but the call is still synchronous.
		Thread t = new Thread() {
			@Override
			public void run() {
				cacheCustomAttributes();
			}
		};
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    private void cacheCustomAttributes() {
    	// Setting an empty list first means a TeamRepositoryException leaves an empty, non-null
    	// cache, so getCustomAttributes returns it and does not retry.
    	customAttributeCache = new ArrayList<IAttribute>();
		QueryEditorInput input = (QueryEditorInput) getEditorInput();
		IMetadataQueryClient client = (IMetadataQueryClient) input.getTeamRepository().getClientLibrary(IMetadataQueryClient.class);

		try {
			customAttributeCache = client.getCustomAttributes(input.getTeamRepository());
		} catch (TeamRepositoryException e) {
			// keep the empty list
		}
    }
    
    /**
     * The next getCustomAttributes call fetches from the server again.
     */
    public void clearCustomAttributeCache() {
    	customAttributeCache = null;
    }

}
