/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

import org.eclipse.ui.IWorkbenchPart;

/** The root of one domain's subtree under a project or team area in the Team Artifacts view. */
public class DomainSubtreeRoot {
	/** The domain the subtree belongs to, and the view that shows it. */
	public static class Domain {
		private final IWorkbenchPart part;

		public Domain(IWorkbenchPart part) {
			this.part = part;
		}

		public IWorkbenchPart getWorkbenchPart() {
			return part;
		}
	}

	private final Domain domain;
	private final Object categoryElement;

	public DomainSubtreeRoot(Domain domain, Object categoryElement) {
		this.domain = domain;
		this.categoryElement = categoryElement;
	}

	public Domain getDomain() {
		return domain;
	}

	/** The project area or team area the subtree hangs under. */
	public Object getCategoryElement() {
		return categoryElement;
	}
}
