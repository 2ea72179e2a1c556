package com.alrarix.tools.utils.ui.navbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A widget that displays a navigation path in the form of a list of adjacent items.
 * <p>
 * Items are instances of {@link INavigationItem}, for example {@link BreadcrumbNavigationItem}
 */
public class BreadcrumbNavigationBar {
    /**
     * ID for {@link #getColor(String)} that returns the color of the lines and arrows
     */
    public static final String LINE_COLOR = "arrow"; //$NON-NLS-1$

    /** ID for {@link #getColor(String)} that returns the text color of inactive items */
    public static final String INACTIVE_TEXT_COLOR = "inactive_text"; //$NON-NLS-1$

    private ArrayList<INavigationItem> items = new ArrayList<INavigationItem>();

    /**
     * Null until createControl runs; IDs not put in createColors map to null.
     */
    private Map<String,Color> colors;

    /**
     * Owns the colors; disposing it also frees every color created through it.
     */
    private ResourceManager mgr;

    private INavigationItem activeItem;

    private Composite contents;

    private Composite topComposite;

    private final int style;

    private final int displayMask;

    private final boolean displayOK;

    private boolean transparencySupport;

    public BreadcrumbNavigationBar() {
        this(0);
    }

    public BreadcrumbNavigationBar(final int style) {
        // By default only warning and error top-level statuses are displayed, and OK is not.
        this(style, IStatus.WARNING | IStatus.ERROR, false);
    }

