package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for looking up SCM components and streams. Each repository call runs on a new
 * thread while the caller blocks in join(), so the caller waits until the lookup has finished.
 */
public class SCMUtil
{

    /**
     * Retrieves all components from the repository, and augments the select query results by adding to the componentName binding to the results
     * 
     * @param theRepo
     * @param results
     */
    public static void addComponentNameBinding(ITeamRepository theRepo, List<SelectResult> results)
    {
        // This fetches every component in the repository on each call. To annotate several result
        // lists, fetch once with getAllComponents and use the list overload.
        addComponentNameBinding(getAllComponents(theRepo), results);
    }

    /**
     * Only a result's first "componentId" binding is looked up. Results without one are left
     * unchanged. Each lookup is a linear scan, so the cost grows with results times components.
     */
    public static void addComponentNameBinding(List<IComponent> allComponents, List<SelectResult> results)
    {
        // Add the component name
        for (SelectResult result : results)
        {
            List<Binding> bindings = result.getBindings();
            for (Binding binding : bindings)
            {
                String componentId;
                if (binding.getName().equals("componentId"))
                {
                    // Get the component
                    componentId = binding.getValue();
                    String componentName = getComponentName(allComponents, componentId);
                    // When the id matches no component, no "componentName" binding is added.
                    // addStreamNameBinding instead adds one with a null value.
                    if (componentName != null)
                    {
                        Binding componentNameBinding = new Binding("componentName", componentName);
                        result.add(componentNameBinding);
                    }
                    // Only the first componentId binding is used
                    break;
                }
            }
        }

    }

    /**
     * Returns null when the UUID is null or matches no component in the list.
     */
    protected static String getComponentName(List<IComponent> components, String componentUUID)
    {
        IComponent component = getComponent(components, componentUUID);
        if (component != null)
        {
            return component.getName();
        }
        return null;
    }
    
    public static IComponent getComponent(List<IComponent> components, String componentUUID)
    {
        if (componentUUID == null)
        {
            return null;
        }
        for (IComponent component : components)
        {
            // Matches on the item id's UUID string, so componentUUID must be in that same string
            // form.
            if (component.getItemId().getUuidValue().equals(componentUUID))
            {
                return component;
            }
        }
        return null;
    }

    /**
     * Never throws. A search failure or interrupt is only logged, and the caller gets whatever was
     * collected, possibly an empty list. No login is attempted here.
     */
    public static List<IComponent> getAllComponents(ITeamRepository theRepo)
    {
        final ITeamRepository repository = theRepo;
        // Get all the components for the current team
        final List<IComponent> componentList = new ArrayList<IComponent>(); // empty...
        // The worker fills componentList before run() returns. join() then makes those additions
        // visible to the caller.
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);

                IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
                // Integer.MAX_VALUE means no practical limit on the number of components returned.
                List<IComponentHandle> componentHandles = workspaceManager.findComponents(criteria,
                    Integer.MAX_VALUE, null);
                // Only item id and name are fetched, so callers should use nothing but getItemId
                // and getName on these components.
                List<IComponent> tempcomponents = repository.itemManager().fetchPartialItems(componentHandles, 1,
                    Arrays.asList(new String[] { IComponent.ITEM_ID_PROPERTY, IComponent.NAME_PROPERTY }), null);
                componentList.addAll(tempcomponents);
                }
                catch (TeamRepositoryException e)
                {
                    Activator.getDefault().logError(null, e);
                }
            };
        };
        try
        {
            thread.start();
            thread.join();
        }
        catch (InterruptedException e)
        {
            Activator.getDefault().logError(null, e);
            // the interrupt stays set, and the list the worker still fills is not handed out
            Thread.currentThread().interrupt();
            return new ArrayList<IComponent>();
        }

        return componentList;
    }

    /**
     * Retrieve the list of components for team area of a given project area. 
     * The team area may be project area or team area of a certain level
     * 
     * @param projectArea The project area
     * @param isCurrentPA Returns components of the given project area only
     * @return all the component of project area level
     * @throws TeamRepositoryException
     */
    public static List<IComponent> getComponentsByProjectArea(final IProjectAreaHandle projectArea, final boolean isCurrentPA) throws TeamRepositoryException
    {
        // Unlike getAllComponents, failures reach the caller. A worker error is carried out as its
        // message and rethrown after join, and an interrupt is wrapped in a
        // TeamRepositoryException.
        final List<IComponent> componentList = new ArrayList<IComponent>(); // empty...
        // An exception thrown inside run() cannot reach the calling thread, so the worker records
        // its message here for the check after join.
        final StringBuilder errorMessages = new StringBuilder();
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    // Login first
                    ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
                    // Logs in on the worker thread, without a progress monitor, only when the
                    // repository is not already logged in.
                    if (!repository.loggedIn())
                    {
                        // TODO, need a progress monitor
                        repository.login(null);
                    }
                    
                    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);

                    IComponentSearchCriteria criteria = IComponentSearchCriteria.FACTORY.newInstance();
                    // When isCurrentPA is false no owner filter is set, so components of every
                    // owner are returned.
                    if (isCurrentPA)
                    {
                        // Given project area or team area should be included.
                        criteria.getFilterByOwnerOptional().add(projectArea);
                        
                        // Team areas are added only when the argument is a fetched IProjectArea. A
                        // bare handle contributes just itself and the logged-in contributor.
                        if (projectArea instanceof IProjectArea)
                        {
                            criteria.getFilterByOwnerOptional().addAll(((IProjectArea)projectArea).getTeamAreas()); 
                        }
                        criteria.getFilterByOwnerOptional().add(repository.loggedInContributor());
                    }
                    
                    List<IComponentHandle> componentHandles = workspaceManager.findComponents(criteria,
                        Integer.MAX_VALUE, null);
                    List<IComponent> tempcomponents = repository.itemManager().fetchPartialItems(componentHandles, 1,
                        Arrays.asList(new String[] { IComponent.ITEM_ID_PROPERTY, IComponent.NAME_PROPERTY }), null);
                    if (tempcomponents != null)
                    {
                        componentList.addAll(tempcomponents);
                    }
                }
                catch (TeamRepositoryException e)
                {
                    Activator.getDefault().logError(null, e);
                    errorMessages.append(e.getLocalizedMessage());
                }
            }
        };
        try
        {
            thread.start();
            thread.join();
        }
        catch (InterruptedException e)
        {
            throw new TeamRepositoryException(e);
        }
        
        // Checked only after join, so a failed search is reported as an exception rather than an
        // empty list.
        if (errorMessages.toString().length() > 0)
        {
            throw new TeamRepositoryException(errorMessages.toString());
        }

        return componentList;
    }
        
    /**
     * Retrieve the id and name of the possible component owners of a given project area:
     * the project area itself, its team areas and the logged in contributor.
     * 
     * @param projectArea The project area
     * @return map of owner item ids to owner names
     * @throws TeamRepositoryException
     */
    public static Map<String, String> getComponentOwnerUUIDAndNameMap(final IProjectAreaHandle projectArea) throws TeamRepositoryException
    {
        // Keys are item UUID strings and values are display names. The map stays empty when the
        // handle is not an IProjectArea, because only a fetched project area gives its name and
        // team areas.
        final Map<String, String> result = new HashMap<String, String>(); // empty...
        final StringBuilder errorMessages = new StringBuilder();
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    // Login first
                    ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
                    if (!repository.loggedIn())
                    {
                        // TODO, need a progress monitor
                        repository.login(null);
                    }
                    
                    if (projectArea instanceof IProjectArea)
                    {
                        IProjectArea pa = (IProjectArea)projectArea;
                        result.put(pa.getItemId().getUuidValue(), pa.getName());
                        
                        // Only the "name" property of each team area is fetched.
                        List<ITeamArea> teams = repository.itemManager().fetchPartialItems(pa.getTeamAreas(), 1,
                                Collections.singletonList("name"), null);
                        for (int i = 0; i < teams.size(); ++i)
                        {
                            Object team = teams.get(i);
                            // Entries that are null or not team areas are skipped.
                            if (team != null && team instanceof ITeamArea)
                            {
                                ITeamArea teamArea = (ITeamArea)team;
                                result.put(teamArea.getItemId().getUuidValue(), teamArea.getName());
                            }
                        }
                        
                        // The logged-in contributor is added last and is skipped when there is
                        // none.
                        IContributor owner = repository.loggedInContributor();
                        if (owner != null)
                        {
                            result.put(owner.getItemId().getUuidValue(), owner.getName());
                        }
                    }
                }
                catch (TeamRepositoryException e)
                {
                    Activator.getDefault().logError(null, e);
                    errorMessages.append(e.getLocalizedMessage());
                }
            }
        };
        try
        {
            thread.start();
            thread.join();
        }
        catch (InterruptedException e)
        {
            throw new TeamRepositoryException(e);
        }
        
        if (errorMessages.toString().length() > 0)
        {
            throw new TeamRepositoryException(errorMessages.toString());
        }

        return result;
    }
    
    /**
     * Gets the owners of provided component handles
     * 
     * @param projectAreaHandle
     *            The project area
     * @param componentHandles
     *            handles of the components to find owners for
     * @return map of the owners of provided component handles, keyed on the item id of the components
     * @throws TeamRepositoryException 
     */
    public static Map<String, String> getComponentOwnerMap(IProjectAreaHandle projectAreaHandle, final List<IComponentHandle> componentHandles) throws TeamRepositoryException
    {
        // The project area serves only to find its repository.
        ITeamRepository repository = (ITeamRepository)projectAreaHandle.getOrigin();
        return getComponentOwnerMap(repository, componentHandles);
    }
    
    /**
     * Gets the owners of provided component handles
     * 
     * @param repository
     *            The repository
     * @param componentHandles
     *            handles of the components to find owners for
     * @return map of the owners of provided component handles, keyed on the item id of the components
     * @throws TeamRepositoryException 
     */
    public static Map<String, String> getComponentOwnerMap(final ITeamRepository repository, final List<IComponentHandle> componentHandles) throws TeamRepositoryException
    {
        // Keys are component UUIDs and values are owner UUIDs, not names.
        final Map<String, String> result = new HashMap<String, String>(); // empty...
        final StringBuilder errorMessages = new StringBuilder();
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    // Login first
                    if (!repository.loggedIn())
                    {
                        // TODO, need a progress monitor
                        repository.login(null);
                    }
                    
                    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
                    List<IAuditableHandle> owners = workspaceManager.findOwnersForComponents(componentHandles, null);
                    // Relies on owners being in the same order as componentHandles, so
                    // owners.get(i) is the owner of componentHandles.get(i). A component handle
                    // given twice yields a single key.
                    for(int i = 0; i < owners.size(); i++)
                    {
                        result.put(componentHandles.get(i).getItemId().getUuidValue(), owners.get(i).getItemId().getUuidValue());
                    }
                }
                catch (TeamRepositoryException e)
                {
                    Activator.getDefault().logError(null, e);
                    errorMessages.append(e.getLocalizedMessage());
                }
            }
        };
        try
        {
            thread.start();
            thread.join();
        }
        catch (InterruptedException e)
        {
            throw new TeamRepositoryException(e);
        }
        
        if (errorMessages.toString().length() > 0)
        {
            throw new TeamRepositoryException(errorMessages.toString());
        }

        return result;
    }
    
    /**
     * Gets all streams defined in the repository
     * 
     * @param repo
     *            The repository
     * @return list of all streams defined in the repository
     */
    public static List<IWorkspace> getAllStreams(ITeamRepository repo)
    {
        // Never throws: errors are logged and an empty list is returned. Only the name is fetched,
        // and getStream needs nothing but the item id and name.
        final ITeamRepository repository = repo;
        // Get all the streams for the current team
        final List<IWorkspace> streams = new ArrayList<IWorkspace>(); // empty...

        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);

                // Kind 1 selects streams
                IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
                // Integer.MAX_VALUE means no practical limit on the number of streams.
                List<IWorkspaceHandle> streamHandles = workspaceManager.findWorkspaces(criteria, Integer.MAX_VALUE, null);
                
                List<IWorkspace> tempstreams = repository.itemManager().fetchPartialItems(streamHandles, 1, 
                    Collections.singletonList(IWorkspace.NAME_PROPERTY),
                    null);
                if (tempstreams != null)
                {
                    streams.addAll(tempstreams);
                }
                }
                catch (TeamRepositoryException e)
                {
                    Activator.getDefault().logError(null, e);
                }
            };
        };
        try
        {
            thread.start();
            thread.join();
        }
        catch (InterruptedException e)
        {
            Activator.getDefault().logError(null, e);
        }
        return streams;
    }
    
    /**
     * Gets all streams connections defined in the repository
     * 
     * @param repo
     *            The repository
     * @return list of all streams connections defined in the repository
     */
    public static List<IWorkspaceConnection> getAllStreamsConnections(ITeamRepository repo)
    {
        // Unlike the project area methods, this does not log in first. Errors and interrupts are
        // only logged.
        final ITeamRepository repository = repo;
        // Get all the streams for the current team
        final List<IWorkspaceConnection> streams = new ArrayList<IWorkspaceConnection>(); // empty...

        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);

                // Kind 1 selects streams
                IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
                List<IWorkspaceHandle> streamHandles = workspaceManager.findWorkspaces(criteria, Integer.MAX_VALUE, null);
                
                List<IWorkspaceConnection> tempstreams = workspaceManager.getWorkspaceConnections(streamHandles, null);
                if (tempstreams != null)
                {
                    streams.addAll(tempstreams);
                }
                }
                catch (TeamRepositoryException e)
                {
                    Activator.getDefault().logError(null, e);
                }
            };
        };
        try
        {
            thread.start();
            thread.join();
        }
        catch (InterruptedException e)
        {
            Activator.getDefault().logError(null, e);
        }
        return streams;
    }
    
    public static void addStreamNameBinding(ITeamRepository repository, List<SelectResult> results)
    {
        // This fetches every stream in the repository on each call.
        addStreamNameBinding(getAllStreams(repository), results);
    }
                
    public static String getStreamName(List<IWorkspace> streams, String streamUUID)
    {
        IWorkspace stream = getStream(streams, streamUUID);
        if (stream != null)
        {
            return stream.getName();
        }
        return null;
    }

    public static IWorkspace getStream(List<IWorkspace> streams, String streamUUID)
    {
        if (streamUUID == null)
        {
            return null;
        }
        for (IWorkspace stream : streams)
        {
            if (stream.getItemId().getUuidValue().equals(streamUUID))
            {
                return stream;
            }
        }
        return null;
    }
    
    /**
     * Only each result's first "streamId" binding is used.
     */
    public static void addStreamNameBinding(List<IWorkspace> streams, List<SelectResult> results)
    {
        // Add the stream name
        for (SelectResult result : results)
        {
            List<Binding> bindings = result.getBindings();
            for (Binding binding : bindings)
            {
                String streamUUID;
                if (binding.getName().equals("streamId"))
                {
                    // Get the stream
                    streamUUID = binding.getValue();
                    String streamName = getStreamName(streams, streamUUID);
                    // Added even when no stream matches, in which case the binding value is null.
                    Binding streamNameBinding = new Binding("streamName", streamName);
                    result.add(streamNameBinding);
                    // Only the first streamId binding is used
                    break;
                }
            }
        }
    }


}
