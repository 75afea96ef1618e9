package com.ibm.team.enterprise.metadata.query.ui.util;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Keeps two stacked sections in a FormLayout so that collapsing one lets the other take its space.
 * The pairing and the saved attachments live in each section's widget data under the keys below.
 */
public class SectionUtils {

    /**
     * Key on a bottom section's data that holds the section above it. adaptTopAttachment reads it.
     */
    public static final String TOP_SECTION = SectionUtils.class.getName() + ".topSection"; //$NON-NLS-1$
    /**
     * Key on a top section's data that holds the section below it. adaptBottomAttachment reads it.
     */
    public static final String BOTTOM_SECTION = SectionUtils.class.getName() + ".bottomSection"; //$NON-NLS-1$
    
    /**
     * Keys for the first non-null attachment seen on each side, so the layout can be put back when
     * both sections are expanded again.
     */
    private static final String TOP_FORM_ATTACHMENT = SectionUtils.class.getName() + ".topFormAttachment"; //$NON-NLS-1$
    private static final String BOTTOM_FORM_ATTACHMENT = SectionUtils.class.getName() + ".bottomFormAttachment"; //$NON-NLS-1$

    /**
     * Changes the top form attachment of the provided bottom section to account
     * for being expanded or collapsed.
     * 
     * @param bottomSection
     *            The bottom section
     * @param isExpanded
     *            Indicates whether the bottom section is being expanded or
     *            collapsed
     */
    public static void adaptTopAttachment(Section bottomSection, boolean isExpanded) {
        // Without a linked top section there is nothing to adjust.
        Section topSection = (Section) bottomSection.getData(TOP_SECTION);
        if (topSection == null) {
            return;
        }

        internalAdaptTopAttachment(bottomSection, isExpanded, topSection, topSection.isExpanded());
    }

    private static void internalAdaptTopAttachment(/* expanding or collapsing */Section bottomSection, boolean isExpanded, Section topSection, boolean isTopExpanded) {
        FormData data = (FormData) bottomSection.getLayoutData();
        FormAttachment topFormAttachment = (FormAttachment) bottomSection.getData(TOP_FORM_ATTACHMENT);
        // Only the first non-null top attachment is saved and it is never overwritten, so a
        // restore always returns to that layout.
        if (topFormAttachment == null && data.top != null) {
            topFormAttachment = data.top; // save for restoring
            bottomSection.setData(TOP_FORM_ATTACHMENT, topFormAttachment);
        }
        // Both sections expanded: each gets its saved attachments back.
        if (isExpanded && isTopExpanded) {
            // restore positions
            restoreAttachment(bottomSection);
            restoreAttachment(topSection);
        } else if (isExpanded) {
            // attach top to other section
            data.top = new FormAttachment(topSection);
        } else { // is collapsing
            // detach top from other section
            if (!isTopExpanded) {
                // bring the top section back, as it is also collapsed
                topSection.setExpanded(true);
            }
            // Dropping the top attachment lets this section move up. The top section is expanded
            // just above if needed, so the call below takes its expanding branch and does not call
            // back here.
            data.top = null;
            internalAdaptBottomAttachment(topSection, topSection.isExpanded(), bottomSection, isExpanded); // top section is expanded
        }
    }

    /**
     * Changes the bottom form attachment of the provided top section to account
     * for being expanded or collapsed.
     * 
     * @param topSection
     *            The top section
     * @param isExpanded
     *            Indicates whether the top section is being expanded or
     *            collapsed
     */
    public static void adaptBottomAttachment(Section topSection, boolean isExpanded) {
        Section otherSection = (Section) topSection.getData(BOTTOM_SECTION);
        if (otherSection == null) {
            return;
        }
        
        internalAdaptBottomAttachment(topSection, isExpanded, otherSection, otherSection.isExpanded());
    }

    private static void internalAdaptBottomAttachment(/* expanding or collapsing */Section topSection, boolean isExpanded, Section bottomSection, boolean isBottomExpanded) {
        FormData data = (FormData) topSection.getLayoutData();
        FormAttachment bottomFormAttachment = (FormAttachment) topSection.getData(BOTTOM_FORM_ATTACHMENT);
        if (bottomFormAttachment == null && data.bottom != null) {
            bottomFormAttachment = data.bottom; // save for restoring
            topSection.setData(BOTTOM_FORM_ATTACHMENT, bottomFormAttachment);
        }
        // Both sections expanded: each gets its saved attachments back.
        if (isExpanded && isBottomExpanded) { // both expanded - restore attachments
            restoreAttachment(bottomSection);
            restoreAttachment(topSection);
        }
        if (isExpanded) {
            if (isBottomExpanded) {
                data.bottom = bottomFormAttachment;
            } else {
                // if other section is collapsed, just attach to its top
                data.bottom = new FormAttachment(bottomSection);
            }
        } else { // is collapsing
            // detach bottom from other section
            if (!isBottomExpanded) {
                // bring/keep the other section back
                bottomSection.setExpanded(true);
            }
            // Dropping the bottom attachment lets this section grow down. The other section is
            // expanded just above if needed, so the call below takes its expanding branch and does
            // not call back here.
            data.bottom = null;
            internalAdaptTopAttachment(bottomSection, bottomSection.isExpanded(), topSection, isExpanded); // other section should be expanded
        }
    }

    /**
     * Used for either section. It puts back only the sides that were saved, and a side that was
     * never saved keeps its current attachment.
     */
    private static void restoreAttachment(Section section) {
        FormData data = (FormData) section.getLayoutData();
        if (section.getData(BOTTOM_FORM_ATTACHMENT) != null) {
            data.bottom = (FormAttachment) section.getData(BOTTOM_FORM_ATTACHMENT);
        }
        if (section.getData(TOP_FORM_ATTACHMENT) != null) {
            data.top = (FormAttachment) section.getData(TOP_FORM_ATTACHMENT);
        }
    }
    
    /**
     * Starts at the given composite itself and walks up the parents. It returns null when no
     * Section is found or when composite is null.
     */
    public static Section getSection(Composite composite) {
        Composite target = composite;
        while (target != null && !(target instanceof Section)) {
            target = target.getParent();
        }
        return (Section) target;
    }
}
