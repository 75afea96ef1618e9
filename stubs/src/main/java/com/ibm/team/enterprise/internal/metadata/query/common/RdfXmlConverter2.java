/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import static com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser.children;

import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.SelectClause;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.standin.server.SelectResultFeedWriter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Writes a query as XML text, the form the server stores and evaluates, and reads it back.
 * <pre>
 * &lt;metadataQuery name=".." repository=".." projectArea=".."&gt;
 *   &lt;scope allStreams="false" stream="streamUUID"&gt;&lt;component id="componentUUID"/&gt;&lt;/scope&gt;
 *   &lt;term operator="GROUP|ALTERNATIVE"&gt;
 *     &lt;condition operator="operatorId"&gt;&lt;attribute ../&gt;&lt;value&gt;text&lt;/value&gt;&lt;/condition&gt;
 *     (a number: &lt;value type="number"&gt;3.0&lt;/value&gt;; a list: &lt;list&gt;&lt;item&gt;..&lt;/item&gt;&lt;/list&gt;)
 *   &lt;/term&gt;
 *   &lt;select&gt;
 *     &lt;column&gt;&lt;attribute ../&gt;&lt;/column&gt;
 *     &lt;sortColumn direction="ASCENDING|DESCENDING"&gt;&lt;attribute ../&gt;&lt;/sortColumn&gt;
 *   &lt;/select&gt;
 * &lt;/metadataQuery&gt;
 * </pre>
 * An attribute is written whole (name, namespace, displayName, type, id, repositoryUrl, value,
 * its operator ids and predefined values), so a query stays readable after a custom attribute is
 * deleted; a built-in attribute is read back as the built-in of that name.
 */
public class RdfXmlConverter2 {

	public static String toRdfXml(IMetadataQuery query) {
		Statement statement = query.getStatement();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<metadataQuery"); //$NON-NLS-1$
		attribute(xml, "name", query.getName()); //$NON-NLS-1$
		attribute(xml, "repository", query.getRepositoryURI()); //$NON-NLS-1$
		attribute(xml, "projectArea", query.getProjectAreaUUID()); //$NON-NLS-1$
		xml.append(">\n  <scope"); //$NON-NLS-1$
		StreamScope scope = statement.getStreamScope();
		attribute(xml, "allStreams", Boolean.toString(scope.isAllStreams())); //$NON-NLS-1$
		attribute(xml, "stream", scope.getStreamUUID()); //$NON-NLS-1$
		xml.append('>');
		for (String component : scope.getComponentUUIDs()) {
			xml.append("<component"); //$NON-NLS-1$
			attribute(xml, "id", component); //$NON-NLS-1$
			xml.append("/>"); //$NON-NLS-1$
		}
		xml.append("</scope>\n  <term"); //$NON-NLS-1$
		attribute(xml, "operator", statement.getTerm().getOperator().name()); //$NON-NLS-1$
		xml.append(">\n"); //$NON-NLS-1$
		for (Expression expression : statement.getTerm().getExpressions()) {
			if (!(expression instanceof AttributeExpression))
				continue;
			AttributeExpression condition = (AttributeExpression) expression;
			xml.append("    <condition"); //$NON-NLS-1$
			attribute(xml, "operator", condition.getOperator() != null ? condition.getOperator().getId() : null); //$NON-NLS-1$
			xml.append('>');
			writeAttribute(xml, condition.getAttribute());
			writeValue(xml, condition.getValue());
			xml.append("</condition>\n"); //$NON-NLS-1$
		}
		xml.append("  </term>\n  <select>\n"); //$NON-NLS-1$
		for (AttributeColumn column : statement.getSelectClause().getColumns()) {
			xml.append("    <column>"); //$NON-NLS-1$
			writeAttribute(xml, column.getAttribute());
			xml.append("</column>\n"); //$NON-NLS-1$
		}
		for (AttributeSortColumn column : statement.getSelectClause().getSortColumns()) {
			xml.append("    <sortColumn"); //$NON-NLS-1$
			attribute(xml, "direction", column.getDirection().name()); //$NON-NLS-1$
			xml.append('>');
			writeAttribute(xml, column.getAttribute());
			xml.append("</sortColumn>\n"); //$NON-NLS-1$
		}
		xml.append("  </select>\n</metadataQuery>\n"); //$NON-NLS-1$
		return xml.toString();
	}

