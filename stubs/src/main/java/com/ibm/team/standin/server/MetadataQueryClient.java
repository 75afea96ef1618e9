/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.internal.metadata.query.common.MetadataQuery;
import com.ibm.team.enterprise.internal.metadata.query.common.RdfXmlConverter2;
import com.ibm.team.enterprise.internal.metadata.query.common.Util;
import com.ibm.team.enterprise.metadata.query.client.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The query service: the saved queries of each project area, kept as query text (the form
 * RdfXmlConverter2 writes), and the custom attributes of the repository. It starts with the
 * data file's records:
 * <pre>
 * attribute | id=_attrX | name=priority | namespace=.. | type=STRING|NUMBER|LIST|BOOLEAN
 *           | operators=is,isNot,.. (optional) | values=a,b (optional) | value=initial (optional)
 * query | projectArea=_paX | name=.. | scope=all or a stream id | match=all|any
 *       | conditions=attribute:operator:value;.. (optional; a component condition lists component ids: componentName:is:_c1,_c2)
 *       | columns=attribute,.. (optional) | sort=attribute:asc|desc,.. (optional)
 * </pre>
 */
public class MetadataQueryClient implements IMetadataQueryClient {
	/** The most rows a query run returns. */
	public static final int MAX_RETURNED_RESULTS = 1000;

	private final Server server;
	/** Query text by name, by project area UUID. */
	private final Map<String, Map<String, String>> queries = new LinkedHashMap<String, Map<String, String>>();
	/** Custom attributes by id. */
	private final Map<String, IAttribute> customAttributes = new LinkedHashMap<String, IAttribute>();

