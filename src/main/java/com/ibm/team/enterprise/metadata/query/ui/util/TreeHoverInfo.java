/*
 * Shows a small tooltip-style window with text attached to the tree item or control under the
 * mouse. The constructor builds a hidden, always-on-top tool shell with one label in the system
 * info colors, and activateHoverInfo wires mouse listeners onto a control to drive it. A hover
 * looks up the item under the pointer, reads its "hoverInfo" string data, resizes the shell to the
 * text and places it near the pointer. A mouse press or leaving the control hides the window. The
 * shell and the remembered hover target are shared by every control activated on the same
 * instance.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class TreeHoverInfo {

    private Shell tipShell;
    private Label tipLabelText;
    /**
     * Reset to null on exit or on empty space, so hovering the same item again after leaving shows
     * the tip again.
     */
    private Widget tipWidget; // widget this tooltip is hovering over
    /**
     * Held in display coordinates, not control coordinates.
     */
    private Point tipPosition; // the position being hovered over

    public TreeHoverInfo(Shell parentShell) {
        // Creates the hover info components.
        Display display = parentShell.getDisplay();
        tipShell = new Shell(parentShell, SWT.ON_TOP | SWT.TOOL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 2;
        gridLayout.marginHeight = 2;
        tipShell.setLayout(gridLayout);
        tipShell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        // The label's background is set as well as the shell's so the whole tip shows one color.
        tipLabelText = new Label(tipShell, SWT.NULL);
        tipLabelText.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        tipLabelText.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        tipLabelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
    }

    public void activateHoverInfo(final Control control) {
        control.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                if (tipShell.isVisible()) {
                    tipShell.setVisible(false);
                }
            }

        });
        control.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseExit(MouseEvent e) {
                if (tipShell.isVisible()) {
                    tipShell.setVisible(false);
                }
                // Without this reset, re-entering the same item would hit the same-widget check
                // below and show nothing.
                tipWidget = null;
            }

            public void mouseHover(MouseEvent event) {
                Point pt = new Point(event.x, event.y);
                Widget widget = event.widget;
                // For a tree, the hover target becomes the item under the pointer, so each row can
                // carry its own text; over empty tree space this is null.
                if (widget instanceof Tree) {
                    Tree w = (Tree)widget;
                    widget = w.getItem(pt);
                }
                if ( widget == null) {
                    tipShell.setVisible(false);
                    tipWidget = null;
                    return;
                }
                // Hovering again over the same target does nothing, so the tip is not packed and
                // moved again while the pointer stays on one item.
                if (widget == tipWidget) {
                    return;
                }
                tipWidget = widget;
                // Text is read from the widget's data under the key "hoverInfo"; items with no
                // such string get no tip.
                String text = (String) widget.getData("hoverInfo");
                if (text != null) {
                    tipPosition = control.toDisplay(pt);
                    tipLabelText.setText(text != null ? text : ""); //$NON-NLS-1$
                    // Packing before placing sizes the shell to the new text, which
                    // setHoverLocation needs for clamping.
                    tipShell.pack();
                    setHoverLocation(tipShell, tipPosition);
                    tipShell.setVisible(true);
                }
            }
        });
    }

    /**
     * Sets the location for a hovering shell.
     * 
     * @param shell
     *            the object that is to hover
     * @param position
     *            the position of a widget to hover over
     */
    private void setHoverLocation(Shell shell, Point position) {
        Rectangle displayBounds = shell.getDisplay().getBounds();
        Rectangle shellBounds = shell.getBounds();
        // Keeps the tip inside the screen: with a display width of 1920, a tip width of 200 and a
        // pointer x of 1800, x becomes min(1800, 1720) = 1720; the outer max stops it going below
        // 0.
        shellBounds.x = Math.max(Math.min(position.x, displayBounds.width - shellBounds.width), 0);
        // The tip sits 16 pixels below the pointer, and is moved up if that would run past the
        // bottom of the display.
        shellBounds.y = Math.max(Math.min(position.y + 16, displayBounds.height - shellBounds.height), 0);
        shell.setBounds(shellBounds);
    }
    
}
