/*
 * Shows the SPARQL text of a Statement in an editable StyledText and runs the edited text through
 * a RunAction. Each activation reloads the text from the statement, and the button gives the
 * editor's query, the typed text, the team repository and the project area to the action before
 * running it.
 */
package com.ibm.team.enterprise.metadata.query.ui.editor;

import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.ui.action.RunAction;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class SourcePage extends TeamFormPage {
	private Statement statement;
	private QueryEditorToolkit toolkit;
	private StyledText text;
    private Button runButton;
	
	
	public SourcePage(QueryEditorToolkit toolkit, Statement statement) {
		super("source", "Source (for development debugging only)"); //$NON-NLS-1$ //$NON-NLS-2$
		this.statement = statement;
		this.toolkit = toolkit;
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();

        Composite body = form.getBody();
        FormLayout layout = new FormLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        body.setLayout(layout);

		// applyTo installs a one-column GridLayout on body in place of the FormLayout just set, so
		// the button sits above the text and the GridData given to the text applies.
		GridLayoutFactory.fillDefaults().applyTo(body);
		
        runButton = toolkit.createButton(body, "Edit and click here to run", SWT.PUSH);
        runButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
				// The editor input carries the query, repository and project area; the cast
				// requires the page to be hosted by an editor opened with a QueryEditorInput.
				QueryEditorInput input = (QueryEditorInput) getEditorInput();

				RunAction runAction = new RunAction();
				
				runAction.setActivePart(getEditor().getSite().getPart());
				
				// Each object reaches the action through its own selectionChanged call, in this
				// order: query, edited text, repository, project area.
				runAction.selectionChanged(new StructuredSelection(input.getMetadataQuery()));
				
				// feed edited text into action for execution
				runAction.selectionChanged(new StructuredSelection(text.getText()));
				
				runAction.selectionChanged(new StructuredSelection(input.getTeamRepository()));
				runAction.selectionChanged(new StructuredSelection(input.getProjectArea()));

				runAction.run();
            }
            
        });
        
		text = new StyledText(body, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(text);
			
        // Set the input of the managed form 
        // The form will iterate over the parts and call setInput() on each
        managedForm.setInput(getEditorInput());
	}
	
	
	@Override
	public void setActive(boolean active) {
		super.setActive(active);

		if (active) {
			// Runs on every activation, so text typed here is replaced by the statement's SPARQL
			// each time the page is shown again.
			text.setText(statement.getSPARQLString());
		}
	}
}