	/**
	 * Reads a query written by toRdfXml into a new working copy.
	 * 
	 * @throws IllegalArgumentException if the text is not such a query
	 */
	public static MetadataQuery fromRdfXml(String text) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			root = builder.parse(new InputSource(new StringReader(text))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a query text: " + e.getMessage(), e); //$NON-NLS-1$
		}
		if (!"metadataQuery".equals(root.getTagName())) //$NON-NLS-1$
			throw new IllegalArgumentException("Not a query text: the root element is " + root.getTagName()); //$NON-NLS-1$
		Statement statement = new Statement();
		Element scopeElement = child(root, "scope"); //$NON-NLS-1$
		if (scopeElement != null) {
			StreamScope scope = statement.getStreamScope();
			scope.setAllStreams(Boolean.parseBoolean(scopeElement.getAttribute("allStreams"))); //$NON-NLS-1$
			scope.setStreamUUID(optional(scopeElement, "stream")); //$NON-NLS-1$
			for (Element component : children(scopeElement, "component")) //$NON-NLS-1$
				scope.getComponentUUIDs().add(component.getAttribute("id")); //$NON-NLS-1$
		}
		Element termElement = child(root, "term"); //$NON-NLS-1$
		if (termElement != null) {
			Term term = statement.getTerm();
			if (termElement.hasAttribute("operator")) //$NON-NLS-1$
				term.setOperator(Term.Operator.valueOf(termElement.getAttribute("operator"))); //$NON-NLS-1$
			for (Element conditionElement : children(termElement, "condition")) { //$NON-NLS-1$
				AttributeExpression condition = new AttributeExpression(term, readAttribute(child(conditionElement, "attribute")), //$NON-NLS-1$
						readValue(conditionElement));
				AttributeOperator operator = AttributeOperator.valueOf(conditionElement.getAttribute("operator")); //$NON-NLS-1$
				if (operator != null)
					condition.setOperator(operator);
				term.addExpression(condition);
			}
		}
		Element selectElement = child(root, "select"); //$NON-NLS-1$
		if (selectElement != null) {
			SelectClause select = statement.getSelectClause();
			List<AttributeColumn> columns = new ArrayList<AttributeColumn>();
			for (Element column : children(selectElement, "column")) //$NON-NLS-1$
				columns.add(new AttributeColumn(readAttribute(child(column, "attribute")))); //$NON-NLS-1$
			select.setColumns(columns);
			List<AttributeSortColumn> sortColumns = new ArrayList<AttributeSortColumn>();
			for (Element column : children(selectElement, "sortColumn")) //$NON-NLS-1$
				sortColumns.add(new AttributeSortColumn(readAttribute(child(column, "attribute")), //$NON-NLS-1$
						AttributeSortColumn.Direction.valueOf(column.getAttribute("direction")))); //$NON-NLS-1$
			select.setSortColumns(sortColumns);
		}
		return new MetadataQuery(root.getAttribute("name"), optional(root, "repository"), optional(root, "projectArea"), statement); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void writeAttribute(StringBuilder xml, IAttribute attribute) {
		xml.append("<attribute"); //$NON-NLS-1$
		attribute(xml, "name", attribute.getName()); //$NON-NLS-1$
		attribute(xml, "namespace", attribute.getNamespace()); //$NON-NLS-1$
		attribute(xml, "displayName", attribute.getDisplayName()); //$NON-NLS-1$
		attribute(xml, "type", attribute.getType().name()); //$NON-NLS-1$
		attribute(xml, "id", attribute.getAttributeId().getUuidValue()); //$NON-NLS-1$
		attribute(xml, "repositoryUrl", attribute.getRepositoryUrl()); //$NON-NLS-1$
		attribute(xml, "value", attribute.getValue() != null ? attribute.getValue().toString() : null); //$NON-NLS-1$
		xml.append('>');
		for (AttributeOperator operator : attribute.getOperators()) {
			xml.append("<operator"); //$NON-NLS-1$
			attribute(xml, "id", operator.getId()); //$NON-NLS-1$
			xml.append("/>"); //$NON-NLS-1$
		}
		for (Object value : attribute.getPredefinedValues())
			xml.append("<predefined>").append(SelectResultFeedWriter.escape(String.valueOf(value))).append("</predefined>"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append("</attribute>"); //$NON-NLS-1$
	}

	private static IAttribute readAttribute(Element element) {
		if (element == null)
			throw new IllegalArgumentException("Not a query text: an attribute is missing"); //$NON-NLS-1$
		String name = element.getAttribute("name"); //$NON-NLS-1$
		String repositoryUrl = optional(element, "repositoryUrl"); //$NON-NLS-1$
		IAttribute builtIn = AttributeProviderFactory.getInstance().getAttribute(name);
		if (repositoryUrl == null && builtIn != null)
			return builtIn;
		List<AttributeOperator> operators = new ArrayList<AttributeOperator>();
		for (Element operator : children(element, "operator")) { //$NON-NLS-1$
			AttributeOperator known = AttributeOperator.valueOf(operator.getAttribute("id")); //$NON-NLS-1$
			if (known != null)
				operators.add(known);
		}
		List<Object> values = new ArrayList<Object>();
		for (Element value : children(element, "predefined")) //$NON-NLS-1$
			values.add(value.getTextContent());
		String id = optional(element, "id"); //$NON-NLS-1$
		Attribute attribute = new Attribute(id != null ? UUID.valueOf(id) : null, optional(element, "namespace"), name, //$NON-NLS-1$
				optional(element, "value"), IAttribute.AttributeType.valueOf(element.getAttribute("type")), values, operators, //$NON-NLS-1$ //$NON-NLS-2$
				repositoryUrl);
		if (element.hasAttribute("displayName")) //$NON-NLS-1$
			attribute.setDisplayName(element.getAttribute("displayName")); //$NON-NLS-1$
		return attribute;
	}

	private static void writeValue(StringBuilder xml, Object value) {
		if (value instanceof List<?>) {
			xml.append("<list>"); //$NON-NLS-1$
			for (Object item : (List<?>) value)
				xml.append("<item>").append(SelectResultFeedWriter.escape(String.valueOf(item))).append("</item>"); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append("</list>"); //$NON-NLS-1$
		} else if (value instanceof Number) {
			xml.append("<value type=\"number\">").append(((Number) value).doubleValue()).append("</value>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (value != null) {
			xml.append("<value>").append(SelectResultFeedWriter.escape(value.toString())).append("</value>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static Object readValue(Element condition) {
		Element list = child(condition, "list"); //$NON-NLS-1$
		if (list != null) {
			List<String> items = new ArrayList<String>();
			for (Element item : children(list, "item")) //$NON-NLS-1$
				items.add(item.getTextContent());
			return items;
		}
		Element value = child(condition, "value"); //$NON-NLS-1$
		if (value == null)
			return null;
		if ("number".equals(value.getAttribute("type"))) //$NON-NLS-1$ //$NON-NLS-2$
			return Double.valueOf(value.getTextContent().trim());
		return value.getTextContent();
	}

	private static void attribute(StringBuilder xml, String name, String value) {
		if (value != null)
			xml.append(' ').append(name).append("=\"").append(SelectResultFeedWriter.escape(value)).append('"'); //$NON-NLS-1$
	}

	private static String optional(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}
}
