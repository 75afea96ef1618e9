/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The source code data that the scanner extracted from the files of the scanned streams, read
 * from the extra fields of the data file's records:
 * <ul>
 * <li>{@code file | ... | logicalName=ACCTMAIN | fileType=MAIN | languageDefinition=_ldCobol | dependencies=ACCTREC,DATEREC}:
 * the file's scanned data; each dependency is the logical name of a copybook the file includes
 * with COPY. The language definition is also the file's user property
 * team.enterprise.language.definition, as the build assigns it.</li>
 * <li>{@code stream | ... | scanned=true}: the stream is scanned and holds the data of the files
 * of its components.</li>
 * <li>{@code scdSettings | ignoreFileTypeForDependencySearch=false}: dependencies match by logical
 * name only when true.</li>
 * </ul>
 * A scan is immediate: a stream set for scanning holds its data at once. One instance per
 * server, made by the first part that asks for it.
 */
public class ScannedMetadata {
	public static final String LANGUAGE_DEFINITION_PROPERTY = "team.enterprise.language.definition"; //$NON-NLS-1$
	public static final String SCAN_KEY_PROPERTY = "team.enterprise.scan.key"; //$NON-NLS-1$
	/** The file type of what a COPY statement includes, and the kind of that reference. */
	public static final String COPYBOOK = "COPYBOOK"; //$NON-NLS-1$
	public static final String COPY = "COPY"; //$NON-NLS-1$

	/** The scanned data of one file. */
	public static class FileMetadata {
		public final FileItem file;
		public final String logicalName;
		public final String fileType;
		/** The UUID of the file's language definition, or null. */
		public final String languageDefinition;
		/** The logical names of the copybooks the file includes. */
		public final List<String> dependencies;

		FileMetadata(FileItem file, String logicalName, String fileType, String languageDefinition, List<String> dependencies) {
			this.file = file;
			this.logicalName = logicalName;
			this.fileType = fileType;
			this.languageDefinition = languageDefinition;
			this.dependencies = dependencies;
		}
	}

	private final Server server;
	private final Map<UUID, FileMetadata> files = new LinkedHashMap<UUID, FileMetadata>();
	/** The streams set for scanning. */
	private final Set<UUID> scanned = new LinkedHashSet<UUID>();
	/** The streams that hold scanned data (a delete removes it until the next scan). */
	private final Set<UUID> withData = new HashSet<UUID>();
	private final boolean ignoreFileTypes;

	public static ScannedMetadata of(Server server) {
		synchronized (server) {
			ScannedMetadata metadata = (ScannedMetadata) server.getClientLibrary(ScannedMetadata.class);
			if (metadata == null) {
				metadata = new ScannedMetadata(server);
				server.putClientLibrary(ScannedMetadata.class, metadata);
			}
			return metadata;
		}
	}

	private ScannedMetadata(Server server) {
		this.server = server;
		for (Server.Record r : server.getRecords("file")) { //$NON-NLS-1$
			if (r.get("logicalName") == null) //$NON-NLS-1$
				continue;
			FileItem file = (FileItem) server.getItem(r.get("id")); //$NON-NLS-1$
			String languageDefinition = r.get("languageDefinition"); //$NON-NLS-1$
			files.put(file.getItemId(), new FileMetadata(file, r.get("logicalName"), r.get("fileType"), languageDefinition, //$NON-NLS-1$ //$NON-NLS-2$
					r.list("dependencies"))); //$NON-NLS-1$
			if (languageDefinition != null)
				file.getUserProperties().put(LANGUAGE_DEFINITION_PROPERTY, languageDefinition);
		}
		for (Server.Record r : server.getRecords("stream")) //$NON-NLS-1$
			if ("true".equals(r.get("scanned"))) { //$NON-NLS-1$ //$NON-NLS-2$
				scanned.add(UUID.valueOf(r.get("id"))); //$NON-NLS-1$
				withData.add(UUID.valueOf(r.get("id"))); //$NON-NLS-1$
			}
		boolean ignore = false;
		for (Server.Record r : server.getRecords("scdSettings")) //$NON-NLS-1$
			ignore = "true".equals(r.get("ignoreFileTypeForDependencySearch")); //$NON-NLS-1$ //$NON-NLS-2$
		ignoreFileTypes = ignore;
	}

