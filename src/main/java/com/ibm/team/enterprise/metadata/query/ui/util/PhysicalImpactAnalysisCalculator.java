/*
 * Works out physical dependencies and impacts of one file by checking the logical results
 * inherited from ImpactAnalysisCalculator against dependency sets built on the server. The public
 * entry points first store the file's team repository in fTeamRepository, which the recursive
 * helpers then read. They fill a shared result list through recursion and finally add a
 * repositoryId binding and component names to every result. openQueryView is a separate static
 * helper that shows the query view in the active workbench page.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.dependencyset.client.ClientFactory;
import com.ibm.team.enterprise.dependencyset.client.IDependencySetClient;
import com.ibm.team.enterprise.metadata.query.ui.Activator;
import com.ibm.team.enterprise.metadata.query.ui.view.QueryView;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;

@SuppressWarnings("restriction")
public class PhysicalImpactAnalysisCalculator extends ImpactAnalysisCalculator
{
	
	/**
	 * Passed to showView in openQueryView; the cast there requires the view registered under this
	 * id to be a QueryView.
	 */
	private static final String QUERY_VIEW_ID = "com.ibm.teamz.metadata.query.ui.view.QueryView";

	public PhysicalImpactAnalysisCalculator(IResource selectedResource,
			IProgressMonitor monitor) throws TeamRepositoryException
	{
		super(selectedResource, monitor);
	}
	
	public PhysicalImpactAnalysisCalculator(SelectResult selectedResult,
			IProgressMonitor monitor) throws TeamRepositoryException
	{
		// The select result is turned into a JazzFile first, so that every constructor hands the
		// superclass either a resource or a JazzFile.
		super(JazzFile.createJazzFile(selectedResult, monitor));
	}

	public PhysicalImpactAnalysisCalculator(JazzFile jazzFile) throws TeamRepositoryException {
		super(jazzFile);
	}

	public List<SelectResult> calculatePhysicalDependencies(ILanguageDefinition langDef, IBuildDefinition buildDef, IProgressMonitor monitor) throws TeamRepositoryException{
		return calculatePhysicalDependencies(langDef.getItemId().getUuidValue(), buildDef, monitor);
	}

	@Deprecated
	public List<SelectResult> calculatePhysicalDependencies(com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition langDef, IBuildDefinition buildDef, IProgressMonitor monitor) throws TeamRepositoryException {
		return calculatePhysicalDependencies(langDef.getUuid(), buildDef, monitor);
	}
	
	private List<SelectResult> calculatePhysicalDependencies(String langDefUUIDString, IBuildDefinition buildDef, IProgressMonitor monitor) throws TeamRepositoryException {
		// Must be set before any helper runs, because the recursive helpers and
		// createBuildProperties callers fetch components through this field.
		fTeamRepository = jazzFile.getTeamRepository();
	
		IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(jazzFile.getComponentId()), null);
	    IComponent component = (IComponent)fTeamRepository.itemManager().fetchCompleteItem(componentHandle, 0, null);
		IDependencySetClient client = ClientFactory.getDependencySetClient(fTeamRepository);
		// The server builds the dependency set for this file under the given language definition,
		// component, stream and build properties; the result comes back as a string.
		String dsString = client.buildDependencySet2(jazzFile.getFileItemId(), langDefUUIDString, component.getName(), jazzFile.getStreamId(), createBuildProperties(buildDef.getProperties()), monitor);
		List<String> dependencySetFiles = null;
		try {
			// The parsed list holds file item IDs, which are later compared with
			// JazzFile.getFileItemId. Any parse failure, including encoding, is rethrown as
			// TeamRepositoryException.
			dependencySetFiles = new DependencySetFileParser().parse(new ByteArrayInputStream(dsString.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

		List<SelectResult> allDependencies = new ArrayList<SelectResult>();
		// Fills allDependencies in place and consumes dependencySetFiles as matches are found.
		calculatePhysicalDependencies(dependencySetFiles, jazzFile, allDependencies, monitor);
		for (SelectResult result : allDependencies)
		{
			result.add(new Binding("repositoryId", fTeamRepository.getId().getUuidValue()));
		}
		
		SCMUtil.addComponentNameBinding(fTeamRepository, allDependencies);
		
		return allDependencies;
	}
		
	private void calculatePhysicalDependencies(List<String> dependencySetFiles, JazzFile jazzFile, List<SelectResult> allDependencies, 
			IProgressMonitor monitor) throws TeamRepositoryException{
		// Only logical dependencies that also appear in the physical dependency set are kept, and
		// their own dependencies are followed in turn.
		List<SelectResult> logicalDependencies = calculateLogicalDependencies(jazzFile, null, monitor);
		for (SelectResult logicalDependency : logicalDependencies)
		{
			JazzFile logicalFile = JazzFile.createJazzFile(logicalDependency,
					monitor);
			// Files without an item ID are skipped, since they cannot be matched against the set.
			if(logicalFile.getFileItemId()!=null && dependencySetFiles.indexOf(logicalFile.getFileItemId())>-1){
				allDependencies.add(logicalDependency);
				// Removing the matched ID adds each file at most once and shrinks the set on every
				// step. With a cycle A→B→A, B is removed before recursing, so A's second visit
				// finds nothing new and recursion ends.
				dependencySetFiles.remove(logicalFile.getFileItemId());
				calculatePhysicalDependencies(dependencySetFiles, logicalFile, allDependencies, monitor);
			}
		}
	}
		
	public List<SelectResult> calculatePhysicalImpacts(ILanguageDefinition langDef, IBuildDefinition buildDef, IProgressMonitor monitor) throws TeamRepositoryException {
		fTeamRepository = jazzFile.getTeamRepository();
	
		ArrayList<SelectResult> allImpacts = new ArrayList<SelectResult>();
		calculatePhysicalImpacts(jazzFile, allImpacts, langDef, buildDef, monitor);
		for (SelectResult result : allImpacts)
		{
			result.add(new Binding("repositoryId", fTeamRepository.getId().getUuidValue()));
		}
		
		SCMUtil.addComponentNameBinding(fTeamRepository, allImpacts);
		
		return allImpacts;
	}
		
	/**
	 * Follows logical impacts upward. An impacting file counts only when its own dependency set
	 * contains the file it was reached from.
	 */
	private void calculatePhysicalImpacts(JazzFile jazzFile, List<SelectResult> allImpacts, ILanguageDefinition langDef, IBuildDefinition buildDef, IProgressMonitor monitor) throws TeamRepositoryException{
		List<SelectResult> impacts = calculateLogicalImpacts(jazzFile, null, monitor);
		for (SelectResult impact : impacts)
		{
			JazzFile impactFile = JazzFile.createJazzFile(impact, monitor);
			// Files already collected are skipped, which stops cycles from recursing forever. A
			// file rejected by the set check is not recorded, so it may be checked again from
			// another path.
			if (!findJazzFile(impactFile, allImpacts, monitor)) {
			    IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(UUID.valueOf(impactFile.getComponentId()), null);
			    IComponent component = (IComponent)fTeamRepository.itemManager().fetchCompleteItem(componentHandle, 0, null);
				IDependencySetClient client = ClientFactory.getDependencySetClient(fTeamRepository);
				String dsString = client.buildDependencySet2(impactFile.getFileItemId(), langDef.getItemId().getUuidValue(), component.getName(), impactFile.getStreamId(), createBuildProperties(buildDef.getProperties()), monitor);
				List<String> dependencySetFiles = null;
				try {
					dependencySetFiles = new DependencySetFileParser().parse(new ByteArrayInputStream(dsString.getBytes("UTF-8")));
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				// For example, if B logically impacts A, then B is added only when the dependency
				// set built for B lists A's item ID.
				if (dependencySetFiles.indexOf(jazzFile.getFileItemId())>-1) {
					allImpacts.add(impact);
					// Recursion continues from the impacting file, so impacts of impacts are
					// gathered into the same list.
					calculatePhysicalImpacts(impactFile, allImpacts, langDef, buildDef, monitor);
				}
			}
		}
	}
		
	/**
	 * Returns null, not an empty map, for a null or empty list. Duplicate names keep the last
	 * value: for [x=1, x=2], the map holds x=2.
	 */
	private Map<String, Object> createBuildProperties(List<?> propertyList) {
		if (propertyList == null || propertyList.size() == 0) {
			return null;
		}
		Map<String, Object> propertyMap = new HashMap<String, Object>();
		for (Iterator<?> it = propertyList.iterator(); it.hasNext();) {
			IBuildProperty prop = (IBuildProperty)it.next();
			propertyMap.put(prop.getName(), prop.getValue());
		}
		return propertyMap;
	}
	
	/**
	 * Compares file item IDs only. A JazzFile is rebuilt for every collected result on every call,
	 * so the cost grows with the size of allImpacts.
	 */
	private boolean findJazzFile(JazzFile file, List<SelectResult> allImpacts,
		IProgressMonitor monitor) throws TeamRepositoryException {
			for (SelectResult match : allImpacts) {
				JazzFile jFile = JazzFile.createJazzFile(match, monitor);
				if (jFile.getFileItemId().equals(file.getFileItemId())) {
					return true;
				}
			}
		return false;
	}	
	
	/**
	 * Returns null when the view fails to initialise; the exception is only printed.
	 */
	public final static QueryView openQueryView()
	{		
		QueryView qView = null;
		try
		{
			qView = (QueryView)Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(QUERY_VIEW_ID);
		}
		catch (PartInitException e)
		{
			e.printStackTrace();
		}
		
		return qView;
	}
}