    /**
     * Constructs a navigation bar.
     * 
     * @param style navigation bar style
     * @param displayMask bit mask for top level statuses that should be displayed
     * @param displayOK indicate whether OK group should be displayed
     */
    public BreadcrumbNavigationBar(final int style, final int displayMask, final boolean displayOK) {
        this.style = style;
        this.displayMask = displayMask;
        this.displayOK = displayOK;

        // The windowing system decides transparency support when it is known; otherwise the
        // operating system is used. Items read this flag when choosing style bits and background.
        final String ws = Platform.getWS();
        if (ws != null) {
            transparencySupport = Platform.WS_WIN32.equals(ws) || "cocoa".equals(ws) || "carbon".equals(ws); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        else {
            // check by operating system
            final String os = Platform.getOS();
            transparencySupport = "macosx".equals(os) || Platform.OS_WIN32.equals(os); //$NON-NLS-1$
        }
    }

    /**
     * Indicates whether OK status group group should be displayed based on the state of <code>displayOK</code> flag.
     * 
     * @param severity the top group status severity
     * @return true if OK top level status should be displayed
     */
    public boolean shouldDisplay(final int severity) {
        // OK is tested first because its value is zero and can never match the mask. Any other
        // severity is shown when it shares a bit with the mask, so the default mask hides INFO.
        if (severity == IStatus.OK)
            return displayOK;
        if ((severity & displayMask) != 0)
            return true;
        return false;
    }

    public int getStyle() {
        return style;
    }

    public int getNbrOfItems() {
        return items.size();
    }

    public int getIndexOf(final INavigationItem item) {
        return items.indexOf(item);
    }

    private void createColors() {
        colors = new HashMap<String,Color>();
        colors.put(LINE_COLOR, mgr.createColor(new RGB(189, 195, 200)));
        colors.put(INACTIVE_TEXT_COLOR, mgr.createColor(new RGB(139, 144, 148)));
    }

    public Color getColor(final String id) {
        return colors.get(id);
    }

    /**
     * Clears mgr so a second call does nothing.
     */
    private void dispose() {
        if (mgr != null) {
            mgr.dispose();
            mgr = null;
        }
    }

    public Control createControl(final Composite parent) {
        // Created before createColors, which allocates through it; tied to the parent so it is
        // also disposed when the parent is.
        mgr = new LocalResourceManager(JFaceResources.getResources(parent.getDisplay()), parent);
        createColors();
        topComposite = new Composite(parent, SWT.NONE);
        topComposite.setLayout(new TopLayout());
        topComposite.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                dispose();
            }
        });
        
        // The only child of topComposite; TopLayout gives it the full width.
        contents = new Composite(topComposite, SWT.NONE);
        contents.setLayout(new NavLayout());
        contents.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        contents.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                Rectangle b = contents.getBounds();
                e.gc.setForeground(getColor(LINE_COLOR));
                if ((style & SWT.BORDER) != 0) {
                    // Lines run from -1 to the full width so they cover every column; the top line
                    // is drawn only with SWT.BORDER, the bottom line always.
                    e.gc.drawLine(-1, 0, b.width, 0);
                }
                e.gc.drawLine(-1, b.height - 1, b.width, b.height - 1);
            }
        });

        // Items added before createControl get their controls here; later ones create theirs in
        // addGroup.
        for (final INavigationItem item : items) {
            item.createControl(contents);
        }
        return topComposite;
    }

    /**
     * Adds a navigation group to the navigation bar.
     * 
     * @param item the navigation item to add
     */
    public void addGroup(final INavigationItem item) {
        // The bar is set before any control is created because item controls read its style and
        // colors while constructing.
        item.setNavigationBar(this);
        items.add(item);
        if (contents != null) {
            item.createControl(contents);
            contents.layout();
        }
    }

    public void clearGroups() {
        for (final INavigationItem item : items) {
            item.dispose();
        }
        items.clear();
        activeItem = null;
    }

    /**
     * Sets the current active item, which is the item containing the given status provider.
     * 
     * @param provider the status provider whose item becomes active
     */
    public void setActive(final IStatusProvider provider) {
        // Tracks whether any item changed state, so the layout runs only when needed.
        boolean update = false;
        if (activeItem != null) {
            // if the current active item already holds the provider, do nothing
            if (activeItem.getStatusProviders().contains(provider))
                return;
            // deactivate current active item
            update = true;
            activeItem.setActive(false);
            activeItem = null;
        }
        // find item that holds the provider
        for (final INavigationItem item : items) {
            if (item.getStatusProviders().contains(provider)) {
                // activate item
                update = true;
                activeItem = item;
                activeItem.setActive(true);
                break;
            }
        }
        if (update && topComposite != null) {
            // Relayout lets NavLayout shift the row so the new active item is in view.
            topComposite.layout();
        }
    }

    public final boolean isTransparencySupported() {
        return transparencySupport;
    }

    /**
     * Overall layout
     */
    private class TopLayout extends Layout {
        @Override
        protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
            return layout(composite, flushCache, false);
        }

        @Override
        protected void layout(final Composite composite, final boolean flushCache) {
            layout(composite, flushCache, true);
        }

        /**
         * Shared by measuring and laying out; move is false when only the size is wanted. Width is
         * the composite's current width, height the preferred height of contents.
         */
        protected Point layout(final Composite composite, final boolean flushCache, final boolean move) {
            int w = composite.getSize().x;
            int h = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            if (move) {
                contents.setBounds(0, 0, w, h);
            }
            return new Point(w, h);
        };
    }

    /**
     * Contents layout
     */
    private class NavLayout extends Layout {
        @Override
        protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
            return layout(composite, flushCache, false);
        }

        @Override
        protected void layout(final Composite composite, final boolean flushCache) {
            layout(composite, flushCache, true);
        }

        /**
         * Places children left to right at their preferred sizes, all at y 0. Children are
         * expected in the same order as items, since activeIdx indexes both.
         */
        protected Point layout(final Composite composite, final boolean flushCache, final boolean move) {
            int x = 0;
            int y = 0;
            Control[] children = composite.getChildren();
            Rectangle[] childBounds = new Rectangle[children.length];
            // With no active item the row is aligned to the first child.
            int activeIdx = (activeItem == null ? 0 : items.indexOf(activeItem));
            int xOffset = 0;
            for (int i = 0; i < children.length; i++) {
                Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
                childBounds[i] = new Rectangle(x, 0, size.x, size.y);
                x += size.x;
                y = size.y; // fix-size items, so y doesn't vary
            }

            // adjust offset so current item's left edge and the next group's right edge are fully
            // inside the horizontal limits
            if (move && children.length > 0) {
                Point size = composite.getSize();
                Rectangle start = childBounds[activeIdx];
                // The item after the active one should also be visible; when the active item is
                // last, it alone is used.
                Rectangle end = (activeIdx == children.length - 1 ? childBounds[activeIdx] : childBounds[activeIdx + 1]);
                // if the right side of the last group in view is beyond the available width, adjust
                if (end.x + end.width > size.x) {
                    // E.g. width 300, children 100 wide, active index 2: the next child spans
                    // 300..400, so the offset is -100.
                    xOffset = size.x - (end.x + end.width);
                }
                // but if this causes the beginning of the current item to be cut off, re-adjust
                if (start.x + xOffset < 0) {
                    // The active item's left edge takes priority; with the example, 200 - 100 =
                    // 100 is not negative, so the offset stays.
                    xOffset = -start.x;
                }
                // adjust children's bounds by calculated offset
                if (xOffset != 0) {
                    for (int i = 0; i < childBounds.length; i++) {
                        childBounds[i].x += xOffset;
                    }
                }
                // assign bounds
                for (int i = 0; i < children.length; i++) {
                    children[i].setBounds(childBounds[i]);
                }
            }
            // One extra pixel leaves room for the bottom line drawn by the paint listener.
            return new Point(x, y + 1);
        };
    }
}
