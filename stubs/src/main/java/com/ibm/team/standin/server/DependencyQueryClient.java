/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.rdf.query.client.IDependencyQueryClient;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** The logical dependency queries, answered from the scanned data of the stream (ScannedMetadata). */
public class DependencyQueryClient implements IDependencyQueryClient {
	private final ScannedMetadata metadata;

	public DependencyQueryClient(Server server) {
		this.metadata = ScannedMetadata.of(server);
	}

	public String executeLogicalDependenciesQuery(UUID streamId, UUID fileItemId, IProgressMonitor monitor) throws TeamRepositoryException {
		List<SelectResult> rows = new ArrayList<SelectResult>();
		ScannedMetadata.FileMetadata file = metadata.file(metadata.stream(streamId), fileItemId);
		if (file != null)
			for (String dependency : file.dependencies) {
				SelectResult row = new SelectResult();
				row.add(new Binding("dependencyLogicalName", dependency)); //$NON-NLS-1$
				// Every dependency row gets the fixed file type COPYBOOK and reference type COPY,
				// whereas the library's query reports the types that the scan recorded for each
				// dependency.
				row.add(new Binding("dependencyFileType", ScannedMetadata.COPYBOOK)); //$NON-NLS-1$
				row.add(new Binding("dependencyReferenceType", ScannedMetadata.COPY)); //$NON-NLS-1$
				rows.add(row);
			}
		return SelectResultFeedWriter.write(rows, rows.size());
	}

	public String executeDependenciesMetadataQuery(UUID streamId, String logicalName, String fileType, IProgressMonitor monitor) throws TeamRepositoryException {
		Workspace stream = metadata.stream(streamId);
		List<SelectResult> rows = new ArrayList<SelectResult>();
		for (ScannedMetadata.FileMetadata file : metadata.files(stream))
			if (file.logicalName.equals(logicalName) && (fileType == null || fileType.equals(file.fileType)))
				rows.add(metadata.row(stream, file));
		return SelectResultFeedWriter.write(rows, rows.size());
	}

	public String executeFileDependencyDataQuery(UUID streamId, UUID fileItemId, IProgressMonitor monitor) throws TeamRepositoryException {
		Workspace stream = metadata.stream(streamId);
		List<SelectResult> rows = new ArrayList<SelectResult>();
		ScannedMetadata.FileMetadata file = metadata.file(stream, fileItemId);
		if (file != null)
			rows.add(metadata.row(stream, file));
		return SelectResultFeedWriter.write(rows, rows.size());
	}

	/** Every dependency is on a copybook, so a file type other than COPYBOOK finds nothing. */
	public String executeImpactsQuery(UUID streamId, String logicalName, String fileType, IProgressMonitor monitor) throws TeamRepositoryException {
		Workspace stream = metadata.stream(streamId);
		List<SelectResult> rows = new ArrayList<SelectResult>();
		if (fileType == null || fileType.equals(ScannedMetadata.COPYBOOK))
			for (ScannedMetadata.FileMetadata file : metadata.files(stream))
				if (file.dependencies.contains(logicalName))
					rows.add(metadata.row(stream, file));
		return SelectResultFeedWriter.write(rows, rows.size());
	}
}
