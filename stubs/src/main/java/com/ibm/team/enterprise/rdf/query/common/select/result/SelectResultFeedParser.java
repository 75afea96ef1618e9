/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.rdf.query.common.select.result;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the result feed the server returns for a query:
 * <pre>
 * &lt;selectResults total="42"&gt;
 *   &lt;result&gt;&lt;binding name="logicalName"&gt;ACCTMAIN&lt;/binding&gt;&lt;binding name="x" null="true"/&gt;&lt;/result&gt;
 * &lt;/selectResults&gt;
 * </pre>
 * total is the number of rows the query matched, which may exceed the rows sent.
 */
public class SelectResultFeedParser {
	private int totalResults;

	/** The rows of the feed, in order. */
	public List<SelectResult> parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("The result feed cannot be read: " + e.getMessage(), e); //$NON-NLS-1$
		}
		if (!"selectResults".equals(root.getTagName())) //$NON-NLS-1$
			throw new IOException("The result feed cannot be read: the root element is " + root.getTagName()); //$NON-NLS-1$
		List<SelectResult> results = new ArrayList<SelectResult>();
		for (Element row : children(root, "result")) { //$NON-NLS-1$
			SelectResult result = new SelectResult();
			for (Element binding : children(row, "binding")) //$NON-NLS-1$
				result.add(new Binding(binding.getAttribute("name"), //$NON-NLS-1$
						"true".equals(binding.getAttribute("null")) ? null : binding.getTextContent())); //$NON-NLS-1$ //$NON-NLS-2$
			results.add(result);
		}
		try {
			totalResults = root.hasAttribute("total") ? Integer.parseInt(root.getAttribute("total")) : results.size(); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NumberFormatException e) {
			totalResults = results.size();
		}
		return results;
	}

	/** The number of rows the query matched, as the last parsed feed says. */
	public int getTotalResults() {
		return totalResults;
	}

	/** The child elements of the element with the tag name, in document order. */
	public static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && ((Element) node).getTagName().equals(name))
				result.add((Element) node);
		return result;
	}
}
