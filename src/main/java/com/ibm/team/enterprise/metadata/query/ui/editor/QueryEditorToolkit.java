/*
 * Form toolkit for the query editor that builds SWT and form widgets styled from its FormColors.
 * The constructor turns off native borders so that paintBordersFor draws flat ones, which
 * createBorder relies on. A ResourceManager is created on first request and disposed with the
 * toolkit. The overridden factories adjust fonts, colors and backgrounds so labels, texts and
 * buttons blend with their parent, and the added factories build custom sections, slush buckets,
 * sashes, groups and hyperlinks.
 */
package com.ibm.team.enterprise.metadata.query.ui.editor;

import com.ibm.team.enterprise.metadata.query.ui.part.CustomSection;
import com.ibm.team.enterprise.metadata.query.ui.part.SlushBucket;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class QueryEditorToolkit extends FormToolkit {

    private ResourceManager resourceManager;
	
	public QueryEditorToolkit(FormColors colors) {
		super(colors);
		// SWT.NULL is zero, so created controls get no SWT.BORDER style, and FormToolkit paints
		// flat borders for children of composites passed to paintBordersFor.
		setBorderStyle(SWT.NULL);
	}
	
	public ResourceManager getResourceManager() {
	    // Built on first use over the shared JFace resource registry, so the resources it
	    // allocates can be released as a group in dispose.
	    if (resourceManager == null) {
	        resourceManager = new LocalResourceManager(JFaceResources.getResources());
	    }
	    return resourceManager;
	}
	
    @Override
    public void dispose() {
        super.dispose();
        // A manager exists to dispose only if getResourceManager was called.
        if (resourceManager != null) {
            resourceManager.dispose();
        }
    }
	
    public Composite createBorder(Composite parent) {
        final Composite border = createComposite(parent, SWT.NULL);
        // FALSE keeps the border composite itself from being outlined, while paintBordersFor draws
        // borders around its child. The FillLayout margins leave room for that line, one pixel
        // wide on the sides.
        border.setData(KEY_DRAW_BORDER, Boolean.FALSE);
        border.setBackground(null);
        paintBordersFor(border);
        final FillLayout layout = new FillLayout();
        layout.marginHeight = getBorderMargin();
        layout.marginWidth = 1;
        border.setLayout(layout);
        return border;
    }

    public CustomSection createCustomSection(Composite parent, int style) {
        final FormColors colors = getColors();
        final CustomSection customSection = new CustomSection(parent, style);
        Color toggleColor = colors.getColor(IFormColors.TB_TOGGLE);
        customSection.setTitleForegroundColor(toggleColor);
        Color titleBackgroundColor = colors.getColor(IFormColors.H_GRADIENT_START);
        customSection.setTitleBackgroundColor(titleBackgroundColor);
        Color borderColor = colors.getColor(IFormColors.TB_BORDER);
        customSection.setBorderColor(borderColor);
        Color background = colors.getBackground();
        customSection.setBackground(background);
        Color menuHoverColor = colors.getColor(IFormColors.H_HOVER_FULL);
        customSection.setMenuHoverBackgroundColor(menuHoverColor);
        return customSection;
    }

	public ImageHyperlink createCustomImageHyperlink(Composite parent, int style) {
		// The toolkit's orientation bits are OR-ed into the caller's style; adapt with true, true
		// tracks focus and hooks keyboard handling for the link.
		final ImageHyperlink h = new ImageHyperlink(parent, style | getOrientation());
		adapt(h, true, true);
		return h;
	}

	@Override
    public Text createText(Composite parent, String value, int style) {
        final Text text = super.createText(parent, value, style);
        // Uses the parent's font rather than the toolkit default, so the text matches the
        // surrounding widgets.
        text.setFont(parent.getFont());
        return text;
    }

    @Override
    public Label createLabel(Composite parent, String text, int style) {
        final Label label = super.createLabel(parent, text, style);
        // A null background lets the label show its parent's background; the foreground is the
        // form title color.
        label.setBackground(null);
        final Color labelForeground = getColors().getColor(IFormColors.TITLE);
        label.setForeground(labelForeground);
        return label;
    }

    @Override
    public Button createButton(Composite parent, String text, int style) {
        final Button button = super.createButton(parent, text, style);
        button.setBackground(parent.getBackground());
        return button;
    }
    
	public SashForm createSashForm(Composite parent, int style) {
		// Returned without adapt, so it keeps SWT's default colors rather than the form's.
		return new SashForm(parent, style);
	}

	public Group createGroup(Composite parent, String text, int style){
		Group g = new Group(parent, style);
		g.setText(text);
		g.setBackground(parent.getBackground());
		return g;
	}
	
    public SlushBucket createSlushBucket(Composite parent, String availableText, String selectedText) {
        // The slush bucket receives this toolkit so its own controls get the same styling.
        return new SlushBucket(parent, this, availableText, selectedText);
    }
}
