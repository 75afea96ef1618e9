package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.internal.metadata.query.common.MetadataQueryValidator;
import com.ibm.team.enterprise.internal.metadata.query.common.RdfXmlConverter2;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.QueryResult;
import com.ibm.team.enterprise.metadata.query.ui.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.query.ui.util.SCMUtil;
import com.ibm.team.enterprise.metadata.query.ui.util.Utils;
import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.enterprise.metadata.query.ui.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * RunAction is the Action item used to perform the RunQuery object.
 *
 */
public class RunAction extends Action {

	/**
	 * These fields are filled by selectionChanged and keep their values across later selections of
	 * other types, except that a selected query node clears the repository and project area.
	 */
	private IMetadataQuery query;
	private ITeamRepository teamRepository;
	private IProjectAreaHandle projectArea = null;
	private QueryNodeEE queryNode;
	private Shell shell;
	private String sparqlText;
	QueryResult results;
	int limit;
	
	/**
	 * RunAction constructor
	 */
	public RunAction(){
		this.setText(Messages.RunAction_LABEL);
	}
	
	/**
	 * Run the action
	 */
	public void run() {
		// create the empty results in case the project is locked
		results = new QueryResult();
		results.result = new ArrayList<SelectResult>(0);
		
		// make sure we have a shell for message dialogs
		if (shell == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();
		}
		
		// create a job to run the query
		final Job runQueryJob = new Job(""){ //$NON-NLS-1$
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// ITeamRepository
					if (teamRepository == null && queryNode != null) {
						// Only derived from the node when no repository was selected directly.
						teamRepository = (ITeamRepository) queryNode.getProjectAreaHandle().getOrigin();
					}
					
					// Project Area
					if (projectArea == null && queryNode != null) {
						projectArea = queryNode.getProjectAreaHandle();
					}
					
					// Query
					IMetadataQueryClient client = null;
					if (teamRepository != null) {
						client = (IMetadataQueryClient) teamRepository.getClientLibrary(IMetadataQueryClient.class);
					}
					// A selected query node replaces any query chosen directly by selection.
					if (queryNode != null) {
						query = client.getMetadataQuery(queryNode.getProjectAreaHandle(), queryNode.getLabel(), null);
					}
					
					// Get max result limit value
					limit = client.getMaxReturnedResults();
					
					// run the query
					setName(Messages.RunQueryDialog_TITLE + " - " + query.getName()); //$NON-NLS-1$
					results = runQuery(monitor);
					return new Status(IStatus.OK, Activator.PLUGIN_ID, IStatus.OK, null, null);
				} catch (TeamRepositoryException e) {
					// code -1 marks a failed query for the job listener
					return new Status(IStatus.OK, Activator.PLUGIN_ID, -1, e.getLocalizedMessage(), null);
				} finally {
					if (monitor != null) {
						monitor.done();
					}
				}
			}
		};
		runQueryJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// The done callback runs on the job's thread, so the view and dialog work is
				// posted to the display thread of the shell.
				shell.getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						QueryView view = ViewUtil.openQueryView();
						
						// this occurs when the project(s) are locked and you attempt to run a query
						if (runQueryJob.getResult().getCode() == -1){
							view.setColumns(null);
							view.setInput(runQueryJob.getResult());
							MessageDialog.openError(shell, Messages.RunQueryDialog_TITLE, Messages.bind(Messages.RunQuery_ERROR, runQueryJob.getResult().getMessage()));
						} else {
							// display the results
							view.setColumns(query.getStatement().getSelectClause().getColumns());
							// results and limit are written by the job thread and are read here
							// only after the job has finished.
							view.setInput(results, limit);
						}
					}
				});
			}
		});
		runQueryJob.schedule();
	}
	
	/**
	 * Sets the active workbench part whose shell is used for dialogs.
	 */
	public void setActivePart(IWorkbenchPart activePart){
		// Overrides the workbench window shell that run() would otherwise use.
		this.shell = activePart.getSite().getShell();
	}
	
	protected QueryResult runQuery(IProgressMonitor monitor) throws TeamRepositoryException {
		
		QueryResult queryResult = new QueryResult();
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		progress.worked(10);
		
		// validate the metadata query
		MetadataQueryValidator validator = new MetadataQueryValidator();
		// Validation failures surface through the same -1 path as lock errors.
		IStatus status = validator.validate(query);
		if(!status.isOK())
			throw new TeamRepositoryException(status.getMessage());
		
		progress.worked(20);
		
		// get all Streams
		List<IWorkspace> streams = getAllStreams();
		
		StreamScope streamScope = query.getStatement().getStreamScope();
		
		IStatus streamsStateStatus;
		// With all streams in scope, the query fails only if every stream is locked. With one
		// stream, that stream being locked fails it, and an unknown stream id counts as OK.
		if(streamScope.isAllStreams()){
			streamsStateStatus = areStreamsLocked(streams);
		}else{
			IWorkspace aWorkspace = SCMUtil.getStream(streams, streamScope.getStreamUUID());
			if(aWorkspace != null){
				streamsStateStatus = isStreamLocked(aWorkspace);
			}else{
				streamsStateStatus = Status.OK_STATUS;
			}
		}
		progress.worked(30);
		// if the severity == ERROR, fail immediately
		if (streamsStateStatus.getSeverity() == IStatus.ERROR) {
			throw new TeamRepositoryException(streamsStateStatus.getMessage());
		}

		// get all Components
		List<IComponent> components = getAllComponents();
		
		// No streams or no components means an empty result without contacting the server.
		if (streams == null || streams.size() == 0 || components == null || components.size() == 0){
			queryResult.result = new ArrayList<SelectResult>(0);
			return queryResult;
		}else{
			try{
				IScdClient scdClient = (IScdClient) teamRepository.getClientLibrary(IScdClient.class);
				
				SelectResultFeedParser sparParser = new SelectResultFeedParser();
				
				List<SelectResult> returnedResults = null;
				handleComponentConditions(query.getStatement().getTerm(), components);
				String queryXML = RdfXmlConverter2.toRdfXml(query);
				// The server returns the result feed as text; it is encoded as UTF-8 to feed the
				// parser, and limit caps the rows returned.
				returnedResults = sparParser.parse(new ByteArrayInputStream(scdClient.executeScdQuery(queryXML, limit, monitor).getBytes("UTF-8")));
				
				progress.worked(30);
				
			    //Get results, now removed copies that are no longer valid according to current configuration.
				List<SelectResult> results = removeInvalidResults(returnedResults, streams, components);
				// add repository ID
				for(SelectResult selectResult : results){
					selectResult.add(new Binding("repositoryId", teamRepository.getId().getUuidValue())); //$NON-NLS-1$
				}
								
				//Get result names
				if(containStreamNameInColumn()){
					SCMUtil.addStreamNameBinding(streams, results);
				}
				if(containComponentNameInColumn()){
					SCMUtil.addComponentNameBinding(components, results);
				}
				
				progress.worked(20);
				
				// add results to queryResult object
				queryResult.result = results;
				// The total comes from the server feed and can exceed results.size() after
				// filtering.
				queryResult.totalResults = sparParser.getTotalResults();
				
				// return query results
				return queryResult;
			}catch(Exception e){
				// Any failure is wrapped so run() reports it through the -1 status code.
				throw new TeamRepositoryException(e);
			}
		}
	}
	
	/* Restricts the component tree predefined values to components owned by the current project area */
	private void handleComponentConditions(Term tRoot, List<IComponent> components) throws TeamRepositoryException{
		if (components == null || tRoot == null)
			return;
		List<Expression> exps = tRoot.getExpressions();
		for (Expression exp : exps){
			if (exp instanceof AttributeExpression) {
				IAttribute att = ((AttributeExpression) exp).getAttribute();
				if (IAttribute.AttributeType.COMPONENT_TREE == att.getType()) {
					// opExp.value list:[component_uuid, bool_value(true/false)]. 
					// "true" means current project area.  "false" means current team area
					Object obj = exp.getValue();
					if (obj instanceof List<?>) {
						@SuppressWarnings("unchecked")
						List<String> paList = (List<String>) obj;
						if (paList.size() == 2) {
							boolean currentProjectAreaOnly = Boolean.valueOf(paList.get(1));
							if (currentProjectAreaOnly) {
								List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
								for (IComponent comp : components) {
									componentHandles.add(comp);
								}
								// compOwnerUUIDMap: <component uuid, the owner of the component that the user can read>
								Map<String, String> compOwnerUUIDMap = SCMUtil.getComponentOwnerMap(teamRepository, componentHandles);
								// paOwnerUUIDandNameMap: <valid owner uuid>, <valid owner name>
								Map<String, String> paOwnerUUIDandNameMap = SCMUtil.getComponentOwnerUUIDAndNameMap(projectArea);
								if (compOwnerUUIDMap != null && paOwnerUUIDandNameMap != null) {
									List<String> currentPaComps = att.getPredefinedValues();
									if (currentPaComps == null)
										continue;
									currentPaComps.clear();
									currentPaComps.add("false"); //$NON-NLS-1$
									currentPaComps.add("true"); //$NON-NLS-1$
									Set<String> compUUIDs = compOwnerUUIDMap.keySet();
									for (String compUUID : compUUIDs) {
										String ownerUUID = compOwnerUUIDMap.get(compUUID);
										if (paOwnerUUIDandNameMap.containsKey(ownerUUID)) {
											currentPaComps.add(compUUID);
										}
									}
								} else {
									return;
								}
							}
						}
					}
					return;
				}
			}
		}
		return;
	}
	
	/**
	 * Get and process the returned results
	 * @param results is the query result List
	 * @param streams is the list of current streams
	 * @param components is the list of current components
	 * @return List<SelectResult>
	 */
	protected List<SelectResult> removeInvalidResults(List<SelectResult> results, List<IWorkspace> streams, List<IComponent> components)
	{
		//Will be returning a List of <SelectResult>
		List<SelectResult> returnedResults = new ArrayList<SelectResult>();
		// Maps index to streamId to the first result seen for that pair, so later rows for the
		// same pair merge into it.
		Map<String, Map<String, SelectResult>> resultsByIndexAndStream = new HashMap<String, Map<String, SelectResult>>();
		
		String streamId = null;
		String componentId = null;
		String fileId = null;
		
		//determine if it is necessary to filter duplicate results
		Map<String, SelectResult> fileIdMap = null;
		// component id -> the ids of its files
		Map<String, Set<String>> componentFileMap = null;
		boolean needFilter = false;
		if (query != null) {
			Statement queryS = query.getStatement();
			if (queryS != null && queryS.getStreamScope() != null && queryS.getStreamScope().isAllStreams()) {
				needFilter = true;
				// Linked so that results keep the order in which each fileId:streamId key was
				// first seen. A later row with the same key replaces the stored result but keeps
				// its place.
				fileIdMap = new LinkedHashMap<String, SelectResult> ();
				componentFileMap = new HashMap<String, Set<String>>();
			}
		}
		
		// pre-filter here to comply with current permissions
		for (SelectResult selectResult : results) {
			String[] idArray = getFileIdComponentIdStreamId(selectResult);
			streamId = idArray[2];
			componentId = idArray[1];
			fileId = idArray[0];
			//get stream and component by id in selectResult
			//remove/filter out any result if the stream or component from this selectResult is not contained the 
			//streams or components in current configuration to make sure only streams and components in current configuration returned
			if(streamId != null && SCMUtil.getStream(streams, streamId) == null){
				continue;
			}
			if(componentId != null && SCMUtil.getComponent(components, componentId) == null){
				continue;
			}
			
			SelectResult sameResult = getDuplicateResult(resultsByIndexAndStream, selectResult);
			
			if (sameResult == null) {
				if (needFilter) {
					fileIdMap.put(fileId + ":" + streamId, selectResult); //$NON-NLS-1$
					Set<String> files = componentFileMap.get(componentId);
					if (files == null) {
						files = new HashSet<String>();
						componentFileMap.put(componentId, files);
					}
					files.add(fileId);
				} else {
					returnedResults.add(selectResult);
				}
			} else {
				//need handle complex attribute: sameResult: {1, A}  selectResult: {1, B} ==> returned result = {1, A, B}
				handleComplexResult(sameResult, selectResult);
			}
		}	
		
		if (needFilter) {
			// pre-filter to comply with latest permissions
			// invalid files: there is no permission to read these invalid files to get the latest status
			Set<String> invalidFiles = getUnreadableFileIds(componentFileMap);
			Set<String> fileAndStreamIds = fileIdMap.keySet();
			for ( String fileAndStreamId : fileAndStreamIds ) {
				String[] pair = fileAndStreamId.split(":"); //$NON-NLS-1$
				// Keys that do not split into exactly two parts are skipped.
				if (pair != null && pair.length == 2) {
					String keyFileId = pair[0];
					if (!invalidFiles.contains(keyFileId)) {
						SelectResult sr = fileIdMap.get(fileAndStreamId);
						if (sr != null) {
							returnedResults.add(sr);
						}
					}
				}
			}
		}
		return returnedResults;
	}
	
	/**
	 * Collects the ids of files that the user is not permitted to read
	 * @param componentFileMap is the map of files in a component
	 * @return Set<String>, or null if the map is null or empty
	 */
	private Set<String> getUnreadableFileIds(Map<String, Set<String>> componentFileMap) {
		// invalid files.
		// there is no permission to read these invalid files to get the latest status
		Set<String> result = null;
		if (componentFileMap == null || componentFileMap.size() == 0)
			return result;
		
		List<IVersionableHandle> fileHandles = new ArrayList<IVersionableHandle>();
		Set<String> components = componentFileMap.keySet();
		result = new HashSet<String>();
		for (String component : components) {
			Set<String> fileIds = componentFileMap.get(component);
			// The handle list is reused per component, so each permission call covers only that
			// component's files.
			fileHandles.clear();
			for (String fileId : fileIds) {
				// The file id is used as both the item id and the state id of the handle.
				IVersionableHandle fileHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileId), UUID.valueOf(fileId));
				fileHandles.add(fileHandle);
			}
			
			try {
				IVersionablePermissionsReport[] permissionReports = SCMPlatform.getWorkspaceManager(teamRepository)
						.getPermissions(fileHandles.toArray(new IVersionableHandle[fileHandles.size()]), (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(component),
										null), null);
				if (permissionReports != null && permissionReports.length > 0) {
					for (IVersionablePermissionsReport permissionReport : permissionReports) {
						if (permissionReport != null
								&& permissionReport.isReportOfInaccessible()) {
							List<UUID> items = permissionReport.getItemsIds();
							if (items != null) {
								for (UUID item : items) {
									result.add(item.getUuidValue());
								}
							}
						}
					}
				}
			} catch (TeamRepositoryException e) {
				Activator.getDefault().logError(e.getLocalizedMessage());
			}
		}
		return result;
	}
	
	/**
	 * For each parent complex attribute binding of b, b's value is appended to a's binding of the
	 * same name, unless a already holds it. For example, "X" plus "Y" gives "X, Y". Bindings that
	 * a lacks are not added.
	 */
	private void handleComplexResult(SelectResult a, SelectResult b) {
		
		for (Binding bb : b.getBindings()) {
			if (AttributeProviderFactory.getInstance().isParentComplexAttribute(bb.getName())) {
				String bValue = bb.getValue();
				Binding ba = Utils.getBinding(a.getBindings(), bb.getName());
				if (ba != null && ! Utils.hasValue(ba,bValue)) { // append the value of b to the existing value of a
					String oldValue = ba.getValue();
					if (oldValue == null || oldValue.length() == 0) {
						ba.setValue(bValue);
					} else {
						ba.setValue(oldValue +", " + bValue);  //$NON-NLS-1$
					}
				}
			}
		}
	}
	
	/**
	 * Returns the result already registered for the same index and streamId. Otherwise it
	 * registers aResult and returns null, so this call also mutates results. A result with no
	 * index or streamId binding is never merged.
	 */
	private SelectResult getDuplicateResult(Map<String, Map<String, SelectResult>> results, SelectResult aResult) {
		Binding idxB = Utils.getBinding(aResult.getBindings(),"index"); //$NON-NLS-1$
		if (idxB == null)
			return null;
		
		Binding streamB = Utils.getBinding(aResult.getBindings(),"streamId"); //$NON-NLS-1$
		if (streamB == null)
			return null;
		
		String idx = idxB.getValue();
		String stream = streamB.getValue();
		
		Map<String, SelectResult> m = results.get(idx);
		if (m == null) {
			m = new HashMap<String, SelectResult>();
			results.put(idx, m);
		}
		
		if (m.containsKey(stream))
			return m.get(stream);
		
		m.put(stream, aResult);
		return null;
	}
	
	/**
	 * Get the bindings for FileItem, Component, and Stream from the input
	 * selectResult
	 * 
	 * @param selectResult the result to read the bindings from
	 * @return the file id, component id and stream id, in that order
	 */
	private String[] getFileIdComponentIdStreamId(SelectResult selectResult) {
		String streamId = null;
		String componentId = null;
		String fileId = null;
		// If a name appears more than once, the last binding wins; a missing name yields null.
		for (Binding binding : selectResult.getBindings()) {
			if ("streamId".equals(binding.getName())) { //$NON-NLS-1$
				streamId = binding.getValue();
			} else if ("componentId".equals(binding.getName())) { //$NON-NLS-1$
				componentId = binding.getValue();
			} else if ("fileItemId".equals(binding.getName())) { //$NON-NLS-1$
				fileId = binding.getValue();
			}
		}
		
		String[] result = new String[3];
		result[0] = fileId;
		result[1] = componentId;
		result[2] = streamId;
		
		return result;
	}
	
	/**
	 * selectionChanged looks for the object type selected and pulls the appropriate required objects.
	 */
	public void selectionChanged( ISelection selection ) {
		// Only the first selected element is used; elements of other types leave every field
		// unchanged.
		if( selection instanceof IStructuredSelection ) {
			if( !selection.isEmpty() ) {
				Object object = ( (IStructuredSelection) selection ).getFirstElement();
				if( object instanceof QueryNodeEE ) {
					queryNode = (QueryNodeEE) object;
					// the run derives both from this node, not from an earlier one
					teamRepository = null;
					projectArea = null;
				} else if( object instanceof IMetadataQuery ) {
					query = (IMetadataQuery) object;
				} else if( object instanceof ITeamRepository ) {
					teamRepository = (ITeamRepository) object;
				} else if( object instanceof IProjectAreaHandle ) {
					projectArea = (IProjectAreaHandle) object;
				} else if( object instanceof String ) {
					sparqlText = (String) object;
				}
			}
		}
	}
	
	protected boolean containStreamNameInColumn(){
		if(query.getStatement().getSelectClause().getColumnByName("streamName")!=null){ //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	protected List<IWorkspace> getAllStreams(){
		return SCMUtil.getAllStreams(teamRepository);
	}
	
	protected IStatus isStreamLocked(IWorkspace aWorkspace) {
		Map<String, String> properties = aWorkspace.getProperties();
		// A stream is treated as locked whenever this property is present, whatever its value.
		if(properties.get("team.enterprise.scan.key") != null){ //$NON-NLS-1$
			// build error message
			return new Status(IStatus.ERROR, Activator.PLUGIN_ID,
					Messages.bind(Messages.RunQuery_STREAMS_LOCKED_ERROR, aWorkspace.getName()));
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * An empty list returns OK. For example, 2 of 3 locked gives a WARNING naming "A, B", and 3 of
	 * 3 gives an ERROR.
	 */
	protected IStatus areStreamsLocked(List<IWorkspace> aWorkspaces){
		int lockedCount = 0;
		StringBuffer workspaces = new StringBuffer ();
		for(IWorkspace aWorkspace : aWorkspaces){
			IStatus streamLocked = isStreamLocked(aWorkspace);
			if(!streamLocked.isOK()){
				if(lockedCount > 0){
					workspaces.append(", ");//$NON-NLS-1$
				}
				workspaces.append(aWorkspace.getName());
				lockedCount++;
			}
		}
		
		if(lockedCount > 0){
			if(lockedCount == aWorkspaces.size()){
				return new Status(IStatus.ERROR, Activator.PLUGIN_ID, Messages.RunQuery_STREAMS_LOCKED_ERROR_2);
			}
			return new Status(IStatus.WARNING, Activator.PLUGIN_ID, Messages.bind(Messages.RunQuery_STREAMS_LOCKED_WARNING, workspaces.toString()));
		}
		return Status.OK_STATUS;
	}
	
	protected boolean containComponentNameInColumn(){
		if(query.getStatement().getSelectClause().getColumnByName("componentName")!=null){ //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	protected List<IComponent> getAllComponents(){
		return SCMUtil.getAllComponents(teamRepository);
	}
	
		
}
