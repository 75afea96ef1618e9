/*
 * Stand-in for the SCM client or its server (not the real product): only the members
 * that the Source Code Data query plug-in calls.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/** Lists the language definitions of an item type that pass the filter, to choose one. */
public class LanguageDefinitionSelectionDialog extends ElementListSelectionDialog {
	public LanguageDefinitionSelectionDialog(Shell shell, ITeamRepository repository, IProjectAreaHandle projectArea, ViewerFilter filter,
			IItemType itemType) {
		super(shell, new LabelProvider() {
			public String getText(Object element) {
				return ((ISystemDefinition) element).getName();
			}
		});
		setTitle("Select Language Definition"); //$NON-NLS-1$
		setMessage("Select a language definition (? = any character, * = any string):"); //$NON-NLS-1$
		setMultipleSelection(false);
		List<ISystemDefinition> definitions = new ArrayList<ISystemDefinition>();
		try {
			for (ISystemDefinition definition : ClientFactory.getSystemDefinitionModelClient(repository).getSystemDefinitions(itemType, projectArea, null))
				if (filter == null || filter.select(null, null, definition))
					definitions.add(definition);
		} catch (TeamRepositoryException e) {
			setMessage(e.getLocalizedMessage());
		}
		setElements(definitions.toArray());
	}

	public ISystemDefinition getSelectedSystemDefinition() {
		return (ISystemDefinition) getFirstResult();
	}
}
