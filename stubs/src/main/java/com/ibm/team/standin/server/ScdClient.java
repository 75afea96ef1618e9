/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.internal.metadata.query.common.RdfXmlConverter2;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute.AttributeType;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs a query over the scanned data (ScannedMetadata) of its stream, or of every stream, leaving
 * out locked streams (property team.enterprise.scan.key). A file of a stream matches when all
 * (group) or any (alternative) of the conditions hold; an empty value holds for any file, and a
 * condition on a value the file holds several times (its dependencies) holds when one of them
 * passes ("is not", "does not contain": when none is excluded). A component condition with no
 * component chosen and "current project area" on stands for the components its attribute's
 * values list after the two flags. The matches are sorted by the sort columns and capped at the
 * limit; each gives a row with the bindings of ScannedMetadata.row, index (the number of the
 * match) and the selected columns but the stream and component names, which the client adds.
 * With a dependency column selected, a file gives one row per dependency, all with its index.
 */
public class ScdClient implements IScdClient {
	private static final List<String> DEPENDENCY_COLUMNS = List.of("dependencyLogicalName", "dependencyFileType", "dependencyReferenceType"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final Server server;
	private final ScannedMetadata metadata;

	public ScdClient(Server server) {
		this.server = server;
		this.metadata = ScannedMetadata.of(server);
	}

	public String executeScdQuery(String queryXml, int limit, IProgressMonitor monitor) throws TeamRepositoryException {
		Statement statement;
		try {
			statement = RdfXmlConverter2.fromRdfXml(queryXml).getStatement();
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e.getMessage());
		}
		List<Workspace> streams = new ArrayList<Workspace>();
		if (statement.getStreamScope().isAllStreams()) {
			for (Workspace workspace : server.getItems(Workspace.class))
				if (workspace.isStream())
					streams.add(workspace);
		} else {
			streams.add(metadata.stream(statement.getStreamScope().getStreamUUID()));
		}
		List<Object[]> matches = new ArrayList<Object[]>();
		for (Workspace stream : streams)
			if (stream.getProperties().get(ScannedMetadata.SCAN_KEY_PROPERTY) == null)
				for (ScannedMetadata.FileMetadata file : metadata.files(stream))
					if (matches(statement.getTerm(), stream, file))
						matches.add(new Object[] { stream, file });
		final List<AttributeSortColumn> sortColumns = statement.getSelectClause().getSortColumns();
		final Collator collator = Collator.getInstance();
		Collections.sort(matches, (a, b) -> {
			for (AttributeSortColumn column : sortColumns) {
				int order = collator.compare(value(a, column.getAttribute()), value(b, column.getAttribute()));
				if (order != 0)
					return column.getDirection() == AttributeSortColumn.Direction.ASCENDING ? order : -order;
			}
			return 0;
		});
		List<SelectResult> rows = new ArrayList<SelectResult>();
		for (int index = 0; index < Math.min(limit, matches.size()); index++) {
			Workspace stream = (Workspace) matches.get(index)[0];
			ScannedMetadata.FileMetadata file = (ScannedMetadata.FileMetadata) matches.get(index)[1];
			SelectResult row = metadata.row(stream, file);
			row.add(new Binding("index", Integer.toString(index))); //$NON-NLS-1$
			boolean dependencyColumns = false;
			for (AttributeColumn column : statement.getSelectClause().getColumns()) {
				String name = column.getName();
				dependencyColumns |= DEPENDENCY_COLUMNS.contains(name);
				if (!name.equals("streamName") && !name.equals("componentName") && !DEPENDENCY_COLUMNS.contains(name) //$NON-NLS-1$ //$NON-NLS-2$
						&& row.getBindings().stream().noneMatch(binding -> binding.getName().equals(name)))
					row.add(new Binding(name, value(matches.get(index), column.getAttribute())));
			}
			if (!dependencyColumns || file.dependencies.isEmpty())
				rows.add(dependencyColumns ? withDependency(row, statement, "", "", "") : row); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			else
				for (String dependency : file.dependencies)
					rows.add(withDependency(row, statement, dependency, ScannedMetadata.COPYBOOK, ScannedMetadata.COPY));
		}
		return SelectResultFeedWriter.write(rows, matches.size());
	}

	/** A copy of the row with the selected dependency columns. */
	private static SelectResult withDependency(SelectResult row, Statement statement, String logicalName, String fileType, String referenceType) {
		SelectResult copy = new SelectResult();
		copy.getBindings().addAll(row.getBindings());
		String[] values = { logicalName, fileType, referenceType };
		for (int i = 0; i < values.length; i++)
			if (statement.getSelectClause().getColumnByName(DEPENDENCY_COLUMNS.get(i)) != null)
				copy.add(new Binding(DEPENDENCY_COLUMNS.get(i), values[i]));
		return copy;
	}

