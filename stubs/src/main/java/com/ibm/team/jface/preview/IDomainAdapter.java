/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.jface.preview;

import java.util.HashMap;

/**
 * Describes objects of one domain as HTML for tool tips.
 */
public interface IDomainAdapter {

	/**
	 * How the description is going to be shown.
	 */
	public static class Info {
		public boolean isHoverTooltip;
		public boolean isFocusTooltip;
	}

	/**
	 * Appends the HTML description of input to body; head takes any header entries.
	 */
	@SuppressWarnings("rawtypes")
	void generateContentAsHTML(HashMap head, StringBuffer body, Object input, Info info);
}
