/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.metadata.collection.common.transport;

import com.ibm.team.standin.server.SelectResultFeedWriter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes transport files as XML:
 * {@code <files><file fileItemId=".." componentId=".." name=".." path=".." logicalName=".." fileType=".."
 * languageDefinition=".."><dependency logicalName=".." fileType=".." referenceType=".."/></file></files>}.
 */
public class TransportUtil {
	public static List<TransportFile> fromXML(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getDocumentElement();
		List<TransportFile> result = new ArrayList<TransportFile>();
		NodeList files = root.getElementsByTagName("file"); //$NON-NLS-1$
		for (int i = 0; i < files.getLength(); i++) {
			Element f = (Element) files.item(i);
			TransportFile file = new TransportFile(attribute(f, "fileItemId"), attribute(f, "componentId"), attribute(f, "name"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					attribute(f, "path"), attribute(f, "logicalName"), attribute(f, "fileType"), attribute(f, "languageDefinition")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			NodeList dependencies = f.getElementsByTagName("dependency"); //$NON-NLS-1$
			for (int j = 0; j < dependencies.getLength(); j++) {
				Element d = (Element) dependencies.item(j);
				file.getDependencies().add(new TransportFile.Dependency(attribute(d, "logicalName"), attribute(d, "fileType"), //$NON-NLS-1$ //$NON-NLS-2$
						attribute(d, "referenceType"))); //$NON-NLS-1$
			}
			result.add(file);
		}
		return result;
	}

	public static String toXML(List<TransportFile> files) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<files>\n"); //$NON-NLS-1$
		for (TransportFile file : files) {
			xml.append("  <file"); //$NON-NLS-1$
			append(xml, "fileItemId", file.getFileItemId()); //$NON-NLS-1$
			append(xml, "componentId", file.getComponentId()); //$NON-NLS-1$
			append(xml, "name", file.getName()); //$NON-NLS-1$
			append(xml, "path", file.getPath()); //$NON-NLS-1$
			append(xml, "logicalName", file.getLogicalName()); //$NON-NLS-1$
			append(xml, "fileType", file.getFileType()); //$NON-NLS-1$
			append(xml, "languageDefinition", file.getLanguageDefinition()); //$NON-NLS-1$
			xml.append(">\n"); //$NON-NLS-1$
			for (TransportFile.Dependency dependency : file.getDependencies()) {
				xml.append("    <dependency"); //$NON-NLS-1$
				append(xml, "logicalName", dependency.getLogicalName()); //$NON-NLS-1$
				append(xml, "fileType", dependency.getFileType()); //$NON-NLS-1$
				append(xml, "referenceType", dependency.getReferenceType()); //$NON-NLS-1$
				xml.append("/>\n"); //$NON-NLS-1$
			}
			xml.append("  </file>\n"); //$NON-NLS-1$
		}
		return xml.append("</files>\n").toString(); //$NON-NLS-1$
	}

	/** An absent attribute reads as null. */
	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static void append(StringBuilder xml, String name, String value) {
		if (value != null)
			xml.append(' ').append(name).append("=\"").append(SelectResultFeedWriter.escape(value)).append('"'); //$NON-NLS-1$
	}
}
