/*
 * Builds the editor form page that holds a query's scope and conditions sections.
 * createFormContent puts a page book on the form body and fills its single basic page with a scope
 * part above a conditions part. It shows that page and then passes the editor input to the managed
 * form, so the parts added before it receive the input. setActive attaches a help context each
 * time the page becomes active.
 */
package com.ibm.team.enterprise.metadata.query.ui.editor;

import com.ibm.team.enterprise.metadata.query.ui.control.PageBookControl;
import com.ibm.team.enterprise.metadata.query.ui.part.ConditionsPartContainer;
import com.ibm.team.enterprise.metadata.query.ui.part.ScopePartContainer;
import com.ibm.team.enterprise.metadata.query.ui.part.TitlePart;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class QueryConditionsPage extends TeamFormPage {	

	/**
	 * BASIC is the only mode, so the page book always shows that one page.
	 */
	private static enum Pages {BASIC}

	private QueryEditorToolkit toolkit;
	private PageBookControl pageBook;

	public QueryConditionsPage(QueryEditorToolkit toolkit, TitlePart titlePart)	{
		super("com.ibm.team.enterprise.metadata.query.ui.editor.QueryConditionsPage", Messages.QueryConditionsPage_TAB_NAME); //$NON-NLS-1$
		this.toolkit = toolkit;
	}
	
	protected void createFormContent(IManagedForm managedForm) {

		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();

		GridLayout bodyLayout = new GridLayout();
		bodyLayout.marginHeight = 10;
		bodyLayout.marginWidth = 10;
		body.setLayout(bodyLayout);
		
		pageBook = new PageBookControl(body, SWT.NONE);
		toolkit.adapt(pageBook.getPageBook());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pageBook.getPageBook());
		
		// The page must be created before getPage can return a composite to fill.
		pageBook.createPage(Pages.BASIC);
		createBasicModeContent(pageBook.getPage(Pages.BASIC));

		pageBook.showPage(Pages.BASIC);

		// Set after the parts are added in createBasicModeContent, so the managed form hands the
		// input to each part.
		managedForm.setInput(getEditorInput());		
	}

	protected void setInput(IEditorInput input) {
		super.setInput(input);
	}

	private void createBasicModeContent(Composite body) {
		
		GridLayoutFactory.fillDefaults().applyTo(body);

		IManagedForm managedForm = getManagedForm();
		
		ScopePartContainer scopePartContainer = new ScopePartContainer();
		// Each container builds its control under body and is then added to the managed form so it
		// joins the form's lifecycle and input handling.
		Control scopePartControl = TeamFormPartContainer.setup(scopePartContainer, managedForm, body);
		managedForm.addPart(scopePartContainer);
		// The scope part keeps its natural height, while the conditions part below grabs the
		// remaining vertical space.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(scopePartControl);
		
		ConditionsPartContainer conditionsPartContainer = new ConditionsPartContainer();
		Control conditionsPartControl = TeamFormPartContainer.setup(conditionsPartContainer, managedForm, body);
		managedForm.addPart(conditionsPartContainer);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(conditionsPartControl);
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			// The help context is attached on every activation and is skipped when the page is
			// deactivated.
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getManagedForm().getForm(), "com.ibm.team.filesystem.ide.ui.editor_conditions"); //$NON-NLS-1$
		}
	}	
}
