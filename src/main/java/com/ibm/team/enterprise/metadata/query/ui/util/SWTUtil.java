/*
 * Groups small SWT and JFace helpers used by the query UI. Runnables are routed to one WorkQueue
 * per data-binding Realm, kept in a shared map and created on first use. The Display overloads
 * look up the display's realm and silently drop the request if the display is already disposed.
 * Runnables tied to a control are wrapped so they are skipped once that control is disposed, and
 * two wrappers built from the same control and runnable compare equal. The class also has colour
 * helpers, table column hit-testing and a text width estimate.
 */
package com.ibm.team.enterprise.metadata.query.ui.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SWTUtil
{
    /**
     * Shared by all callers and guarded by synchronizing on the map itself in getQueueFor. Nothing
     * in this class removes an entry, so a realm's queue lives as long as the class.
     */
    private static Map<Realm, WorkQueue>    mapRealmOntoWorkQueue = new HashMap<Realm, WorkQueue>();

    /**
     * Any selection that is not structured, including null, yields the immutable shared empty
     * list. Callers must not add to the result.
     */
    public static List selectionToList(ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection ss = (IStructuredSelection)selection;
            return ss.toList();
        }
        else
            return Collections.EMPTY_LIST;
    }
    
    /**
     * Equality is by control identity plus runnable equals. A wrapper made in runOnce or
     * greedyExec therefore matches a later wrapper made from the same pair.
     */
    private static final class ControlRunnable implements Runnable
    {
        private Control theControl;
        private Runnable r;
        public ControlRunnable(Control theControl, Runnable r)
        {
            super();
            this.theControl = theControl;
            this.r = r;
        }
        public boolean equals(Object obj) {
            if (obj instanceof ControlRunnable)
            {
                ControlRunnable other = (ControlRunnable)obj;
                // The control is compared by reference, while the runnable uses its own equals.
                // hashCode sums both hashes, which keeps it consistent with this test.
                if (other.theControl == theControl  && other.r.equals(r))
                {
                    return true;
                }
                else
                    return false;
            }
            else
                return super.equals(obj);
        }
        public int hashCode() {
            return theControl.hashCode() + r.hashCode();
        }
        public void run() {
            
            // Disposal is checked when the work runs, not when it is queued, because the control
            // may be disposed in between.
            if (!theControl.isDisposed())
            {
                r.run();
            }
        }
    }

    private SWTUtil() {}
    
    public static String filterMnemonics(String withMnemonics)
    {
        return Action.removeMnemonics(withMnemonics);
    }
    
    public static void matchBackground(Control toSetBackground)
    {
        toSetBackground.setBackground(toSetBackground.getParent().getBackground());
    }
    
    public static void greedyExec(Display d, Runnable r)
    {
        // A disposed display has no usable realm, so the work is dropped rather than queued.
        if (d.isDisposed())
            return;
        greedyExec(SWTObservables.getRealm(d), r);
    }
    
    public static void greedyExec(Display d, Control c, Runnable r)
    {
        greedyExec(d, new ControlRunnable(c,r));
    }
    
    /**
     * Wrapping is done here so the queue sees repeated requests with the same control and runnable
     * as equal.
     */
    public static void runOnce(Display d, Control c, Runnable r)
    {
        runOnce(d, new ControlRunnable(c,r));
    }
    
    public static void runOnce(Display d, Runnable r)
    {
        if (d.isDisposed())
            return;
        runOnce(SWTObservables.getRealm(d), r);
    }
    
    public static void runOnce(Realm realm, Runnable r)
    {
        WorkQueue queue = getQueueFor(realm);
        queue.runOnce(r);
    }
    
    public static void cancelExec(Display d, Runnable r)
    {
        if (d.isDisposed())
            return;
        cancelExec(SWTObservables.getRealm(d), r);
    }
    
    public static void cancelExec(Realm realm, Runnable r)
    {
        WorkQueue queue = getQueueFor(realm);
        queue.cancelExec(r);
    }

    /**
     * Lookup and lazy creation happen under one lock, so two threads asking for the same realm get
     * the same queue.
     */
    private static WorkQueue getQueueFor(Realm realm) {
        synchronized (mapRealmOntoWorkQueue) {
            WorkQueue result = mapRealmOntoWorkQueue.get(realm);
            if (result == null) {
                result = new WorkQueue(realm);
                mapRealmOntoWorkQueue.put(realm, result);
            }
            return result;
        }
    }
    
    public static class ColumnPosition {
        public int creationIndex;
        public int currentIndex;
        public int offset;
    }

    /**
     * Returns the column under a display point, or null when the point lies right of the last
     * column. The x value is made table-relative and shifted by the horizontal scroll. Columns are
     * then walked in visual order while their widths are summed. Example: visual widths 100 and 80
     * with x 130. 130 is not below 100, so startPos becomes 100. 130 is below 180, so currentIndex
     * is 1, offset is 100 and creationIndex is currentOrder[1].
     */
    public static ColumnPosition mapColumn(Table table, Point p) {
        // Passing null as the source maps from display coordinates into the table's own
        // coordinates.
        int x = table.getDisplay().map(null, table, p.x, p.y).x;
        int scrollPosition = table.getHorizontalBar().getSelection();
        x += scrollPosition;
        TableColumn[] columns = table.getColumns();
        int[] currentOrder = table.getColumnOrder();
        int startPos = 0;
        for (int i = 0; i < columns.length; i++) {
            if (x < startPos + columns[currentOrder[i]].getWidth()) {
                ColumnPosition pos = new ColumnPosition();
                pos.creationIndex = currentOrder[i];
                pos.offset = startPos;
                pos.currentIndex = i;
                return pos;
            }
            startPos += columns[currentOrder[i]].getWidth();
        }
        return null;
    }
    
    
    public static RGB[] chooseContrastingColors(RGB originalColor, int numberOfDesiredColors)
    {
        return chooseContrastingColors(originalColor, numberOfDesiredColors, false);
    }
    
	/**
	 * 
	 * @param originalColor The generated hues start from the complementary hue of this color
	 * @param numberOfDesiredColors
	 * @param lightenUp If true, generate light colors, otherwise, generate vibrant colors
	 */
    public static RGB[] chooseContrastingColors(RGB originalColor, int numberOfDesiredColors, boolean lightenUp)
    {
    	float b1;
    	float s1;
    	
        float[] hsb = originalColor.getHSB();
        float h0 = hsb[0];
        float s0 = hsb[1];
        
    	if (lightenUp)
    	{
        	b1 = 0.6f;
        	s1 = 0.25f;
     	}
    	else
    	{
	        b1 = 0.5f;
	        s1 = 1.0f;        
        }
        
        // Hues are in degrees. A grey start colour (s0 = 0) spreads over 360 degrees, while a
        // fully saturated one (s0 = 1) spreads over 180.
        float hrange = 180f + (1 - s0) * 180.0f;    // The range of hues generated will be smaller if the saturation level of initial color is high
        float hstart = h0+180.0f;                 // Start from the complementary color
        // Example: h0 = 30, s0 = 0.5 and three colours. hrange is 270 and hstart is 210, so the
        // increment is 90. The hues are 210, 300 and 390, which wraps to 30. With zero colours the
        // loop never runs and an empty array is returned.
        float hincrement = hrange / numberOfDesiredColors;
        RGB[] result = new RGB[numberOfDesiredColors];
        for (int count = 0; count < numberOfDesiredColors; count++)
        {
            float nextHue = hstart + count * hincrement;
            // hstart can reach 540 before the offsets are added, so one subtraction may not be
            // enough. The loop repeats until the hue is below 360.
            while (nextHue >= 360)
                nextHue -= 360;
            result[count] = new RGB(nextHue, s1, b1);
        }
        return result;
    }
    
    public static RGB mix(RGB rgb1, RGB rgb2, double ratio)
    {
        return new RGB(interp(rgb1.red, rgb2.red, ratio), interp(rgb1.green, rgb2.green, ratio), interp(rgb1.blue, rgb2.blue, ratio));
    }
    
    private static int interp(int i1, int i2, double ratio)
    {
        // The ratio weights rgb1: 1 gives rgb1 and 0 gives rgb2. For example, 200 and 100 at 0.25
        // give 50 + 75 = 125. The result is truncated, then clamped to 0..255 for ratios outside
        // 0..1.
        int result = (int)(i1 * ratio + i2 * (1-ratio));
        if (result < 0)
            result = 0;
        if (result > 255)
            result = 255;
        return result;
    }

    public static Rectangle getDisplayBounds(Control parent) {
        // A control with no parent already reports its bounds in display coordinates. Otherwise
        // the bounds are relative to the parent and must be converted.
        if (parent.getParent() == null)
            return parent.getBounds();
        
        return Geometry.toDisplay(parent.getParent(), parent.getBounds());
    }
    
    public static RGB getContrastingColor(RGB toContrast)
    {
        return new RGB(getContrast(toContrast.red), getContrast(toContrast.green), getContrast(toContrast.blue));
    }
    
    public static int getContrast(int component)
    {
        // Each channel is judged on its own: below 128 maps to 200, otherwise to 10. For example,
        // (50, 200, 128) becomes (200, 10, 10).
        if (component < 128)
            return 200;
        else
            return 10;
    }

    public static void greedyExec(Realm realm, Runnable runnable) {
        WorkQueue queue = getQueueFor(realm);
        queue.asyncExec(runnable);
    }
    
    /**
     * Get the estimate width of the specified text in pixels for the specified font
     * @param drawable, must not be null
     * @param text
     */
    public static int getTextWidth(Drawable drawable, String text)
    {
        GC gc = new GC(drawable);
        try {
            FontMetrics fm = gc.getFontMetrics();
            // The estimate is average character width times length plus one, the extra character
            // acting as padding. The GC is disposed in finally because it holds a native resource.
            return fm.getAverageCharWidth() * (text.length() + 1);
        } finally {
            gc.dispose();
        }
        
    }
}
