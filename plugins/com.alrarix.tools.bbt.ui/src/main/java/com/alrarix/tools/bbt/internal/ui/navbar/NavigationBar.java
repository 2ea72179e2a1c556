package com.alrarix.tools.bbt.internal.ui.navbar;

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
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A navigation bar. At the moment there are some styling constants on how the
 * items are presented and these should live in a common location.
 * 
 * 
 * @see NavigationItem
 */
public class NavigationBar {

	/**
	 * Keys for getColor. The map is filled only when createControl runs.
	 */
	public final static String ACTIVE_DARK = "activeDark"; //$NON-NLS-1$
	public final static String ACTIVE_LIGHT = "activeLight"; //$NON-NLS-1$
	public final static String OK_LIGHT = "okLight"; //$NON-NLS-1$
	public final static String OK_DARK = "okDark"; //$NON-NLS-1$
	public final static String WARNING_LIGHT = "warningLight"; //$NON-NLS-1$
	public final static String WARNING_DARK = "warningDark"; //$NON-NLS-1$
	public final static String ERROR_LIGHT = "errorLight"; //$NON-NLS-1$
	public final static String ERROR_DARK = "errorDark"; //$NON-NLS-1$
	public final static String NORMAL_LIGHT = "normalLight"; //$NON-NLS-1$
	public final static String NORMAL_DARK = "normalDark"; //$NON-NLS-1$
	public final static String ARROW = "arrow"; //$NON-NLS-1$

	/**
	 * In pixels. It also fixes the shadow gradient: 20 columns at 6 alpha each starts at 120.
	 */
	private final static int SHADOW_WIDTH = 20;

	private ArrayList<INavigationItem> items = new ArrayList<INavigationItem>();

	private Map<String, Color> colors;
	private ResourceManager mgr;
	
	private INavigationItem activeItem;

	private Composite contents;

	private Composite topComposite;

	private Canvas leftShadow;

	private Canvas rightShadow;

	private final int style;

	private final int displayMask;

	private final boolean displayOK;

	private boolean transparencySupport;
	
	/**
	 * Construct a new navigation bar with no styles.
	 * 
	 */
	public NavigationBar() {
		this(SWT.NONE);
	}

	/**
	 * Construct a new navigation bar.
	 * 
	 * @param style
	 *            The style of the navigation bar.
	 */
	public NavigationBar(int style) {
		// By default errors and warnings are shown and OK is not.
		this(style, IStatus.ERROR | IStatus.WARNING, false);
	}

	/**
	 * Construct a new navigation bar.
	 * 
	 * @param style
	 *            The style of the navigation bar.
	 * @param displayMask
	 *            A mask of status to display.
	 * @param displayOK
	 *            If a group should be displayed when the status is OK.
	 */
	public NavigationBar(int style, int displayMask, boolean displayOK) {
		this.style = style;
		this.displayMask = displayMask;
		this.displayOK = displayOK;

		// Have to be a bit careful we have the correct platform here. I suppose
		// it would be better to do this is a more object orientated manner.
		final String ws = Platform.getWS();
		// Transparent shadows are enabled only on win32, cocoa and carbon. When the windowing
		// system is unknown, the OS is used instead.
		if (ws != null) {
			transparencySupport = Platform.WS_WIN32.equals(ws) || Platform.WS_COCOA.equals(ws) || Platform.WS_CARBON.equals(ws);
		} else {
			final String os = Platform.getOS();
			transparencySupport = Platform.OS_MACOSX.equals(os) || Platform.OS_WIN32.equals(os);
		}
	}

