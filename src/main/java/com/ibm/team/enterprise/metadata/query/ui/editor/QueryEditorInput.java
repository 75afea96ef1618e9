package com.ibm.team.enterprise.metadata.query.ui.editor;

import com.ibm.team.enterprise.internal.metadata.query.common.MetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQueryChangeListener;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.ui.control.BasicQueryEditorControlFactory;
import com.ibm.team.enterprise.metadata.query.ui.event.IWorkingCopyListener;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input wrapping a query working copy. It tracks the dirty flag, whether the query was ever
 * saved, and the name it was loaded or saved under.
 */
public class QueryEditorInput implements IEditorInput {

    private BasicQueryEditorControlFactory controlFactory;
    private IMetadataQuery metadataQuery;
    private List<IWorkingCopyListener> listeners;
    private ITeamRepository repository;
    private IProjectAreaHandle projectArea;
    private boolean isDirty = false;
    /**
     * The tab name. New queries start with a placeholder message; the editor updates it after each
     * save.
     */
    private String name;
    private boolean isNew;

    public QueryEditorInput(IProjectAreaHandle projectArea) {
        this(projectArea, null);
    }

    public QueryEditorInput(IProjectAreaHandle projectArea, IMetadataQuery metadataQuery) {
        try {
            this.projectArea = projectArea;
            // The repository is taken from the project area handle's origin.
            repository = (ITeamRepository) projectArea.getOrigin();
            if (metadataQuery == null) {
                isNew = true;
                name = Messages.QueryEditorInput_NEW_NAME;
                // A new query starts with an empty name, the repository URI, the project area UUID
                // and an empty statement.
                this.metadataQuery = new MetadataQuery("", repository.getRepositoryURI(), projectArea.getItemId().getUuidValue(), new Statement());
            } else {
                isNew = false;
                name = metadataQuery.getName();
                this.metadataQuery = metadataQuery;
            }
            // Any change to the query marks the input dirty and is forwarded to every working-copy
            // listener.
            this.metadataQuery.addListener(new IMetadataQueryChangeListener() {

                @Override
                public void queryChanged(MetadataQueryChangeEvent event) {
                    isDirty = true;
                    if (listeners == null) {
                        return;
                    }
                    for (IWorkingCopyListener listener : listeners) {
                        listener.workingCopyChanged(new WorkingCopyChangeEvent(event));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns <code>true</code> if the input element exists. Returns
     * <code>false</code> if the element does not exist. Used by the
     * workbench to determine if the input element is free to be reused.
     *
     * @return whether the input element exists
     */
    @Override
    public boolean exists() {
        return true;
    }

    /**
     * Returns the image descriptor for this input element or
     * <code>null</code> if this element does not have an image descriptor.
     * This image is used whenever the input element is open but off screen,
     * for example: the image shown in the tab for an editor.
     *
     * @return the image descriptor or <code>null</code>
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /**
     * Returns a printable name for this input element. This value
     * should not be <code>null</code>. No two input elements may share
     * the same name, since this value is used as the key for
     * saving/restoring workbench state.
     *
     * @return an element name; if localized, the name is dependent on the current locale
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the persitable element for this object or
     * <code>null</code> if no persistable element corresponding with this
     * object can be created.
     *
     * @return a persistable element, or <code>null</code>
     */
    @Override
    public IPersistableElement getPersistable() {
        // Returning null means an editor on this input is not restored when the workbench
        // restarts.
        return null;
    }

    /**
     * Returns text for tool tip for this input element or
     * <code>null</code> if this element does not have the text.
     *
     * @return the text for tool tip or <code>null</code>
     */
    @Override
    public String getToolTipText() {
        return Messages.QueryEditorInput_TOOLTIP;
    }

    /**
     * Created on first use, so each input has its own factory.
     */
    public BasicQueryEditorControlFactory getControlFactory() {
        if (controlFactory == null) {
            controlFactory = new BasicQueryEditorControlFactory();
        }
        return controlFactory;
    }

    public Statement getStatement() {
        return metadataQuery.getStatement();
    }

    public void addListener(IWorkingCopyListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<IWorkingCopyListener>();
        }
        // Duplicates are not checked; a listener added twice is notified twice.
        listeners.add(listener);
    }

    public void removeListener(IWorkingCopyListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
        return null;
    }

    public IProjectAreaHandle getProjectArea() {
        return projectArea;
    }

    public ITeamRepository getTeamRepository() {
        return repository;
    }

    public IMetadataQuery getMetadataQuery() {
        return metadataQuery;
    }

    public void setIsDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public boolean isNew() {
        return isNew;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QueryEditorInput)) {
            return false;
        }
        if (projectArea == null || metadataQuery == null) {
            return false;
        }
        
        QueryEditorInput aInput = (QueryEditorInput) obj;
        // A query not saved yet equals only its own input, so each new query gets its own editor.
        if (isNew || aInput.isNew()) {
            return this == obj;
        }
        IProjectAreaHandle aProjectArea = aInput.getProjectArea();
        IMetadataQuery aMetadataQuery = aInput.getMetadataQuery();
        if (aProjectArea == null || aMetadataQuery == null) {
            return false;
        }
        
        if (projectArea.getItemId().equals(aProjectArea.getItemId())
                && metadataQuery.getName().equals(aMetadataQuery.getName())) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setName(String name) {
        this.name = name;
    }

}
