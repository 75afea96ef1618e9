/*
 * The in-process stand-in of the SCM server (not the real product). It reads the sample
 * repository from data/sample-repository.txt in this bundle, keeps its state in memory for the life
 * of the client, and serves the client libraries that the plug-in asks the repository for.
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.dependencyset.client.IDependencySetClient;
import com.ibm.team.enterprise.metadata.collection.client.IMetadataCollectionClient;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.scanner.client.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.rdf.query.client.IDependencyQueryClient;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Server {
	private static final String DATA = "/data/"; //$NON-NLS-1$
	private static Server instance;

	/** One line of the data file: its kind and its key=value fields. */
	public static class Record {
		public final String kind;
		public final Map<String, String> values = new LinkedHashMap<String, String>();

		Record(String kind) {
			this.kind = kind;
		}

		public String get(String key) {
			return values.get(key);
		}

		/** A comma separated field as a list; empty when absent. */
		public List<String> list(String key) {
			List<String> result = new ArrayList<String>();
			String value = values.get(key);
			if (value != null)
				for (String part : value.split(",")) //$NON-NLS-1$
					if (part.trim().length() > 0)
						result.add(part.trim());
			return result;
		}
	}

	private final List<Record> records = new ArrayList<Record>();
	private final Map<UUID, Item> items = new LinkedHashMap<UUID, Item>();
	private final Map<Class<?>, Object> clientLibraries = new HashMap<Class<?>, Object>();
	private TeamRepository repository;
	private Contributor user;

	public static synchronized Server getDefault() {
		if (instance == null) {
			instance = new Server();
			instance.load();
		}
		return instance;
	}

	/** Reads the sample repository again, dropping every change made since. */
	public static synchronized Server reset() {
		instance = null;
		return getDefault();
	}

	private void load() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(open("sample-repository.txt"), StandardCharsets.UTF_8))) { //$NON-NLS-1$
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) //$NON-NLS-1$
					continue;
				String[] fields = line.split("\\|"); //$NON-NLS-1$
				Record record = new Record(fields[0].trim());
				for (int i = 1; i < fields.length; i++) {
					int eq = fields[i].indexOf('=');
					record.values.put(fields[i].substring(0, eq).trim(), fields[i].substring(eq + 1).trim());
				}
				records.add(record);
			}
		} catch (IOException e) {
			throw new IllegalStateException("The sample repository cannot be read", e); //$NON-NLS-1$
		}
		for (Record r : records) {
			UUID id = r.get("id") == null ? null : UUID.valueOf(r.get("id")); //$NON-NLS-1$ //$NON-NLS-2$
			if (r.kind.equals("repository")) { //$NON-NLS-1$
				repository = new TeamRepository(this, id, r.get("uri"), r.get("name")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (r.kind.equals("contributor")) { //$NON-NLS-1$
				Contributor contributor = add(new Contributor(id, r.get("userId"), r.get("name"))); //$NON-NLS-1$ //$NON-NLS-2$
				if (user == null)
					user = contributor;
			} else if (r.kind.equals("projectArea")) { //$NON-NLS-1$
				add(new ProjectArea(id, r.get("name"))); //$NON-NLS-1$
			} else if (r.kind.equals("teamArea")) { //$NON-NLS-1$
				ProjectArea projectArea = (ProjectArea) getItem(r.get("projectArea")); //$NON-NLS-1$
				projectArea.teamAreas.add(add(new TeamArea(id, r.get("name"), projectArea))); //$NON-NLS-1$
			} else if (r.kind.equals("component")) { //$NON-NLS-1$
				add(add(new Component(id, r.get("name"), (IAuditableHandle) getItem(r.get("owner")))).getRoot()); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (r.kind.equals("file")) { //$NON-NLS-1$
				addFile(id, (Component) getItem(r.get("component")), r.get("path"), r.get("content")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						.setReadable(!"false".equals(r.get("readable"))); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (r.kind.equals("stream") || r.kind.equals("workspace")) { //$NON-NLS-1$ //$NON-NLS-2$
				Workspace workspace = add(new Workspace(id, r.get("name"), r.get("description"), r.kind.equals("stream"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						(IAuditableHandle) getItem(r.get("owner")))); //$NON-NLS-1$
				for (String component : r.list("components")) //$NON-NLS-1$
					workspace.components.add((Component) getItem(component));
				workspace.flowTarget = (Workspace) getItem(r.get("flowTarget")); //$NON-NLS-1$
				for (String property : r.list("properties")) { //$NON-NLS-1$
					String[] pair = property.split(":", 2); //$NON-NLS-1$
					workspace.getProperties().put(pair[0], pair[1]);
				}
			}
		}
		clientLibraries.put(IWorkspaceManager.class, new WorkspaceManager(this));
		clientLibraries.put(IMetadataQueryClient.class, new MetadataQueryClient(this));
		clientLibraries.put(IMetadataScannerClientLibrary.class, new MetadataScannerClient(this));
		clientLibraries.put(IDependencyQueryClient.class, new DependencyQueryClient(this));
		clientLibraries.put(IDependencySetClient.class, new DependencySetClient(this));
		clientLibraries.put(IMetadataCollectionClient.class, new MetadataCollectionClient(this));
		clientLibraries.put(ISystemDefinitionModelClient.class, new SystemDefinitions(this));
		clientLibraries.put(IScdClient.class, new ScdClient(this));
	}

	/** Adds a file and the folders on its path; a file with no content file in data/files is empty. */
	private FileItem addFile(UUID id, Component component, String path, String contentFile) {
		String[] segments = path.split("/"); //$NON-NLS-1$
		Folder folder = component.getRoot();
		for (int i = 0; i < segments.length - 1; i++) {
			Versionable child = folder.children.get(segments[i]);
			if (child == null)
				child = add(new Folder(UUID.valueOf(component.getItemId().getUuidValue() + "/" //$NON-NLS-1$
						+ String.join("/", java.util.Arrays.copyOf(segments, i + 1))), segments[i], folder, component)); //$NON-NLS-1$
			folder = (Folder) child;
		}
		byte[] content = new byte[0];
		if (contentFile != null) {
			try (InputStream in = open("files/" + contentFile)) { //$NON-NLS-1$
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				content = out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException("Missing sample file " + contentFile, e); //$NON-NLS-1$
			}
		}
		return add(new FileItem(id, segments[segments.length - 1], folder, component, content));
	}

	private InputStream open(String name) throws IOException {
		InputStream in = Server.class.getResourceAsStream(DATA + name);
		if (in == null)
			throw new IOException("Not found: " + DATA + name); //$NON-NLS-1$
		return in;
	}

	public synchronized <T extends Item> T add(T item) {
		items.put(item.getItemId(), item);
		return item;
	}

	public synchronized void remove(Item item) {
		items.remove(item.getItemId());
	}

	public TeamRepository getRepository() {
		return repository;
	}

	/** The contributor the client is logged in as: the first one in the data file. */
	public Contributor getUser() {
		return user;
	}

	public synchronized Item getItem(UUID id) {
		return id == null ? null : items.get(id);
	}

	public Item getItem(String id) {
		return id == null ? null : getItem(UUID.valueOf(id));
	}

	/** The items of one class, in the order of the data file. */
	public synchronized <T> List<T> getItems(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Item item : items.values())
			if (type.isInstance(item))
				result.add(type.cast(item));
		return result;
	}

	/** The data file's lines of one kind, for the parts of the server that read their own. */
	public List<Record> getRecords(String kind) {
		List<Record> result = new ArrayList<Record>();
		for (Record r : records)
			if (r.kind.equals(kind))
				result.add(r);
		return result;
	}

	public Object getClientLibrary(Class<?> type) {
		return clientLibraries.get(type);
	}

	public void putClientLibrary(Class<?> type, Object library) {
		clientLibraries.put(type, library);
	}
}
