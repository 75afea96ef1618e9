package com.ibm.team.enterprise.metadata.query.ui.part;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.query.ui.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.query.ui.event.WorkingCopyChangeEvent;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * This form part shows query source representation from a Statement object.
 */
public class SourcePart extends QueryEditorFormPart {
    
    /**
     * Part identifier.
     */
    public static final String PART_ID = "com.ibm.team.enterprise.metadata.query.ui.part.source"; //$NON-NLS-1$
    
    /**
     * The text source control.
     */
    private FormText sourceText;

    @Override
    protected void update(WorkingCopyChangeEvent event) {
        // Expression events take precedence. A stream scope change updates the text only when the
        // event carries a statement.
        if (event.isExpressionChangeEventType()) {
            updateContent(event.getExpression());
        } else if (event.getMetadataQueryChangeEventType() == MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED) {
            if (event.getStatement() != null) {
                updateContent(event.getStatement());
            }
        }
    }

    @Override
    public void createContent(Composite parent) {
        QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();
        
        GridLayoutFactory.fillDefaults().applyTo(parent);
        sourceText = toolkit.createFormText(parent, true);
        // Whitespace is kept so the query's line breaks and indentation show as generated.
        sourceText.setWhitespaceNormalized(false);
        // A null background lets the text inherit the parent's background.
        sourceText.setBackground(null);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(sourceText);
    }

    /**
     * Parts shown in the editor should favor using up available
     * space.
     * 
     * @return true 
     */
    @Override
    public boolean stretchHorizontally() {
        return true;
    }

    /**
     * Parts shown in the editor should favor using up available
     * space.
     * @return true 
     */
    @Override
    public boolean stretchVertically() {
        return true;
    }
    
    /**
     * @param text new text
     */
    private void updateText(String text) {
        // Tags are not parsed, so the query text appears literally; URLs are turned into links.
        sourceText.setText(text, false, true);
    }
    
    /**
     * Refresh the text representation of the query.
     */
    private void updateContent(Expression expression) {
        if (expression != null) {
            // The expression must have a parent and a grandparent; the grandparent supplies the
            // SPARQL string for the whole query.
            updateText(expression.getParent().getParent().getSPARQLString());
        }
    }
    
    /**
     * Refresh the text representation of the query.
     */
    private void updateContent(Statement statement) {
        if (statement != null) {
            updateText(statement.getSPARQLString());
        }
    }

    @Override
    public void setInput(Object input) {
        super.setInput(input);
        // Input of any other type leaves the current text unchanged.
        if (input instanceof QueryEditorInput) {
            if (((QueryEditorInput) input).isNew()) {
                // A new query has nothing to show yet. The text stays empty until a change event
                // arrives.
                return;
            }
            IMetadataQuery query = ((QueryEditorInput) input).getMetadataQuery();
            updateText(query.getStatement().getSPARQLString());
        }
    }
}
