package com.ibm.team.enterprise.metadata.query.ui.editor;

import com.ibm.team.enterprise.metadata.query.ui.part.ColumnsPart;
import com.ibm.team.enterprise.metadata.query.ui.part.QueryEditorParts;
import com.ibm.team.enterprise.metadata.query.ui.part.SortingPart;
import com.ibm.team.enterprise.metadata.query.ui.util.SectionUtils;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPart;
import com.ibm.team.ui.editor.TeamFormSectionPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Result Layout page of the Metadata Query editor.
 * <p>
 * Note that the title image is not set on this page.
 */
public class QueryResultLayoutPage extends TeamFormPage {

    /**
     * Page Id constant
     */
    public static final String PAGE_ID = "com.ibm.team.enterprise.metadata.query.ui.editor.resultLayout"; //$NON-NLS-1$

    /**
     * The Expansion Adapter implementation used for the Sorting (bottom) section part.
     * It adapts the top attachment of this section when it is expanded or collapsed.
     */
    private ExpansionAdapter bottomExpansionListener =
            new ExpansionAdapter() {
                // expansionStateChanging fires before the section changes; getState() is the state
                // it is about to take, so the sibling's attachment is adjusted ahead of the
                // relayout.
                public void expansionStateChanging(ExpansionEvent e) {
                    Section bottomSection = (Section) e.getSource();
                    boolean expanded = e.getState();
                    SectionUtils.adaptTopAttachment(bottomSection, expanded);
                }
            };

    /**
     * The Expansion Adapter implementation used for the Columns (top) section part.
     * It adapts the bottom attachment of this section when it is expanded or collapsed.
     */
    private ExpansionAdapter topExpansionListener =
            new ExpansionAdapter() {
                // Mirrors bottomExpansionListener, but moves this section's bottom edge rather
                // than the sibling's top edge.
                public void expansionStateChanging(ExpansionEvent e) {
                    Section topSection = (Section) e.getSource();
                    boolean expanded = e.getState();
                    SectionUtils.adaptBottomAttachment(topSection, expanded);
                }
            };

    /**
     * Both are assigned in createFormContent. setActive only reads them once refreshPage is set,
     * which is from the second activation on.
     */
    private ColumnsPart columnsPart;
    private SortingPart sortingPart;

    /**
     * Flag set after the first activation of the page; the available columns are
     * only refreshed on later activations.
     */
    private boolean refreshPage = false;

    /**
     * Constructs a new instance of QueryResultLayoutPage. Sets the Id and the title.
     */
    public QueryResultLayoutPage() {
        // PAGE_ID is this page's identifier within the editor, so it must stay unique among the
        // editor's pages.
        super(PAGE_ID, Messages.QueryResultLayoutPage_RESULT_LAYOUT_TAB_NAME);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();

        Composite body = form.getBody();
        FormLayout layout = new FormLayout();
        // The 10-pixel margins sit around both sections; the FormAttachment percentages below are
        // measured inside them.
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        body.setLayout(layout);

        // Create the Columns section part
        columnsPart = (ColumnsPart) QueryEditorParts.getInstance().createPart(QueryEditorParts.COLUMNS);
        // TWISTIE makes the section collapsible and EXPANDED starts it open; both listeners below
        // depend on the section being collapsible.
        TeamFormSectionPart columnsSectionPart =
                new TeamFormSectionPart(managedForm, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED, Messages.QueryResultLayoutPage_COLUMNS_SECTION_NAME,
                        new TeamFormPart[] { columnsPart });

        FormData formData = new FormData();
        formData.top = new FormAttachment(0);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        // The bottom edge is pinned at 50% of the body, so with both sections expanded the columns
        // section gets the upper half.
        formData.bottom = new FormAttachment(50);
        columnsSectionPart.getSection().setLayoutData(formData);

        // Add the Columns section part to the managed form and the page
        addPart(columnsSectionPart);

        // Create the Sorting section part
        sortingPart = (SortingPart) QueryEditorParts.getInstance().createPart(QueryEditorParts.SORTING);
        TeamFormSectionPart sortingSectionPart =
                new TeamFormSectionPart(managedForm, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED, Messages.QueryResultLayoutPage_SORTING_SECTION_NAME,
                        new TeamFormPart[] { sortingPart });

        formData = new FormData();
        // The top edge follows the columns section's bottom edge with a 10-pixel gap. Its bottom
        // is pinned at 100%, so it fills the rest of the body.
        formData.top = new FormAttachment(columnsSectionPart.getSection(), 10, SWT.BOTTOM);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.bottom = new FormAttachment(100);
        sortingSectionPart.getSection().setLayoutData(formData);

        // Add the Sorting section part to the managed form and the page
        addPart(sortingSectionPart);

        // Set the top and bottom sections, so that the layout can be adjusted
        // when one of the sections is expanded/collapsed
        columnsSectionPart.getSection().setData(SectionUtils.BOTTOM_SECTION,
                sortingSectionPart.getSection());
        // The listener looks up the sorting section through the BOTTOM_SECTION data set just
        // above, so the data must be set before any expansion can happen.
        columnsSectionPart.getSection().addExpansionListener(topExpansionListener);
        sortingSectionPart.getSection().setData(SectionUtils.TOP_SECTION,
                columnsSectionPart.getSection());
        // Paired with the TOP_SECTION data, in the same way as the columns section.
        sortingSectionPart.getSection().addExpansionListener(bottomExpansionListener);

        // Set the input of the managed form 
        // The form will iterate over the parts and call setInput() on each
        managedForm.setInput(getEditorInput());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.editor.FormPage#setActive(boolean)
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);

        if (active) {
            /*
             * Don't refresh the available columns the first time the page is activated,
             * but do it every time after that. The flag is set after the first activation.
             */
            if (refreshPage) {
                // The cast requires this page to be hosted in a QueryEditor, otherwise a
                // ClassCastException is thrown. Both parts get the same custom attributes so their
                // column lists stay in step.
                columnsPart.refreshAvailableColumns(((QueryEditor) getEditor()).getCustomAttributes());
                sortingPart.refreshAvailableColumns(((QueryEditor) getEditor()).getCustomAttributes());
            } else {
                // From here on, every activation refreshes both parts.
                refreshPage = true;
            }

            // Set Active help context
            PlatformUI.getWorkbench().getHelpSystem().setHelp(
                    getManagedForm().getForm(), "com.ibm.team.filesystem.ide.ui.editor_resultLayout"); //$NON-NLS-1$
        }
    }

}
