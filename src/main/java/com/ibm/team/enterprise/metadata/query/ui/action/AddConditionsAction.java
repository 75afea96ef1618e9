/*
 * A menu action that lets the user pick attributes from a dialog and adds one attribute condition
 * per pick to a term. The dialog's content provider is tied to the active query editor, or to null
 * when none is active. Each chosen attribute is wrapped in an AttributeExpression and added
 * through AddConditionAction.
 */
package com.ibm.team.enterprise.metadata.query.ui.action;

import com.ibm.icu.text.Collator;
import com.ibm.team.enterprise.internal.metadata.query.common.AttributeProviderFactory;
import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.query.ui.ImagePool;
import com.ibm.team.enterprise.metadata.query.ui.dialog.AttributeContentProvider;
import com.ibm.team.enterprise.metadata.query.ui.dialog.AttributeLabelProvider;
import com.ibm.team.enterprise.metadata.query.ui.dialog.SelectAttributeDialog;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditor;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class AddConditionsAction extends Action {

	private Term term;
	private Shell shell;

	public AddConditionsAction(Shell shell, Term term) {
		this.term = term;
		this.shell = shell;
		setImageDescriptor(ImagePool.ADD_CONDITION_ICON);
		setText(Messages.AddConditionsAction_LABEL);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		SelectAttributeDialog dialog = new SelectAttributeDialog(new AttributeLabelProvider(), new AttributeContentProvider(getCurrentEditor()), shell);
		List<IAttribute> attrs = AttributeProviderFactory.getInstance().getDefaultAttributes();
		
		// Sorts the dialog entries with the ICU Collator, so the order follows the locale's rules
		// rather than raw character codes.
		dialog.setComparator(new ViewerComparator() {
		
		    @Override
		    protected Comparator<Object> getComparator() {
		        return Collator.getInstance();
		    }
		   
		});
				
		// The input is the factory's default attribute list, so the dialog offers the same
		// attributes whatever the term already holds.
		dialog.setInput(attrs);
		
		// Cancelling or closing the dialog adds nothing.
		if (dialog.open() == Window.OK) {
			List<IAttribute> selectedAttrs = dialog.getSelectedAttributes();
			for (IAttribute selectedAttr : selectedAttrs) {
				// The third argument is null, so each new condition starts without a value.
				// Conditions are added in the order the dialog returns them.
				AddConditionAction addAction = new AddConditionAction(term, new AttributeExpression(term, selectedAttr, null));
				addAction.run();
			}
		}
	}

	/**
	 * Returns null when the active editor is not a QueryEditor. It also returns null when the
	 * lookup throws, for example when no workbench window or page is active.
	 */
	private static QueryEditor getCurrentEditor() {
		try {
			IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if (!(part instanceof QueryEditor)) {
				return null;
			}
			return (QueryEditor) part;
		}
		catch (Exception e) {
			return null;
		}
	}

}