	public MetadataQueryClient(Server server) {
		this.server = server;
		for (Server.Record record : server.getRecords("attribute")) //$NON-NLS-1$
			addCustomAttribute(readAttribute(record));
		for (Server.Record record : server.getRecords("query")) { //$NON-NLS-1$
			MetadataQuery query = readQuery(record);
			IStatus status = Util.verifyQueryName(query.getName());
			if (!status.isOK())
				throw new IllegalStateException(status.getMessage() + " (" + query.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			queriesOf(query.getProjectAreaUUID()).put(query.getName(), RdfXmlConverter2.toRdfXml(query));
		}
	}

	public synchronized List<String> getQueryNames(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		List<String> names = new ArrayList<String>(queriesOf(id(projectArea)).keySet());
		Collections.sort(names, Collator.getInstance());
		return names;
	}

	public synchronized IMetadataQuery getMetadataQuery(IProjectAreaHandle projectArea, String name, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return RdfXmlConverter2.fromRdfXml(savedText(id(projectArea), name));
	}

	public synchronized void saveMetadataQuery(IMetadataQuery query, boolean overwrite, IProgressMonitor monitor) throws TeamRepositoryException {
		Map<String, String> saved = queriesOf(projectAreaOf(query));
		checkName(query.getName());
		if (!overwrite && saved.containsKey(query.getName()))
			throw new TeamRepositoryException("A query named \"" + query.getName() + "\" already exists."); //$NON-NLS-1$ //$NON-NLS-2$
		saved.put(query.getName(), RdfXmlConverter2.toRdfXml(query));
	}

	public synchronized void modifyMetadataQuery(IMetadataQuery query, String oldName, IProgressMonitor monitor) throws TeamRepositoryException {
		Map<String, String> saved = queriesOf(projectAreaOf(query));
		savedText(projectAreaOf(query), oldName);
		checkName(query.getName());
		if (!query.getName().equals(oldName) && saved.containsKey(query.getName()))
			throw new TeamRepositoryException("A query named \"" + query.getName() + "\" already exists."); //$NON-NLS-1$ //$NON-NLS-2$
		saved.remove(oldName);
		saved.put(query.getName(), RdfXmlConverter2.toRdfXml(query));
	}

	public synchronized IMetadataQuery saveCopy(IMetadataQuery query, String newName, IProgressMonitor monitor) throws TeamRepositoryException {
		MetadataQuery copy = RdfXmlConverter2.fromRdfXml(RdfXmlConverter2.toRdfXml(query));
		copy.setName(newName);
		saveMetadataQuery(copy, false, monitor);
		return RdfXmlConverter2.fromRdfXml(RdfXmlConverter2.toRdfXml(copy));
	}

	public synchronized IMetadataQuery duplicateMetadataQuery(IProjectAreaHandle projectArea, String sourceName, String newName,
			IProgressMonitor monitor) throws TeamRepositoryException {
		MetadataQuery copy = RdfXmlConverter2.fromRdfXml(savedText(id(projectArea), sourceName));
		copy.setName(newName);
		return copy;
	}

	public synchronized void renameMetadataQuery(IProjectAreaHandle projectArea, String oldName, String newName, IProgressMonitor monitor)
			throws TeamRepositoryException {
		MetadataQuery query = RdfXmlConverter2.fromRdfXml(savedText(id(projectArea), oldName));
		query.setName(newName);
		modifyMetadataQuery(query, oldName, monitor);
	}

	public synchronized void deleteMetadataQueries(IProjectAreaHandle projectArea, String[] names, IProgressMonitor monitor)
			throws TeamRepositoryException {
		Map<String, String> saved = queriesOf(id(projectArea));
		List<String> missing = new ArrayList<String>();
		for (String name : names)
			if (saved.remove(name) == null)
				missing.add(name);
		if (!missing.isEmpty())
			throw new TeamRepositoryException("No saved query named " + missing + "."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public int getMaxReturnedResults() {
		return MAX_RETURNED_RESULTS;
	}

	/**
	 * The repository argument is never read, so this server's custom attributes are returned
	 * whichever repository is passed, whereas the client library reads the attributes of the
	 * repository it is given.
	 */
	public synchronized List<IAttribute> getCustomAttributes(ITeamRepository repository) {
		return new ArrayList<IAttribute>(customAttributes.values());
	}

	public synchronized void saveCustomAttribute(IAttribute attribute, boolean overwrite, IProgressMonitor monitor) throws TeamRepositoryException {
		checkAttribute(attribute);
		String id = UUID.generate().getUuidValue();
		for (IAttribute existing : customAttributes.values())
			if (existing.equals(attribute)) {
				if (!overwrite)
					throw new TeamRepositoryException("A custom attribute named \"" + attribute.getName() + "\" already exists in " //$NON-NLS-1$ //$NON-NLS-2$
							+ attribute.getNamespace() + "."); //$NON-NLS-1$
				id = existing.getAttributeId().getUuidValue();
			}
		customAttributes.remove(id);
		addCustomAttribute(copy(attribute, id));
	}

	public synchronized void modifyCustomAttribute(IAttribute attribute, String attributeId, IProgressMonitor monitor) throws TeamRepositoryException {
		checkAttribute(attribute);
		if (!customAttributes.containsKey(attributeId))
			throw new TeamRepositoryException("No custom attribute with the id " + attributeId + "."); //$NON-NLS-1$ //$NON-NLS-2$
		for (IAttribute existing : customAttributes.values())
			if (existing.equals(attribute) && !existing.getAttributeId().getUuidValue().equals(attributeId))
				throw new TeamRepositoryException("A custom attribute named \"" + attribute.getName() + "\" already exists in " //$NON-NLS-1$ //$NON-NLS-2$
						+ attribute.getNamespace() + "."); //$NON-NLS-1$
		// Replaced in place, so the order of the attributes stays.
		Map<String, IAttribute> all = new LinkedHashMap<String, IAttribute>(customAttributes);
		customAttributes.clear();
		for (Map.Entry<String, IAttribute> entry : all.entrySet())
			customAttributes.put(entry.getKey(), entry.getKey().equals(attributeId) ? copy(attribute, attributeId) : entry.getValue());
	}

	public synchronized void deleteCustomAttribute(String attributeId, IProgressMonitor monitor) throws TeamRepositoryException {
		deleteCustomAttributes(new String[] { attributeId }, monitor);
	}

	public synchronized void deleteCustomAttributes(String[] attributeIds, IProgressMonitor monitor) throws TeamRepositoryException {
		List<String> missing = new ArrayList<String>();
		for (String id : attributeIds)
			if (customAttributes.remove(id) == null)
				missing.add(id);
		if (!missing.isEmpty())
			throw new TeamRepositoryException("No custom attribute with the id " + missing + "."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The custom attribute with this name, or null. */
	private IAttribute getCustomAttribute(String name) {
		for (IAttribute attribute : customAttributes.values())
			if (attribute.getName().equals(name))
				return attribute;
		return null;
	}

	private void addCustomAttribute(IAttribute attribute) {
		customAttributes.put(attribute.getAttributeId().getUuidValue(), attribute);
	}

	private Map<String, String> queriesOf(String projectAreaId) {
		Map<String, String> result = queries.get(projectAreaId);
		if (result == null) {
			result = new LinkedHashMap<String, String>();
			queries.put(projectAreaId, result);
		}
		return result;
	}

	private String savedText(String projectAreaId, String name) throws TeamRepositoryException {
		String text = queriesOf(projectAreaId).get(name);
		if (text == null)
			throw new TeamRepositoryException("No saved query named \"" + name + "\"."); //$NON-NLS-1$ //$NON-NLS-2$
		return text;
	}

	private String projectAreaOf(IMetadataQuery query) throws TeamRepositoryException {
		if (query.getProjectAreaUUID() == null || !(server.getItem(query.getProjectAreaUUID()) instanceof ProjectArea))
			throw new TeamRepositoryException("The query \"" + query.getName() + "\" belongs to no known project area."); //$NON-NLS-1$ //$NON-NLS-2$
		return query.getProjectAreaUUID();
	}

	private static String id(IProjectAreaHandle projectArea) {
		return projectArea.getItemId().getUuidValue();
	}

	private static void checkName(String name) throws TeamRepositoryException {
		IStatus status = Util.verifyQueryName(name);
		if (!status.isOK())
			throw new TeamRepositoryException(status.getMessage());
	}

	private static void checkAttribute(IAttribute attribute) throws TeamRepositoryException {
		if (attribute.getName() == null || attribute.getName().trim().length() == 0)
			throw new TeamRepositoryException("A custom attribute needs a name."); //$NON-NLS-1$
		if (attribute.getNamespace() == null || attribute.getNamespace().trim().length() == 0)
			throw new TeamRepositoryException("A custom attribute needs a namespace."); //$NON-NLS-1$
		if (attribute.getType() == null || attribute.getType() == AttributeType.COMPLEX)
			throw new TeamRepositoryException("A custom attribute needs a type other than complex."); //$NON-NLS-1$
	}

	/** The attribute as kept by the server: with the id and this repository's URI. */
	@SuppressWarnings("unchecked")
	private IAttribute copy(IAttribute attribute, String id) {
		Attribute result = new Attribute(UUID.valueOf(id), attribute.getNamespace(), attribute.getName(), attribute.getValue(), attribute.getType(),
				new ArrayList<Object>(attribute.getPredefinedValues()), attribute.getOperators(), server.getRepository().getRepositoryURI());
		result.setDisplayName(attribute.getDisplayName());
		return result;
	}

	private IAttribute readAttribute(Server.Record record) {
		List<AttributeOperator> operators = new ArrayList<AttributeOperator>();
		for (String id : record.list("operators")) { //$NON-NLS-1$
			AttributeOperator operator = AttributeOperator.valueOf(id);
			if (operator == null)
				throw new IllegalStateException("Unknown operator " + id + " of attribute " + record.get("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			operators.add(operator);
		}
		String value = record.get("value"); //$NON-NLS-1$
		return new Attribute(UUID.valueOf(record.get("id")), record.get("namespace"), record.get("name"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				value != null && value.length() > 0 ? value : null, AttributeType.valueOf(record.get("type")), //$NON-NLS-1$
				new ArrayList<Object>(record.list("values")), operators, server.getRepository().getRepositoryURI()); //$NON-NLS-1$
	}

	/** A query from its compact record. */
	private MetadataQuery readQuery(Server.Record record) {
		Statement statement = new Statement();
		String scope = record.get("scope"); //$NON-NLS-1$
		if (scope != null && !scope.equals("all")) { //$NON-NLS-1$
			Item stream = server.getItem(scope);
			if (!(stream instanceof Workspace))
				throw new IllegalStateException("Unknown stream " + scope + " in query " + record.get("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			statement.getStreamScope().setAllStreams(false);
			statement.getStreamScope().setStreamUUID(scope);
			for (IComponentHandle component : ((Workspace) stream).getComponents())
				statement.getStreamScope().getComponentUUIDs().add(component.getItemId().getUuidValue());
		}
		Term term = statement.getTerm();
		if ("any".equals(record.get("match"))) //$NON-NLS-1$ //$NON-NLS-2$
			term.setOperator(Term.Operator.ALTERNATIVE);
		String conditions = record.get("conditions"); //$NON-NLS-1$
		if (conditions != null)
			for (String condition : conditions.split(";")) { //$NON-NLS-1$
				if (condition.trim().length() == 0)
					continue;
				String[] parts = condition.trim().split(":", 3); //$NON-NLS-1$
				IAttribute attribute = attribute(parts[0], record);
				AttributeOperator operator = parts.length > 1 ? AttributeOperator.valueOf(parts[1].trim()) : null;
				if (operator == null || !attribute.getOperators().contains(operator))
					throw new IllegalStateException("Bad operator in condition \"" + condition + "\" of query " + record.get("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String text = parts.length > 2 ? parts[2].trim() : ""; //$NON-NLS-1$
				Object value = text;
				if (attribute.getType() == AttributeType.COMPONENT_TREE) {
					@SuppressWarnings("unchecked")
					List<String> components = (List<String>) AttributeExpression.getDefaultValue(attribute);
					for (String component : text.split(",")) //$NON-NLS-1$
						if (component.trim().length() > 0)
							components.add(component.trim());
					value = components;
				} else if (attribute.getType() == AttributeType.NUMBER && text.length() > 0) {
					value = Double.valueOf(text);
				}
				AttributeExpression expression = new AttributeExpression(term, attribute, value);
				expression.setOperator(operator);
				term.addExpression(expression);
			}
		if (record.get("columns") != null) { //$NON-NLS-1$
			List<AttributeColumn> columns = new ArrayList<AttributeColumn>();
			for (String name : record.list("columns")) //$NON-NLS-1$
				columns.add(new AttributeColumn(attribute(name, record)));
			statement.getSelectClause().setColumns(columns);
		}
		if (record.get("sort") != null) { //$NON-NLS-1$
			List<AttributeSortColumn> sortColumns = new ArrayList<AttributeSortColumn>();
			for (String sort : record.list("sort")) { //$NON-NLS-1$
				String[] parts = sort.split(":"); //$NON-NLS-1$
				boolean descending = parts.length > 1 && parts[1].trim().equalsIgnoreCase("desc"); //$NON-NLS-1$
				sortColumns.add(new AttributeSortColumn(attribute(parts[0], record),
						descending ? AttributeSortColumn.Direction.DESCENDING : AttributeSortColumn.Direction.ASCENDING));
			}
			statement.getSelectClause().setSortColumns(sortColumns);
		}
		return new MetadataQuery(record.get("name"), server.getRepository().getRepositoryURI(), record.get("projectArea"), statement); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A built-in or custom attribute by name. */
	private IAttribute attribute(String name, Server.Record record) {
		IAttribute attribute = AttributeProviderFactory.getInstance().getAttribute(name.trim());
		if (attribute == null)
			attribute = getCustomAttribute(name.trim());
		if (attribute == null)
			throw new IllegalStateException("Unknown attribute " + name + " in query " + record.get("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return attribute;
	}
}