	/**
	 * Return true if a status should be displayed.
	 * 
	 * @param severity
	 *            The severity of the status.
	 */
	public boolean shouldDisplay(int severity) {
		// OK is checked first because its severity is 0, and 0 masked with anything is 0. For
		// example, with mask ERROR|WARNING, INFO gives false and WARNING gives true.
		if (severity == IStatus.OK) {
			return displayOK;
		} else if ((severity & displayMask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the style.
	 * 
	 * @return The style.
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * Creates and assigns the default colors.
	 * 
	 */
	private void createColors() {
		colors = new HashMap<String, Color>();
		// The colors belong to mgr and are freed when it is disposed.
		colors.put(ACTIVE_LIGHT, mgr.createColor(new RGB(137, 184, 236)));
		colors.put(ACTIVE_DARK, mgr.createColor(new RGB(124, 167, 216)));
		colors.put(OK_LIGHT, mgr.createColor(new RGB(165, 220, 165)));
		colors.put(OK_DARK, mgr.createColor(new RGB(133, 188, 133)));
		colors.put(WARNING_LIGHT, mgr.createColor(new RGB(255, 230, 158)));
		colors.put(WARNING_DARK, mgr.createColor(new RGB(255, 200, 90)));
		colors.put(ERROR_LIGHT, mgr.createColor(new RGB(250, 162, 162)));
		colors.put(ERROR_DARK, mgr.createColor(new RGB(210, 112, 112)));
		colors.put(NORMAL_LIGHT, mgr.createColor(new RGB(233, 233, 233)));
		colors.put(NORMAL_DARK, mgr.createColor(new RGB(204, 204, 204)));
		colors.put(ARROW, mgr.createColor(new RGB(150, 150, 150)));
	}

	/**
	 * Returns a color for the given identifier or null if none is defined.
	 * 
	 * @param id
	 *            The unique identifier.
	 * @return The desired color.
	 */
	public Color getColor(String id) {
		return colors.get(id);
	}

	/**
	 * Disposes of the navigation bar
	 */
	private void dispose() {
		if (mgr != null) {
			mgr.dispose();
			mgr = null;
		}
	}

	public Control createControl(Composite parent) {
		mgr = new LocalResourceManager(JFaceResources.getResources(parent.getDisplay()), parent);
		createColors();

		// Top level composite
		topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(new TopLayout());
		topComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Releases mgr and its colors when the top composite is disposed.
				dispose();
			}
		});
		if (isTransparencySupported()) {
			// Shadows on the left and right of the bar
			leftShadow = new Canvas(topComposite, SWT.TRANSPARENT | SWT.NO_BACKGROUND);
			rightShadow = new Canvas(topComposite, SWT.TRANSPARENT | SWT.NO_BACKGROUND);
			leftShadow.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					Point s = leftShadow.getSize();
					addOffsetScreenShading(e.gc, new Rectangle(0, 0, s.x, s.y), true);
				}
			});
			rightShadow.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					Point s = rightShadow.getSize();
					addOffsetScreenShading(e.gc, new Rectangle(0, 0, s.x, s.y), false);
				}
			});
		}

		// Contents of the navigation bar
		contents = new Composite(topComposite, SWT.NONE);
		contents.setLayout(new NavLayout());
		contents.setBackground(mgr.createColor(new RGB(204, 204, 204)));

		// Decorations
		final Color borderColor = mgr.createColor(new RGB(115, 115, 115));
		contents.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle b = contents.getBounds();
				
				// Add a border if need be
				int borderWidth = 0;
				// Lines are drawn at the top and bottom rows. A width of 1 starts the edge shading
				// below the top line.
				if ((style & SWT.BORDER) != 0) {
					borderWidth = 1;
					e.gc.setForeground(borderColor);
					e.gc.drawLine(-1, 0, b.width, 0);
					e.gc.drawLine(-1, b.height - 1, b.width, b.height - 1);
				}
				
				addEdgeShading(e.gc, new Rectangle(0, borderWidth, b.width, b.height - borderWidth));
			}
		});

		// Populate it
		for (INavigationItem item : items) {
			// Only items added before this call get controls.
			item.createControl(contents);
		}

		return topComposite;
	}

	/**
	 * Add a new group to the bar.
	 * 
	 * @param item
	 *            The group to add.
	 */
	public void addGroup(INavigationItem item) {
		item.setNavigationBar(this);
		items.add(item);
	}

	/**
	 * Set a group to active given the status provider.
	 * 
	 * @param provider
	 *            The status provider identifying the group.
	 */
	public void setActive(IStatusProvider provider) {
		// Returns early if the active item already owns the provider. An unknown provider leaves
		// no item active, but still relays out if one was active. topComposite must exist, so
		// createControl must have run first.
		boolean update = false;
		if (activeItem != null) {
			if (activeItem.getStatusProviders().contains(provider)) {
				return;
			}
			update = true;
			activeItem.setActive(false);
			activeItem = null;
		}
		for (INavigationItem item : items) {
			if (item.getStatusProviders().contains(provider)) {
				update = true;
				activeItem = item;
				item.setActive(true);
				break;
			}
		}

		if (update) {
			// Relayout so NavLayout scrolls the newly active item into view.
			topComposite.layout();
		}
	}

	/**
	 * Adds shading around the perimeter of the given bounded region.
	 * 
	 * @param gc
	 * 		The graphics context to work with.
	 * @param r
	 * 		The bounds to create shadows around.
	 */
	public void addEdgeShading(GC gc, Rectangle r) {
		int alpha = gc.getAlpha();
		Color foreground = gc.getForeground();

		// Fade to the background color
		gc.setAlpha(42); // 3 offsets at 14 init alpha
		gc.setForeground(topComposite.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		// Each pass lowers alpha before drawing: lines at 30, 18 and 6, going inward from the top
		// and bottom edges.
		for (int i = 0; i < 3; i++) {
			gc.setAlpha(gc.getAlpha() - 12);
			gc.drawLine(r.x - 1, i + r.y, r.width, i + r.y);
			gc.drawLine(r.x - 1, r.y + r.height - i - 1, r.width, r.y + r.height - i - 1);
		}

		// Restore
		gc.setAlpha(alpha);
		gc.setForeground(foreground);
	}

	/**
	 * Adds shading around the one side (either left or right side) of the given
	 * bounded region.
	 * 
	 * @param gc
	 * 		The graphics context to work with.
	 * @param r
	 * 		The bounds to create shadows around.
	 * @param left
	 * 		The direction of the shading.
	 */
	private void addOffsetScreenShading(GC gc, Rectangle r, boolean left) {
		int alpha = gc.getAlpha();
		Color foreground = gc.getForeground();

		// Graduate a shadow
		gc.setAlpha(120); // SHADOW_WIDTH offsets at 6 alpha each
		gc.setForeground(topComposite.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		// The first column is drawn at 114 and column 19 at 0. The left shadow is darkest at its
		// left edge, the right shadow at its right edge.
		for (int i = 0; i < r.width; i++) {
			gc.setAlpha(gc.getAlpha() - 6);
			if (left) {
				gc.drawLine(r.x + i, -1, r.x + i, r.y + r.height - 1);
			} else {
				gc.drawLine(r.x + r.width - i - 1, -1, r.x + r.width - i - 1, r.y + r.height - 1);
			}
		}

		// Restore
		gc.setAlpha(alpha);
		gc.setForeground(foreground);
	}

	/**
	 * Returns true if this instance of the {@link NavigationBar} supports a
	 * transparency type display.
	 * 
	 * @return true if transparency style displays are supported.
	 */
	public final boolean isTransparencySupported() {
		return transparencySupport;
	}

	/**
	 * The layout used for the top level. If the bar has a border then the
	 * preferred height is 2px greater than the computed height.
	 * 
	 */
	private class TopLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			// Hints are ignored. Width is the current width; height is the contents' preferred
			// height plus the border top and bottom, e.g. 24 with a border gives 26.
			return layout(composite, flushCache, false);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			layout(composite, flushCache, true);
		}

		protected Point layout(Composite composite, boolean flushCache, boolean move) {
			int borderWidth = 0;
			if ((style & SWT.BORDER) != 0) {
				borderWidth = 1;
			}

			// resize width
			int w = composite.getSize().x;

			// resize height
			int h = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

			if (move) {
				// get the contents
				contents.setBounds(0, borderWidth, w, h);

				// resize shadows
				if (leftShadow != null && rightShadow != null) {
					// Each shadow is SHADOW_WIDTH wide, pinned to one end of the bar.
					leftShadow.setBounds(0, borderWidth, SHADOW_WIDTH, h + 1);
					rightShadow.setBounds(w - SHADOW_WIDTH, borderWidth, SHADOW_WIDTH, h + 1);

					// adjust shadow visibilities
					Control[] children = contents.getChildren();
					if (children.length > 0) {
						// show left shadow if first child is off-screen left
						Rectangle start = children[0].getBounds();
						// A negative x means NavLayout has shifted the row left to show the active
						// item.
						if (start.x < 0) {
							leftShadow.setVisible(true);
						} else {
							leftShadow.setVisible(false);
						}

						// show right shadow if last child is off-screen right
						Rectangle end = children[children.length - 1].getBounds();
						if (end.x + end.width > contents.getSize().x) {
							rightShadow.setVisible(true);
						} else {
							rightShadow.setVisible(false);
						}
					} else {
						leftShadow.setVisible(false);
						rightShadow.setVisible(false);
					}
				}
			}
			return new Point(w, h + borderWidth * 2);
		}
	}

	/**
	 * Custom layout. The height matches the preferred of each child and the
	 * width is an accumulation of all the children preferred.
	 * 
	 * 
	 */
	private class NavLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
			return layout(composite, changed, false);
		}

		@Override
		protected void layout(Composite composite, boolean changed) {
			layout(composite, changed, true);
		}

		protected Point layout(Composite composite, boolean changed, boolean move) {
			int x = 0, y = 0;
			Control[] children = composite.getChildren();
			Rectangle[] childBounds = new Rectangle[children.length];

			// re-compute which of the group is active
			int activeIdx = activeItem == null ? 0 : items.indexOf(activeItem);

			// accumulate sizes each triple next to each other
			int xOffset = 0;
			for (int i = 0; i < children.length; ++i) {
				Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
				childBounds[i] = new Rectangle(x, 0, size.x, size.y);
				x += size.x;
				// With transparency, each child overlaps the next by half its height. For example,
				// a 100x30 child ends the run at 85, not 100.
				if (isTransparencySupported()) {
					x -= size.y / 2;
				}
				// Height is taken from the last child, so children are expected to share one
				// height.
				y = size.y;
			}

			// ensure that the active item is on-screen if move=true
			if (move && children.length > 0) {
				Point size = composite.getSize();
				Rectangle start = childBounds[activeIdx];
				// The item after the active one is also kept on screen; the last item only needs
				// itself.
				Rectangle end = activeIdx == children.length - 1 ? childBounds[activeIdx] : childBounds[activeIdx + 1];

				// check if active item end will be off-screen right
				if (end.x + end.width > size.x) {
					// Shift left so that end's right edge meets the composite's right edge.
					xOffset = size.x - (end.x + end.width);
				}

				// check if active item start will be off-screen left
				if (start.x + xOffset < 0) {
					xOffset = -start.x;
				}

				// handle offset
				if (xOffset != 0) {
					for (int i = 0; i < childBounds.length; ++i) {
						childBounds[i].x += xOffset;
					}
				}

				// set the bounds
				for (int i = 0; i < children.length; ++i) {
					// Bounds are applied only when laying out. The computeSize pass has no side
					// effects.
					children[i].setBounds(childBounds[i]);
				}
			}

			return new Point(x, y);
		}

	}

}
