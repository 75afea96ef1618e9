/*
 * A hyperlink-style section title that draws a bold title followed by a smaller menu text in a box
 * with a small triangle, and opens the control's menu when that box is activated. computeTextSize
 * sizes the control for the bold title plus the widest of the menu text and the menu item labels.
 * paintText draws both parts and records menuTextBox, which isOverMenu reads to tell title clicks
 * from menu clicks. The mouse enter, move and exit handlers keep the hovering and menuMode flags
 * current, and these flags drive the title color, the href reported and the highlighted box.
 * menuTextBox stays null until the first paint, so before then every position counts as the title.
 */
package com.ibm.team.enterprise.metadata.query.ui.part;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class CustomSectionTitle extends Hyperlink {
	/**
	 * Caches a bold variant of one base font and rebuilds it only when the base font changes; all
	 * fonts come from a local resource manager, so releasing the manager frees them.
	 */
	private static class BoldFontHolder {
		private Font normalFont;
		private Font boldFont;
		private ResourceManager resourceManager= new LocalResourceManager(JFaceResources.getResources());
	
		public BoldFontHolder() {
		}
		
		public Font getBoldFont(Font font) {
			initBoldFont(font);
			return boldFont;
		}
		
		public Font getBoldFont(Control control) {
			return getBoldFont(control.getFont());
		}
		
		
		/**
		 * A font unequal to the cached one releases the old resources and clears boldFont so it is
		 * rebuilt below; an equal font reuses the cached bold font.
		 */
		private void initBoldFont(Font font) {
			if (normalFont==null || !normalFont.equals(font)) {
				normalFont= font;
				dispose();
				boldFont= null;
			}
			if (boldFont==null) {
				boldFont= createBoldFont(normalFont);
			}	
		}
		
		/**
		 * ORs SWT.BOLD into the style of every FontData entry and keeps name and height, so an
		 * italic 9pt font becomes bold italic 9pt.
		 */
		private Font createBoldFont(Font regularFont) {
			FontData[] fontDatas= regularFont.getFontData();
			for (int i= 0; i < fontDatas.length; i++) {
				fontDatas[i].setStyle(fontDatas[i].getStyle() | SWT.BOLD);
			}
			return resourceManager.createFont(FontDescriptor.createFrom(fontDatas));
		}
		
		public void dispose() {
			resourceManager.dispose();
		}
		
	}
	
	/**
	 * Frees the cached bold font when the widget is disposed.
	 */
	private DisposeListener fDisposeListener= new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			onDispose(e);
		}
	};
	
	/**
	 * TITLE_HREF and MENU_HREF are the two values getHref returns, so link listeners can tell a
	 * title click from a menu-text click.
	 */
	public static final String TITLE_HREF = "title_href"; //$NON-NLS-1$
	public static final String MENU_HREF = "menu_href";	//$NON-NLS-1$
	
	/**
	 * Pixel width kept for the triangle that drawMenuHandle draws, whose widest row spans x to
	 * x+4.
	 */
	private static final int MENU_HANDLE_WIDTH = 5;
	
	private String menuText= "";
	private Rectangle menuTextBox;
	
	/**
	 * True between a MouseEnter and the matching MouseExit.
	 */
	private boolean hovering= false;
	/**
	 * True while the pointer is horizontally inside menuTextBox; it selects the href, disables
	 * title hover coloring and fills the menu box.
	 */
	private boolean menuMode= false;
	private boolean hoverHighlighting= false;
	private BoldFontHolder boldFontHolder= new BoldFontHolder();
	private Color textHoverColor; 
	private Color menuTextHoverBackground;
	private int menuBoxVMargin= 1;
	private int menuBoxHMargin= 2;
	private int menuTextSpacing= 5;


	
	public CustomSectionTitle(Composite parent, int style) {
		super(parent, style);
		
		// The hover colors default to the current colors, so hovering changes nothing visible
		// until the setters are called.
		textHoverColor= getForeground();
		menuTextHoverBackground= getBackground();
		
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				handleMouseMove(e);
			}
		});
		addDisposeListener(fDisposeListener);
	}
	
	
	public void setHoverHighlighting(boolean on){
		hoverHighlighting= on;
	}
	
	public void setMenuText(String text) {
		// Null is stored as an empty string so measuring and drawing never get null; the parent is
		// laid out again because the preferred width depends on this text.
		menuText= (text != null) ? text : ""; //$NON-NLS-1$
		getParent().layout();
		redraw();
	}

	public void setTextHoverColor(Color color) {
		textHoverColor= color;
	}
	
	public void setMenuTextHoverBackground(Color color) {
		menuTextHoverBackground= color;
	}
	
	
	public Color getTextFGColor(){
		// The hover color applies only when highlighting is on and the pointer is over the title
		// part rather than the menu part.
		return (hoverHighlighting && hovering && !menuMode) ? textHoverColor : getForeground();
	}
	
	public Object getHref() {
		return menuMode ? MENU_HREF : TITLE_HREF;
	}	
	
	protected Point computeTextSize(int wHint, int hHint) {
		Point ext1;
		Point ext2;
		
		GC gc= new GC(this);
		String text= getText();
		gc.setFont(boldFontHolder.getBoldFont(this));
		ext1= gc.textExtent(text != null ? text : ""); //$NON-NLS-1$
		gc.setFont(getFont());
		ext2= getMaxMenuExtent(gc);
		
		// Example: a title 80 wide and a widest menu string 40 wide give 80 + 40 + 5 + 2*2 + 5 =
		// 134; the height is the taller of the two, and the hints can only enlarge the result.
		int x= ext1.x + ext2.x + menuTextSpacing + 2 * menuBoxHMargin + MENU_HANDLE_WIDTH;
		int y= Math.max(ext1.y, ext2.y);
		Point extent= new Point(x, y);
		if (extent.x < wHint)
			extent.x= wHint;
		if (extent.y < hHint)
			extent.y= hHint;
		gc.dispose();
		return extent;
	}


	/**
	 * Geometry.max takes the larger x and the larger y separately, so the result can pair the
	 * width of one string with the height of another.
	 */
	private Point getMaxMenuExtent(GC gc) {
		Point ext= gc.textExtent(getMenuText());
		Menu menu= getMenu();
		if (menu == null || menu.getItemCount() == 0)
			return ext;
		MenuItem[] items= menu.getItems();
		for (MenuItem item : items) {
			Point cur= gc.textExtent(item.getText());
			ext= Geometry.max(ext, cur);
		}
		return ext;
	}
	
	protected void paintText(GC gc, Rectangle bounds) {
		// paint the title
		gc.setFont(boldFontHolder.getBoldFont(this));
		// The title is drawn in bold at the bounds origin; the menu text follows in the base font
		// after the title width plus menuTextSpacing.
		gc.setForeground(getTextFGColor());
		String textToDraw= getText() != null ? getText() : ""; //$NON-NLS-1$
		Point textExtent= gc.textExtent(textToDraw);
		gc.drawText(textToDraw, bounds.x, bounds.y, true);

		// paint the menu text
		gc.setFont(getFont());
		gc.setForeground(getForeground());
		// Draw the drop down box
		String menuTextToDraw= getMenuText();
		Point menuTextExtent= gc.textExtent(menuTextToDraw);
		int menuTextStart= bounds.x + textExtent.x + menuTextSpacing;
		
		// The box begins menuBoxHMargin left of the menu text and reaches one margin above and
		// below the bounds. With bounds.x 0 and a title 80 wide, the menu text starts at 85 and
		// the box at 83. The box is recomputed on every paint and is what isOverMenu and
		// handleActivate use.
		menuTextBox= new Rectangle(menuTextStart - menuBoxHMargin, bounds.y - menuBoxVMargin, menuTextExtent.x + 5 * menuBoxHMargin + MENU_HANDLE_WIDTH, bounds.height + 2 * menuBoxVMargin);
        if (menuMode) {
    		gc.setBackground(menuTextHoverBackground);
    		gc.fillRoundRectangle(menuTextBox.x, menuTextBox.y, menuTextBox.width, menuTextBox.height, 2, 2);
        }
				
		// The handle sits near the box's right edge and is vertically centred in it.
		drawMenuHandle(gc, menuTextBox.x + menuTextBox.width - 2 * menuBoxHMargin - MENU_HANDLE_WIDTH, menuTextBox.y + menuTextBox.height / 2);
		gc.drawText(menuTextToDraw, menuTextStart, bounds.y, true);
	}
	
	/**
	 * Draws a downward triangle in three rows of 5, 3 and 1 pixels.
	 */
	private void drawMenuHandle(GC gc, int x, int y) {
		gc.drawLine(x, y - 1, x + 4, y - 1);
		gc.drawLine(x + 1, y, x + 3, y);
		gc.drawLine(x + 2, y + 1, x + 2, y + 1);
	}
	
	private String getMenuText() {
		return menuText;
	}
	
	@Override
	protected void handleActivate(Event e) {
		super.handleActivate(e);
		// A key press has no pointer position, so it always opens the menu, while a mouse
		// activation opens it only inside the box; the menu appears just below the box in display
		// coordinates.
		if (isOverMenu(e.x) || e.type == SWT.KeyDown) {
			Menu menu= getMenu();
			if (menu != null) {
				Point location= toDisplay(menuTextBox.x, menuTextBox.y + menuTextBox.height);
				menu.setLocation(location);
				menu.setVisible(true);
			}
		}
	}
	
	@Override
	protected void handleEnter(Event e) {
		// Only real mouse events change the hover flags; other event types pass to the superclass
		// and leave them as they are.
		if (e.type == SWT.MouseEnter) {
			hovering= true;
			menuMode= isOverMenu(e.x);
		}

		super.handleEnter(e);
	}
	
	@Override
	protected void handleExit(Event e) {
		if (e.type == SWT.MouseExit) {
			hovering= false;
			menuMode= false;
		}
		super.handleExit(e);
	}

	private void handleMouseMove(MouseEvent e) {
		boolean overMenu= isOverMenu(e.x);
		// A repaint happens only when the pointer crosses between title and menu, not on every
		// move.
		if (overMenu != menuMode) {
			menuMode= overMenu;
			redraw();
		}
	}

	private boolean isOverMenu(int x) {
		if (menuTextBox == null)
			return false;
		// Only the x position is tested, with strict bounds, so the box's edge pixels count as the
		// title.
		return x > menuTextBox.x && x < menuTextBox.x + menuTextBox.width;
	}	
	
	private void onDispose(DisposeEvent e) {
		boldFontHolder.dispose();
	}

}