	public boolean isIgnoreFileTypes() {
		return ignoreFileTypes;
	}

	/** The stream or repository workspace with the id. */
	public Workspace stream(UUID id) throws TeamRepositoryException {
		Item item = server.getItem(id);
		if (!(item instanceof Workspace))
			throw new TeamRepositoryException("No such stream: " + id); //$NON-NLS-1$
		return (Workspace) item;
	}

	public Workspace stream(String id) throws TeamRepositoryException {
		if (id == null || id.length() == 0)
			throw new TeamRepositoryException("No stream given"); //$NON-NLS-1$
		return stream(UUID.valueOf(id));
	}

	public synchronized boolean isScanned(Workspace stream) {
		return scanned.contains(stream.getItemId());
	}

	public synchronized boolean hasData(Workspace stream) {
		return withData.contains(stream.getItemId());
	}

	/** The scanned data of the files of the stream's components, none when it holds none. */
	public synchronized List<FileMetadata> files(Workspace stream) {
		List<FileMetadata> result = new ArrayList<FileMetadata>();
		if (withData.contains(stream.getItemId()))
			for (FileMetadata metadata : files.values())
				if (stream.getComponents().contains(metadata.file.getComponent()))
					result.add(metadata);
		return result;
	}

	/** The scanned data of one file in the stream, or null. */
	public FileMetadata file(Workspace stream, UUID fileItemId) {
		for (FileMetadata metadata : files(stream))
			if (metadata.file.getItemId().equals(fileItemId))
				return metadata;
		return null;
	}

	/**
	 * A result row for a file of a stream, with the bindings fileName, filePath (from the component
	 * root, with a leading slash, its first segment the project), logicalName, fileType, streamId,
	 * componentId, fileItemId.
	 */
	public SelectResult row(Workspace stream, FileMetadata metadata) {
		SelectResult row = new SelectResult();
		row.add(new Binding("fileName", metadata.file.getName())); //$NON-NLS-1$
		row.add(new Binding("filePath", "/" + metadata.file.getPath())); //$NON-NLS-1$ //$NON-NLS-2$
		row.add(new Binding("logicalName", metadata.logicalName)); //$NON-NLS-1$
		row.add(new Binding("fileType", metadata.fileType)); //$NON-NLS-1$
		row.add(new Binding("streamId", stream.getItemId().getUuidValue())); //$NON-NLS-1$
		row.add(new Binding("componentId", metadata.file.getComponent().getItemId().getUuidValue())); //$NON-NLS-1$
		row.add(new Binding("fileItemId", metadata.file.getItemId().getUuidValue())); //$NON-NLS-1$
		return row;
	}

	/** Starts (with its data, as the scan is immediate) or stops scanning the stream. */
	public synchronized void setScanned(Workspace stream, boolean scan) {
		if (scan) {
			scanned.add(stream.getItemId());
			withData.add(stream.getItemId());
		} else {
			scanned.remove(stream.getItemId());
			withData.remove(stream.getItemId());
		}
	}

	public synchronized void deleteData(Workspace stream) {
		withData.remove(stream.getItemId());
	}

	/** Scans a stream set for scanning again. */
	public synchronized void rescan(Workspace stream) {
		if (scanned.contains(stream.getItemId()))
			withData.add(stream.getItemId());
	}

	/** The project area that owns the item, itself or through a team area; null for a contributor. */
	public static ProjectArea projectAreaOf(Server server, IAuditableHandle owner) {
		Item item = owner == null ? null : server.getItem(owner.getItemId());
		if (item instanceof TeamArea)
			item = server.getItem(((TeamArea) item).getProjectArea().getItemId());
		return item instanceof ProjectArea ? (ProjectArea) item : null;
	}
}
