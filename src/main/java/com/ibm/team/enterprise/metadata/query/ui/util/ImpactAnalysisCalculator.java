/*
 * Finds the logical dependencies and the impacts of one repository file by running queries through
 * the dependency query client and parsing each returned feed into SelectResult rows. Each public
 * entry point first sets fTeamRepository from the JazzFile, because the protected query methods
 * and isIgnoreFileTypes read it. The protected methods return raw rows. The entry points then keep
 * only the first row for each fileName and filePath pair, add a repositoryId binding to each kept
 * row and pass the rows to SCMUtil. Subclasses can override computeDependencyLogicName to change
 * logical names before they are queried or compared.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import com.ibm.team.enterprise.dependencyset.client.ClientFactory;
import com.ibm.team.enterprise.dependencyset.client.IDependencySetClient;
import com.ibm.team.enterprise.rdf.query.client.IDependencyQueryClient;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class ImpactAnalysisCalculator {

	protected JazzFile jazzFile;

	/**
	 * Null until a public entry point or isIgnoreFileTypes sets it from jazzFile.
	 */
	protected ITeamRepository fTeamRepository;

	/**
	 * Null means not known yet: the first isIgnoreFileTypes call asks the server and caches the
	 * answer, while setIgnoreFileTypes sets it directly so no server call is made.
	 */
	private Boolean ignoreFileTypes;

	/**
	 * Resolves the workspace resource into a JazzFile at construction time, so a failure there
	 * surfaces from this constructor.
	 */
	public ImpactAnalysisCalculator(IResource resource, IProgressMonitor monitor) throws TeamRepositoryException {
		jazzFile = JazzFile.createJazzFile(resource, monitor);
	}

	public ImpactAnalysisCalculator(JazzFile jazzFile) {
		this.jazzFile = jazzFile;
	}

	public boolean isIgnoreFileTypes(IProgressMonitor monitor) throws TeamRepositoryException {
		if (ignoreFileTypes == null) {
			if (fTeamRepository == null) {
				fTeamRepository = jazzFile.getTeamRepository();
			}
			IDependencySetClient dependencySetClient = ClientFactory.getDependencySetClient(fTeamRepository);
			// Asked only once per instance; later calls, including the one made for each binding
			// in the query loops, return the cached value.
			ignoreFileTypes = dependencySetClient.isIgnoreFileTypeForDependencySearch(monitor);
		}
		return ignoreFileTypes;
	}

	public void setIgnoreFileTypes(boolean ignore) {
		ignoreFileTypes = ignore;
	}

	/**
	 * Entry point for a logical dependency calculation
	 * 
	 * @param sandboxStreamUuid - the workspace (sandbox) that the dependency should be resolved against   
	 * @param monitor  - progress monitor
	 * @return list of dependencies
	 * @throws TeamRepositoryException
	 */
	public List<SelectResult> calculateLogicalDependencies(String sandboxStreamUuid, IProgressMonitor monitor) throws TeamRepositoryException {
		fTeamRepository = jazzFile.getTeamRepository();

		// Rows returned for different logical dependencies can name the same file, so the loop
		// below keeps one row per file.
		List<SelectResult> results = calculateLogicalDependencies(jazzFile, sandboxStreamUuid, monitor);

		List<SelectResult> dependenciesResults = new ArrayList<SelectResult>();
		HashMap<String, String> dependenciesMap = new HashMap<String, String>();

		// The key is fileName and filePath joined as strings. For example, fileName "A" and
		// filePath "/src" give "A/src", so a later row with the same pair is skipped. A row with
		// neither binding gives "nullnull", so only the first such row is kept.
		for (SelectResult result : results) {
			List<Binding> dependencyFields = result.getBindings();
			String fileName = null;
			String filePath = null;
			for (Binding dependencyField : dependencyFields) {				
				if (dependencyField.getName().equals("fileName")) { //$NON-NLS-1$
					fileName = computeDependencyLogicName(dependencyField.getValue());
				} else if (dependencyField.getName().equals("filePath")) { //$NON-NLS-1$
					filePath = dependencyField.getValue();
				}
			}

			// Only add the first dependency metadata with the logical file name and file path set
			if (!dependenciesMap.containsKey(fileName + filePath)) {
				// The binding is added to the row object itself, so only kept rows carry the
				// repository id.
				result.add(new Binding("repositoryId", fTeamRepository.getId().getUuidValue())); //$NON-NLS-1$
				dependenciesResults.add(result);
				dependenciesMap.put(fileName + filePath, null);
			}
		}

		// This gets the full list, skipped duplicates included. The kept rows are the same
		// objects, so any change it makes to them also shows in the returned list.
		SCMUtil.addComponentNameBinding(fTeamRepository, results);
		return dependenciesResults;
	}

	/**
	 * Works like calculateLogicalDependencies but also follows each resolved file's own
	 * dependencies, collecting the whole chain before duplicates are removed.
	 */
	public List<SelectResult> calculateLogicalDependencies2(String searchStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException {
		fTeamRepository = jazzFile.getTeamRepository();

		List<SelectResult> allDependencies = new ArrayList<SelectResult>();
		calculateLogicalDependenciesRecursively(jazzFile, searchStreamUUID, allDependencies, new HashSet<String>(), monitor);

		List<SelectResult> dependenciesResults = new ArrayList<SelectResult>();
		HashMap<String, String> dependenciesMap = new HashMap<String, String>();

		for (SelectResult result : allDependencies) {
			List<Binding> dependencyFields = result.getBindings();
			String fileName = null;
			String filePath = null;
			for (Binding dependencyField : dependencyFields) {				
				if (dependencyField.getName().equals("fileName")) { //$NON-NLS-1$
					fileName = computeDependencyLogicName(dependencyField.getValue());
				} else if (dependencyField.getName().equals("filePath")) { //$NON-NLS-1$
					filePath = dependencyField.getValue();
				}
			}

			// Only add the first dependency metadata with the logical file name and file path set
			if (!dependenciesMap.containsKey(fileName + filePath)) {
				result.add(new Binding("repositoryId", fTeamRepository.getId().getUuidValue())); //$NON-NLS-1$
				dependenciesResults.add(result);
				dependenciesMap.put(fileName + filePath, null);
			}
		}

		SCMUtil.addComponentNameBinding(fTeamRepository, allDependencies);
		return dependenciesResults;
	}

	/**
	 * Depth-first: each dependency is added before the dependencies it leads to. The search stream
	 * stays the same at every level. A file already added (its id is in addedFileIds) is not added
	 * or followed again, so files that depend on each other end the walk.
	 */
	private void calculateLogicalDependenciesRecursively(JazzFile jazzFile, String searchStreamUUID, List<SelectResult> allDependencies, Set<String> addedFileIds, IProgressMonitor monitor) throws TeamRepositoryException {
		List<SelectResult> logicalDependencies = calculateLogicalDependencies(jazzFile, searchStreamUUID, monitor);
		for (SelectResult logicalDependency : logicalDependencies) {
			// Each resolved row becomes a JazzFile so that its own dependencies can be queried. A
			// row whose file item id is null is left out of allDependencies entirely, not just
			// left unexpanded.
			JazzFile logicalFile = JazzFile.createJazzFile(logicalDependency, monitor);
			// Only recurse if the logical file resolves to a file item not added yet
			if (logicalFile.getFileItemId() != null && addedFileIds.add(logicalFile.getFileItemId())) {
				allDependencies.add(logicalDependency);
				calculateLogicalDependenciesRecursively(logicalFile, searchStreamUUID, allDependencies, addedFileIds, monitor);
			}
		}
	}

	/**
	 * Runs in two steps: one query lists the file's logical dependencies by stream and item id,
	 * then for each of them a metadata query resolves the logical name, and the file type unless
	 * types are ignored, to files in the search stream. fTeamRepository must already be set. An
	 * empty list comes back when the first query returns null or no rows.
	 */
	protected List<SelectResult> calculateLogicalDependencies(JazzFile jazzFile, String searchStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException {

		ArrayList<SelectResult> resolvedDependencies = new ArrayList<SelectResult>();

		IDependencyQueryClient dependencyQueryClient = com.ibm.team.enterprise.rdf.query.client.ClientFactory.getDependencyQueryClient(fTeamRepository);

		String results = dependencyQueryClient.executeLogicalDependenciesQuery(
				UUID.valueOf(jazzFile.getStreamId()), UUID.valueOf(jazzFile.getFileItemId()), monitor);

		if (results == null) {
			return resolvedDependencies;
		}

		List<SelectResult> logicalDependencies = null;
		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			logicalDependencies = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$
			if (logicalDependencies.size() == 0) {
				return resolvedDependencies;
			}

		} catch (Exception e) {
			// Any parse failure is rethrown with its message only; the original exception is not
			// attached.
			throw new TeamRepositoryException(e.getMessage());
		}

		for (SelectResult logicalDependency : logicalDependencies) {
			List<Binding> dependencyFields = logicalDependency.getBindings();
			String dependencyLogicalName = null;
			String dependencyFileType = null;
			String dependencyReferenceType = null;
			// When a name appears more than once in a row, the last value wins. With file types
			// ignored, dependencyFileType stays null and is passed to the query as null.
			for (Binding dependencyField : dependencyFields) {				
				if (dependencyField.getName().equals("dependencyLogicalName")) { //$NON-NLS-1$
					dependencyLogicalName = computeDependencyLogicName(dependencyField.getValue());
				} else if (dependencyField.getName().equals("dependencyFileType") && ! isIgnoreFileTypes(monitor)) {  //$NON-NLS-1$
					dependencyFileType = dependencyField.getValue();
				} else if ("dependencyReferenceType".equals(dependencyField.getName())){ //$NON-NLS-1$
					dependencyReferenceType = dependencyField.getValue();
				}
			}

			// A null searchStreamUUID falls back to the file's own stream. A null response for one
			// dependency skips only that dependency.
			results = dependencyQueryClient.executeDependenciesMetadataQuery(
					UUID.valueOf(searchStreamUUID != null ? searchStreamUUID : jazzFile.getStreamId()),
							dependencyLogicalName, dependencyFileType, monitor);				

			if (results != null) {
				try {
					SelectResultFeedParser parser = new SelectResultFeedParser();
					List<SelectResult> results2 = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$
					// Set the dependencyReferenceType to the dependency being resolved
					if (dependencyReferenceType != null) {
						// One Binding instance is shared by every row resolved for this dependency
						// and carries the reference type from the logical row to each file it
						// resolved to.
						Binding binding = new Binding("dependencyReferenceType", dependencyReferenceType); //$NON-NLS-1$
						for (SelectResult result2 : results2) {
							result2.add(binding);
						}
					}
					resolvedDependencies.addAll(results2);

				} catch (Exception e) {
					throw new TeamRepositoryException(e.getMessage());
				}
			}
		}
		return resolvedDependencies;
	}

	/**
	 * Returns the name unchanged. The hook is applied to dependencyLogicalName values before
	 * querying and to fileName values in the de-duplication keys.
	 */
	protected String computeDependencyLogicName(String rawDependencyLogicName) {
		return rawDependencyLogicName;
	}

	/**
	 * Entry point for a logical impact dependency calculation
	 * 
	 * @param sandboxStreamUuid - the workspace (sandbox) that the dependency should be resolved against   
	 * @param monitor  - progress monitor
	 * @return list of dependencies
	 * @throws TeamRepositoryException
	 */
	public List<SelectResult> calculateLogicalImpacts(String sandboxStreamUuid, IProgressMonitor monitor) throws TeamRepositoryException {
		// Has the same shape as calculateLogicalDependencies, with rows coming from the impacts
		// query and the same fileName plus filePath key.
		fTeamRepository = jazzFile.getTeamRepository();

		List<SelectResult> results = calculateLogicalImpacts(jazzFile, sandboxStreamUuid, monitor);

		List<SelectResult> impactResults = new ArrayList<SelectResult>();
		HashMap<String, String> logicImpactMap = new HashMap<String, String>();

		for (SelectResult result : results) {
			List<Binding> dependencyFields = result.getBindings();
			String fileName = null;
			String filePath = null;
			for (Binding dependencyField : dependencyFields) {				
				if (dependencyField.getName().equals("fileName")) { //$NON-NLS-1$
					fileName = computeDependencyLogicName(dependencyField.getValue());
				} else if (dependencyField.getName().equals("filePath")) { //$NON-NLS-1$
					filePath = dependencyField.getValue();
				}
			}

			// Only add the first dependency metadata with the logical file name and file path set
			if (!logicImpactMap.containsKey(fileName + filePath)) {
				result.add(new Binding("repositoryId", fTeamRepository.getId().getUuidValue())); //$NON-NLS-1$
				impactResults.add(result);
				logicImpactMap.put(fileName + filePath, null);
			}
		}

		SCMUtil.addComponentNameBinding(fTeamRepository, results);

		return impactResults;
	}

	/**
	 * Looks up the file's own logical name and type, then queries the files that refer to that
	 * name in the search stream, or in the file's stream when searchStreamUUID is null.
	 */
	protected List<SelectResult> calculateLogicalImpacts(JazzFile jazzFile, String searchStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException {

		ArrayList<SelectResult> impacts = new ArrayList<SelectResult>();

		IDependencyQueryClient dependencyQueryClient = com.ibm.team.enterprise.rdf.query.client.ClientFactory.getDependencyQueryClient(fTeamRepository);

		String results = dependencyQueryClient.executeFileDependencyDataQuery(
				UUID.valueOf(jazzFile.getStreamId()), UUID.valueOf(jazzFile.getFileItemId()), monitor);
		if (results == null) {
			return impacts;
		}

		List<SelectResult> fileDependencyData = null;
		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			fileDependencyData = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$
			if (fileDependencyData.size() == 0) {
				return impacts;
			}

		} catch (Exception e) {
			throw new TeamRepositoryException(e.getMessage());
		}

		// Only the first row of file data is used; any further rows are ignored.
		List<Binding> bindings = fileDependencyData.get(0).getBindings();
		String logicalName = null;
		String fileType = null;
		for (Binding binding : bindings) {
			if (binding.getName().equals("logicalName")) {  //$NON-NLS-1$
				logicalName = binding.getValue();
			} else if (binding.getName().equals("fileType") && ! isIgnoreFileTypes(monitor)) { //$NON-NLS-1$
				fileType = binding.getValue();
			}
		}

		// Without a logical name there is nothing to search for, so the result is empty.
		if (logicalName == null || logicalName.length() == 0) {
			return impacts;
		}

		// Execute impacts query
		results = dependencyQueryClient.executeImpactsQuery(UUID.valueOf(searchStreamUUID != null ? searchStreamUUID : jazzFile.getStreamId()), logicalName, fileType, monitor);
		// A null impacts response gives an empty list. Unlike the dependency path, rows here get
		// no dependencyReferenceType binding.
		if (results != null) {
			try {
				SelectResultFeedParser parser = new SelectResultFeedParser();
				impacts.addAll(parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8")))); //$NON-NLS-1$

			} catch (Exception e) {
				throw new TeamRepositoryException(e.getMessage());
			}
		}

		return impacts;
	}
}