	private boolean matches(Term term, Workspace stream, ScannedMetadata.FileMetadata file) {
		boolean all = term.getOperator() == Term.Operator.GROUP;
		for (Expression expression : term.getExpressions())
			if (expression instanceof AttributeExpression && holds((AttributeExpression) expression, stream, file) != all)
				return !all;
		return all || term.getExpressions().isEmpty();
	}

	@SuppressWarnings("unchecked")
	private boolean holds(AttributeExpression condition, Workspace stream, ScannedMetadata.FileMetadata file) {
		IAttribute attribute = condition.getAttribute();
		AttributeOperator operator = condition.getOperator();
		if (attribute.getType() == AttributeType.COMPONENT_TREE) {
			List<String> value = (List<String>) condition.getValue();
			List<Object> chosen = new ArrayList<Object>(value.subList(Math.min(2, value.size()), value.size()));
			if (chosen.isEmpty() && value.size() > 1 && Boolean.parseBoolean(value.get(1)))
				chosen.addAll(attribute.getPredefinedValues().subList(Math.min(2, attribute.getPredefinedValues().size()), attribute.getPredefinedValues().size()));
			return chosen.isEmpty() || chosen.contains(file.file.getComponent().getItemId().getUuidValue()) == (operator == AttributeOperator.EQUALS);
		}
		String text = condition.getValue() == null ? "" : condition.getValue().toString().trim(); //$NON-NLS-1$
		if (text.length() == 0)
			return true;
		boolean negative = operator == AttributeOperator.NOT_EQUALS || operator == AttributeOperator.NOT_CONTAINS;
		for (String value : values(stream, file, attribute.getName()))
			if (compare(attribute.getType(), operator, value, text))
				return !negative;
		return negative;
	}

	/** Whether the file's value passes the operator, "is not" and "does not contain" taken as "is" and "contains". */
	private static boolean compare(AttributeType type, AttributeOperator operator, String value, String text) {
		try {
			if (operator == AttributeOperator.CONTAINS || operator == AttributeOperator.NOT_CONTAINS)
				return value.contains(text);
			if (operator == AttributeOperator.STARTS_WITH)
				return value.startsWith(text);
			if (operator == AttributeOperator.ENDS_WITH)
				return value.endsWith(text);
			if (operator == AttributeOperator.GREATER_THAN)
				return Double.parseDouble(value) > Double.parseDouble(text);
			if (operator == AttributeOperator.LESS_THAN)
				return Double.parseDouble(value) < Double.parseDouble(text);
			if (type == AttributeType.NUMBER)
				return Double.parseDouble(value) == Double.parseDouble(text);
			return type == AttributeType.BOOLEAN ? value.equalsIgnoreCase(text) : value.equals(text);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The value of an attribute for a match (stream and file), several joined by ", "; "" when none. */
	private String value(Object[] match, IAttribute attribute) {
		return String.join(", ", values((Workspace) match[0], (ScannedMetadata.FileMetadata) match[1], attribute.getName())); //$NON-NLS-1$
	}

	/** The values the file holds in the stream for the attribute: none for one it does not hold. */
	private List<String> values(Workspace stream, ScannedMetadata.FileMetadata file, String name) {
		switch (name) {
		case "fileName": //$NON-NLS-1$
			return List.of(file.file.getName());
		case "filePath": //$NON-NLS-1$
			return List.of("/" + file.file.getPath()); //$NON-NLS-1$
		case "componentName": //$NON-NLS-1$
			return List.of(file.file.getComponent().getName());
		case "streamName": //$NON-NLS-1$
			return List.of(stream.getName());
		case "logicalName": //$NON-NLS-1$
			return List.of(file.logicalName);
		case "fileType": //$NON-NLS-1$
			return List.of(file.fileType);
		case "languageDefinition": //$NON-NLS-1$
			Item definition = server.getItem(file.languageDefinition);
			return file.languageDefinition == null ? List.of() : List.of(definition instanceof LanguageDefinition ? ((LanguageDefinition) definition).getName() : file.languageDefinition);
		case "dependencyLogicalName": //$NON-NLS-1$
			return file.dependencies;
		case "dependencyFileType": //$NON-NLS-1$
			return file.dependencies.isEmpty() ? List.of() : List.of(ScannedMetadata.COPYBOOK);
		case "dependencyReferenceType": //$NON-NLS-1$
			return file.dependencies.isEmpty() ? List.of() : List.of(ScannedMetadata.COPY);
		default:
			return List.of();
		}
	}
}
