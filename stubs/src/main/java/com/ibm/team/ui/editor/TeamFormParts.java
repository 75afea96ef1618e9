/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.ui.editor;

import org.eclipse.ui.forms.IManagedForm;

/**
 * Passes the form part calls of a container or section on to the team form parts it holds.
 */
class TeamFormParts {

	static void initialize(TeamFormPart[] parts, IManagedForm form) {
		for (TeamFormPart part : parts) {
			part.initialize(form);
		}
	}

	static void setFormInput(TeamFormPart[] parts, Object input) {
		for (TeamFormPart part : parts) {
			part.setFormInput(input);
		}
	}

	static void commit(TeamFormPart[] parts, boolean onSave) {
		for (TeamFormPart part : parts) {
			if (part.isDirty()) {
				part.commit(onSave);
			}
		}
	}

	static boolean isDirty(TeamFormPart[] parts) {
		for (TeamFormPart part : parts) {
			if (part.isDirty()) {
				return true;
			}
		}
		return false;
	}

	static boolean isStale(TeamFormPart[] parts) {
		for (TeamFormPart part : parts) {
			if (part.isStale()) {
				return true;
			}
		}
		return false;
	}

	static void refresh(TeamFormPart[] parts) {
		for (TeamFormPart part : parts) {
			part.refresh();
		}
	}

	static void setFocus(TeamFormPart[] parts) {
		if (parts.length > 0) {
			parts[0].setFocus();
		}
	}

	static void dispose(TeamFormPart[] parts) {
		for (TeamFormPart part : parts) {
			part.dispose();
		}
	}
}
