/*
 * Shows the condition editor for a query inside a page book that has a single page. createContent
 * must run before setInput, because setInput uses the page book. Each QueryEditorInput passed to
 * setInput builds a new TermPart for the statement's root term on that page, disposing the
 * previous one first; any other input type is ignored.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.query.ui.control.PageBookControl;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ConditionsPart extends TeamFormPart {

	public static final String PART_ID = "com.ibm.team.enterprise.metadata.query.ui.part.conditions"; //$NON-NLS-1$
	
	/**
	 * Key for the one page the page book creates and shows.
	 */
	private static enum Pages{
		CONDITIONS
	}
	
	private QueryEditorInput input;
	private TermPart termPart;
	private PageBookControl pageBook;
	
	public void setInput(Object input) {
		// Input of any other type leaves the current content and the stored input unchanged.
		if(input instanceof QueryEditorInput) {
			this.input = (QueryEditorInput)input; 
			createConditionContent(pageBook.getPage(Pages.CONDITIONS));
			pageBook.showPage(Pages.CONDITIONS);
		}
	}
	
	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		
		pageBook = new PageBookControl(parent, SWT.NONE);
		getSite().getToolkit().adapt(pageBook.getPageBook());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pageBook.getPageBook());
		pageBook.createPage(Pages.CONDITIONS);
	}
	
	private void createConditionContent(Composite conditionPage) {
		if(termPart != null) {
			termPart.dispose();
		}
		// The new term part is initialised with this part's site and given the input before it
		// creates its widgets.
		termPart = new TermPart(getRoot());
		termPart.init(getSite());
		termPart.setInput(input);
		termPart.createContent(conditionPage);					
	}
    
    @Override
    public boolean stretchHorizontally() {
        return true;
    }
    
    @Override
    public boolean stretchVertically() {
        return true;
    }

	private Term getRoot() {
		// Needs input to be set; it is only called after setInput has stored a QueryEditorInput.
		return input.getStatement().getTerm();
	}
}
