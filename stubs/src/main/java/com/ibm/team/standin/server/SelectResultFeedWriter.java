/*
 * Part of the in-process stand-in of the SCM server (not the real product).
 */
package com.ibm.team.standin.server;

import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import java.util.List;

/** Writes the result feed that SelectResultFeedParser reads. */
public class SelectResultFeedWriter {

	/**
	 * @param rows the rows to send
	 * @param total the number of rows the query matched (at least rows.size())
	 */
	public static String write(List<SelectResult> rows, int total) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<selectResults total=\"") //$NON-NLS-1$
				.append(total).append("\">\n"); //$NON-NLS-1$
		for (SelectResult row : rows) {
			xml.append("  <result>"); //$NON-NLS-1$
			for (Binding binding : row.getBindings()) {
				xml.append("<binding name=\"").append(escape(binding.getName())).append('"'); //$NON-NLS-1$
				if (binding.getValue() == null)
					xml.append(" null=\"true\"/>"); //$NON-NLS-1$
				else
					xml.append('>').append(escape(binding.getValue())).append("</binding>"); //$NON-NLS-1$
			}
			xml.append("</result>\n"); //$NON-NLS-1$
		}
		return xml.append("</selectResults>\n").toString(); //$NON-NLS-1$
	}

	/** XML text or attribute value with the special characters escaped; characters XML forbids are left out. */
	public static String escape(String text) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&')
				result.append("&amp;"); //$NON-NLS-1$
			else if (c == '<')
				result.append("&lt;"); //$NON-NLS-1$
			else if (c == '>')
				result.append("&gt;"); //$NON-NLS-1$
			else if (c == '"')
				result.append("&quot;"); //$NON-NLS-1$
			else if (c == '\t' || c == '\n' || c == '\r')
				result.append("&#").append((int) c).append(';'); //$NON-NLS-1$
			else if (c >= 0x20)
				result.append(c);
		}
		return result.toString();
	}
}
