/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.dependencyset.client.IDependencySetClient;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Physical dependency sets: each dependency of a file is looked for, by logical name, in the
 * folders of the search paths of the language definition's translators, in order; the first
 * folder that holds it wins, and the files found are followed to their own dependencies.
 */
public class DependencySetClient implements IDependencySetClient {
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$

	private final Server server;
	private final ScannedMetadata metadata;

	public DependencySetClient(Server server) {
		this.server = server;
		this.metadata = ScannedMetadata.of(server);
	}

	public boolean isIgnoreFileTypeForDependencySearch(IProgressMonitor monitor) {
		return metadata.isIgnoreFileTypes();
	}

	public String buildDependencySet2(String fileItemId, String languageDefinitionUuid, String componentName, String streamId,
			Map<String, Object> buildProperties, IProgressMonitor monitor) throws TeamRepositoryException {
		Workspace stream = metadata.stream(streamId);
		ScannedMetadata.FileMetadata file = fileItemId == null ? null : metadata.file(stream, UUID.valueOf(fileItemId));
		if (file == null)
			throw new TeamRepositoryException("The stream " + stream.getName() + " holds no scanned data of the file " + fileItemId); //$NON-NLS-1$ //$NON-NLS-2$
		if (!file.file.getComponent().getName().equals(componentName))
			throw new TeamRepositoryException("The file " + file.file.getName() + " is not in the component " + componentName); //$NON-NLS-1$ //$NON-NLS-2$
		Item item = languageDefinitionUuid == null ? null : server.getItem(languageDefinitionUuid);
		if (!(item instanceof LanguageDefinition))
			throw new TeamRepositoryException("No language definition with the id " + languageDefinitionUuid); //$NON-NLS-1$

		List<String> folders = new ArrayList<String>();
		for (LanguageDefinition.Translator translator : ((LanguageDefinition) item).getTranslators())
			if (translator.searchPath != null)
				for (String folder : expand(translator.searchPath, buildProperties).split(";")) { //$NON-NLS-1$
					folder = folder.trim().replaceAll("^/+|/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
					if (folder.length() > 0 && !folders.contains(folder))
						folders.add(folder);
				}
		Map<UUID, ScannedMetadata.FileMetadata> resolved = new LinkedHashMap<UUID, ScannedMetadata.FileMetadata>();
		resolve(stream, file, folders, resolved);

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dependencySet>\n"); //$NON-NLS-1$
		for (ScannedMetadata.FileMetadata dependency : resolved.values())
			xml.append("  <file><uuid>").append(dependency.file.getItemId().getUuidValue()).append("</uuid><path>") //$NON-NLS-1$ //$NON-NLS-2$
					.append(SelectResultFeedWriter.escape(dependency.file.getPath())).append("</path></file>\n"); //$NON-NLS-1$
		return xml.append("</dependencySet>\n").toString(); //$NON-NLS-1$
	}

	private void resolve(Workspace stream, ScannedMetadata.FileMetadata file, List<String> folders, Map<UUID, ScannedMetadata.FileMetadata> resolved) {
		for (String dependency : file.dependencies) {
			ScannedMetadata.FileMetadata found = null;
			for (String folder : folders) {
				for (ScannedMetadata.FileMetadata candidate : metadata.files(stream))
					if (candidate.logicalName.equals(dependency) && ((Versionable) candidate.file.getParent()).getPath().equals(folder)) {
						found = candidate;
						break;
					}
				if (found != null)
					break;
			}
			if (found != null && resolved.put(found.file.getItemId(), found) == null)
				resolve(stream, found, folders, resolved);
		}
	}

	/** The text with each ${name} replaced by the build property of that name; unknown names stay. */
	private static String expand(String text, Map<String, Object> properties) {
		Matcher matcher = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			Object value = properties == null ? null : properties.get(matcher.group(1));
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : String.valueOf(value)));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
