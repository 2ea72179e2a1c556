/*
 * Draws one arrow-shaped entry of a navigation bar whose colours, icon and tooltip follow the
 * worst status among the status providers it holds. setNavigationBar must be called before
 * createControl, because the canvas constructor and every colour, style and severity query go
 * through the bar. The item registers itself as a listener on each provider it holds. Provider
 * changes, status events, setText and setActive all lead to update, which rebuilds the tooltip,
 * and to redraw, which asks the parent to lay the canvas out again so computeSize and paintControl
 * see the new state.
 */
package com.alrarix.tools.bbt.internal.ui.navbar;

import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.setupwizard.HoverableToolTip;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class NavigationItem implements INavigationItem, IStatusListener {

	private final ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
	
	private String text;
	/**
	 * Insertion order fixes the order of tooltip lines, and set semantics keep a provider, and so
	 * its listener registration, from being held twice.
	 */
	private Set<IStatusProvider> providers = new LinkedHashSet<IStatusProvider>();
	private boolean active;
	/**
	 * Null until createControl runs; redraw does nothing while it is null.
	 */
	private GroupControl composite;
	/**
	 * Null until createControl runs, so update skips tooltip handling before then.
	 */
	private HoverableToolTip toolTip;
	private NavigationBar navigationBar;
	
	
	public void setNavigationBar(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }
	
	
	/**
	 * The tooltip starts deactivated, and only update turns it on, once some provider has a
	 * non-empty message.
	 */
	public Control createControl(Composite parent) {
		composite = new GroupControl(parent, SWT.NONE);
		toolTip = new HoverableToolTip(composite);
		toolTip.setShowOnMouseDown(true);
		toolTip.deactivate();
		return composite;
	}

    /**
     * Gives the top colour of the background gradient. Active state wins first, then icon mode,
     * where status is shown by the icon instead of the colour, and only then severity; INFO or a
     * hidden severity of -1 falls to the normal colour.
     */
    protected Color getLightBackgroundColor() {
        if(active) {
            return navigationBar.getColor("activeLight");
        }
        else if(useIcon()) {
            return navigationBar.getColor("normalLight");
        }
        switch(getDisplaySeverity()) {
	    case IStatus.OK:
	    case IStatus.CANCEL:
            return navigationBar.getColor("okLight");
        case IStatus.WARNING:
            return navigationBar.getColor("warningLight");
        case IStatus.ERROR:
            return navigationBar.getColor("errorLight");
	    default:
	        return navigationBar.getColor("normalLight");
        }
    }
    
    /**
     * Gives the bottom gradient colour with the same order of choices as getLightBackgroundColor,
     * so the two must keep matching keys.
     */
    protected Color getDarkBackgroundColor() {
        if(active) {
            return navigationBar.getColor("activeDark");
        }
        else if(useIcon()) {
            return navigationBar.getColor("normalDark");
        }
        switch(getDisplaySeverity()) {
        case IStatus.OK:
        case IStatus.CANCEL:
            return navigationBar.getColor("okDark");
        case IStatus.WARNING:
            return navigationBar.getColor("warningDark");
        case IStatus.ERROR:
            return navigationBar.getColor("errorDark");
        default:
            return navigationBar.getColor("normalDark");
        }
    }

	/**
	 * Returns null when the item is active, when the bar is not in icon mode, or when the severity
	 * is INFO or hidden. computeSize and paintControl both call this, so space for an icon is
	 * reserved only when one is returned.
	 */
	protected Image getIcon() {
	    if(useIcon() && !active) {
    		switch(getDisplaySeverity()) {
    		case IStatus.OK:
    		case IStatus.CANCEL:
    		    return Activator.getDefault().getImageRegistry().get("checkmark");
    		case IStatus.WARNING:
    			return images.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
    		case IStatus.ERROR:
    			return images.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
    		default:
    			break;
    		}
	    }
		return null;
	}
	
	/**
	 * Returns -1 when the bar declines to show this severity, which gives the default colours and
	 * no icon.
	 */
	private int getDisplaySeverity() {
		int severity = getStatusSeverity();
        if(navigationBar.shouldDisplay(severity)) {
            return severity;
        }
		return -1;
	}
	
	/**
	 * Takes the highest severity over all providers, or -1 when there are none. CANCEL (8) is
	 * counted as OK (0) so that it cannot outrank ERROR (4); for example, providers at WARNING and
	 * CANCEL give 2.
	 */
	protected int getStatusSeverity() {
		int result = -1;
		for(IStatusProvider provider : getStatusProviders()) {
			int severity = provider.getStatus().getSeverity();
			if(severity == IStatus.CANCEL)
			    severity = IStatus.OK;
			if(severity > result) {
				result = severity;
			}
		}
		return result;
	}
	
	protected boolean useIcon() {
	    // style bit 1 of the navigation bar selects icon mode
	    if((navigationBar.getStyle() & 1) != 0)
	        return true;
	    return false;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * The redraw is forced because activation switches to the bold font and so changes the width
	 * that computeSize reports.
	 */
	public void setActive(boolean active) {
		if(this.active != active) {
			this.active = active;
			redraw(true);
		}
	}

	public String getText() {
		return text;
	}
	
	/**
	 * The redraw is forced because the item's width depends on its text.
	 */
	public void setText(String text) {
		this.text = text;
		redraw(true);
	}
	
	public void setStatusProviders(List<IStatusProvider> newProviders) {
		// The severity is taken before the swap so that a change can be detected afterwards; the
		// old providers lose this listener before the set is cleared, and duplicates in
		// newProviders collapse into one entry.
		int severity = getStatusSeverity();

		for(IStatusProvider provider : providers)
			provider.removeListener(this);
		providers.clear();
		providers.addAll(newProviders);
		for(IStatusProvider provider : providers)
			provider.addListener(this);

		update();
		if(severity != getStatusSeverity())
		    redraw(false);
	}
	
	public void addStatusProvider(IStatusProvider provider) {
		// Null providers and providers already held are ignored, so each provider gets the
		// listener added only once here.
		if(provider != null && !providers.contains(provider)) {
			int severity = getStatusSeverity();		
			providers.add(provider);
			provider.addListener(this);
			update();
			if(severity != getStatusSeverity())
			    redraw(false);
		}
	}
	
	public void removeStatusProvider(IStatusProvider provider) {
		int severity = getStatusSeverity();
		// A provider that is not held changes nothing and triggers no update.
		if(providers.remove(provider)) {
			provider.removeListener(this);
			update();
			if(severity != getStatusSeverity())
			    redraw(false);
		}
	}
	
	protected void redraw(boolean force) {
		// A non-forced redraw is skipped while the item is active, since an active item ignores
		// severity for its colours and icon. Laying the parent out with this control marked as
		// changed makes computeSize run again.
		if(composite != null && (force || !active)) {
	        composite.getParent().layout(new Control[] {composite});
		}
	}

	/**
	 * Returns the internal set itself, so changing it directly bypasses listener registration and
	 * redraws.
	 */
	public Set<IStatusProvider> getStatusProviders() {
		return providers;
	}
	
	protected void update() {
		if(toolTip != null) {
			String message = getToolTipMessage();
			if(message.length() == 0) {
				toolTip.deactivate();
			} else {
				toolTip.setText(message);
				toolTip.activate();
			}
		}
	}

	/**
	 * Joins the non-empty provider messages with newlines, in provider order. Statuses are skipped
	 * only when they are the shared OK or CANCEL instances, compared by identity, so another OK
	 * status that carries a message is still listed.
	 */
	private String getToolTipMessage() {
		StringBuilder sb = new StringBuilder();
		for(IStatusProvider provider : providers) {
			IStatus status = provider.getStatus();
			if(status == Status.CANCEL_STATUS || status == Status.OK_STATUS)
				continue;			
			String message = status.getMessage();
			if(message != null && message.length() > 0) {
				if(sb.length() > 0)
					sb.append("\n");
				sb.append(message);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The event's contents are not used; tooltip and appearance are recomputed from all providers.
	 */
	public void statusChanged(StatusChangedEvent event) {
		update();
		redraw(false);
	}

    /**
     * Canvas that paints the item as a gradient chevron with an optional icon and the text.
     */
    private class GroupControl extends Canvas implements PaintListener {

        static final int SPACING = 3;
        static final int MARGIN_HEIGHT = 3;
        static final int MARGIN_WIDTH = 7;

        private Font normalFont = JFaceResources.getDialogFont();
        private Font boldFont;

        public GroupControl(Composite parent, int style) {
            // When the bar supports transparency, the canvas skips background fill so the area
            // outside the arrow clip shows what lies behind it.
            super(parent, style | (navigationBar.isTransparencySupported() ? SWT.TRANSPARENT | SWT.NO_BACKGROUND : 0));

            FontData[] fontDatas = normalFont.getFontData();
            for(FontData fontData : fontDatas) {
                fontData.setStyle(fontData.getStyle() | SWT.BOLD);
            }
            // The bold variant is derived from the dialog font's data and is owned by this canvas,
            // which frees it in dispose.
            boldFont = new Font(getDisplay(), fontDatas);

            addPaintListener(this);
            // Disposing the parent also disposes this canvas, so the bold font is released along
            // with it.
            parent.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    dispose();
                }
            });
        }

        public void dispose() {
            if(boldFont != null)
                boldFont.dispose();
            super.dispose();
        }

        /**
         * Ignores the hints. The height is the text height plus both margins, and the width adds
         * both margins, one full height for the left indent and arrow point, and the icon plus
         * spacing. For example, 50x15 text gives h=21 and w=50+14+21=85, and a 16-pixel icon makes
         * it 85+19=104.
         */
        public Point computeSize(int wHint, int hHint, boolean changed) {
            GC gc = new GC(this);
            gc.setFont(getTextFont());
            Point p = gc.textExtent(text);
            Image icon = getIcon();
            int h = p.y + 2 * MARGIN_HEIGHT;
            int w = p.x + 2 * MARGIN_WIDTH + h + (icon != null ? icon.getBounds().width + SPACING : 0);
            gc.dispose();
            return new Point(w, h);
        }

        public void paintControl(PaintEvent e) {
            Rectangle bounds = composite.getBounds();
            int halfHeight = bounds.height / 2;
            Region region = null;
            // Example: for bounds 104x21, halfHeight is 10, so the rectangle covers x 0 to 94 and
            // the triangle runs (93,0), (103,10), (93,20), which together shape the arrowhead.
            if(navigationBar.isTransparencySupported()) {
                // compute clipping region with arrowhead point
                region = new Region();
                region.add(0, 0, bounds.width - halfHeight, bounds.height);
                region.add(new int[] { //
                        bounds.width - halfHeight - 1, 0, //
                                bounds.width - 1, halfHeight, //
                                bounds.width - halfHeight - 1, bounds.height - 1 //
                });
                e.gc.setClipping(region);
            }

            // draw background gradient
            e.gc.setForeground(getLightBackgroundColor());
            e.gc.setBackground(getDarkBackgroundColor());
            e.gc.fillGradientRectangle(0, 0, bounds.width, bounds.height, true);

            // draw shade lines
            navigationBar.addEdgeShading(e.gc, new Rectangle(0, 0, bounds.width, bounds.height));

            // draw arrow outline
            e.gc.setClipping((Rectangle)null);
            e.gc.setForeground(navigationBar.getColor("arrow"));
            // Clipping was cleared just before this, so the outline lines on the triangle edges
            // are not cut off; without transparency, a plain vertical line marks the right edge
            // instead.
            if(navigationBar.isTransparencySupported()) {
                e.gc.drawLine(bounds.width - halfHeight - 1, 0, bounds.width - 1, halfHeight);
                e.gc.drawLine(bounds.width - halfHeight - 1, bounds.height - 1, bounds.width -
                        1, halfHeight);
            }
            else {
                e.gc.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height);
            }

            // draw icon and text
            int x = halfHeight + MARGIN_WIDTH;
            Image icon = getIcon();
            if(icon != null) {
                // The icon starts SPACING left of the text origin and is centred vertically; the
                // text then moves past the icon plus SPACING, which matches the extra width
                // computeSize added.
                x -= SPACING;
                e.gc.drawImage(icon, x, halfHeight - icon.getBounds().height / 2);
                x += icon.getBounds().width + SPACING;
            }
            e.gc.setFont(getTextFont());
            e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
            e.gc.drawText(text, x, MARGIN_HEIGHT, true);

            // clean up
            if(region != null)
                region.dispose();
        }

        private Font getTextFont() {
            // computeSize and paintControl both use this, so measured and drawn text always use
            // the same font.
            return active ? boldFont : normalFont;
        }
    }
}
