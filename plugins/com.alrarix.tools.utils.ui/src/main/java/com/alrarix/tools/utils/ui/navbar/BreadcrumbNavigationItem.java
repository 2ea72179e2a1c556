/*
 * Breadcrumb step that merges several status providers and paints itself as an optional icon, a
 * label and a trailing arrow. The owning bar must be set with setNavigationBar before
 * createControl, because the inner canvas reads the bar's style, transparency flag, colors and
 * item count while it is built and painted. The item listens to its providers, so any status
 * change refreshes the tooltip and, for inactive items, repaints. The active and done flags, the
 * text and the icons decide what the canvas draws.
 */
package com.alrarix.tools.utils.ui.navbar;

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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An item of a {@link BreadcrumbNavigationBar}: an optional icon and a text, followed by an arrow pointing to the next
 * item.
 */
public class BreadcrumbNavigationItem implements INavigationItem, IStatusListener {
    private String text;

    /**
     * An ordered set: no provider is held twice, and tooltip lines follow the order in which
     * providers were added.
     */
    private Set<IStatusProvider> providers = new LinkedHashSet<IStatusProvider>();

    private boolean active;

    private boolean done;

    private GroupControl composite;

    private HoverableToolTip toolTip;

    private BreadcrumbNavigationBar navigationBar;

    /**
     * The active icon also decides whether any icon is drawn, and it supplies the width used to
     * offset the text.
     */
    private Image icon = null;
    
    private Image inactiveIcon = null;
    
    private Image doneIcon = null;

    public BreadcrumbNavigationItem() {
    }

    @Override
    public void setNavigationBar(final BreadcrumbNavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public Control createControl(final Composite parent) {
        // The tooltip starts deactivated; update activates it once a provider reports a message.
        composite = new GroupControl(parent, SWT.NONE);
        toolTip = new HoverableToolTip(composite);
        toolTip.setShowOnMouseDown(true);
        toolTip.deactivate();
        return composite;
    }

    @Override
    public void dispose() {
        // Requires createControl to have run, since the canvas is only created there.
        composite.dispose();
    }

    public void setIcons(final Image active, final Image inactive, final Image doneIcon) {
        icon = active;
        inactiveIcon = inactive;
        this.doneIcon = doneIcon;
    }

    protected int getStatusSeverity() {
        // Returns the highest severity over all providers, or -1 when there are none. CANCEL is
        // folded into OK first, so WARNING plus CANCEL gives WARNING rather than the numerically
        // larger CANCEL.
        int result = -1;
        for (final IStatusProvider provider : getStatusProviders()) {
            int severity = provider.getStatus().getSeverity();
            // cancel and ok have same priority
            if (severity == IStatus.CANCEL)
                severity = IStatus.OK;
            if (severity > result) {
                result = severity;
            }
        }
        return result;
    }

    protected boolean useIcon() {
        // Tests the lowest bit of the bar's style.
        if ((navigationBar.getStyle() & 1) != 0)
            return true;

        return false;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(final boolean active) {
        if (this.active != active) {
            this.active = active;
            redraw(true);
        }
    }

    public void setDone(final boolean done) {
        if(this.done != done) {
            this.done = done;
            redraw(true);
        }
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
        redraw(true);
    }

    public void setStatusProviders(final List<IStatusProvider> newProviders) {
        // Severity is sampled before the swap, so a repaint happens only if the new set changes
        // the merged result. Old providers are detached first so they stop notifying this item.
        int severity = getStatusSeverity();
        for (final IStatusProvider provider : providers) {
            provider.removeListener(this);
        }
        providers.clear();
        providers.addAll(newProviders);
        for (final IStatusProvider provider : providers) {
            provider.addListener(this);
        }
        update();
        if (severity != getStatusSeverity()) {
            redraw(false);
        }
    }

    public void addStatusProvider(final IStatusProvider provider) {
        // Null and already registered providers are ignored, so a provider never receives this
        // listener twice.
        if (provider != null && !providers.contains(provider)) {
            int severity = getStatusSeverity();
            providers.add(provider);
            provider.addListener(this);
            update();
            if (severity != getStatusSeverity()) {
                redraw(false);
            }
        }
    }

    public void removeStatusProvider(final IStatusProvider provider) {
        if (providers.remove(provider)) {
            int severity = getStatusSeverity();
            provider.removeListener(this);
            update();
            if (severity != getStatusSeverity()) {
                redraw(false);
            }
        }
    }

    protected void redraw(final boolean force) {
        // Unforced redraws, used for status and severity changes, repaint only inactive items,
        // while setActive, setDone and setText force the repaint. Nothing happens before
        // createControl.
        if (composite != null && (force || !active)) {
            composite.redraw();
        }
    }

    @Override
    public Set<IStatusProvider> getStatusProviders() {
        return providers;
    }

    protected void update() {
        // Does nothing until createControl has created the tooltip; an empty message hides the
        // tooltip instead of showing a blank one.
        if (toolTip != null) {
            String message = getToolTipMessage();
            if (message.length() == 0) {
                toolTip.deactivate();
            }
            else {
                toolTip.setText(message);
                toolTip.activate();
            }
        }
    }

    private String getToolTipMessage() {
        StringBuilder sb = new StringBuilder();
        for (final IStatusProvider provider : providers) {
            IStatus status = provider.getStatus();
            // The shared OK and CANCEL constants are skipped by identity; any other status with a
            // non-empty message adds one line, and lines are joined with newlines.
            if (status != Status.CANCEL_STATUS && status != Status.OK_STATUS) {
                String message = status.getMessage();
                if (message != null && message.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append("\n"); //$NON-NLS-1$
                    }
                    sb.append(message);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void statusChanged(final StatusChangedEvent event) {
        // Refreshes the tooltip text first, then repaints only if this item is inactive.
        update();
        redraw(false);
    }

    /**
     * This control draws breadcrumb navigation item.
     */
    private class GroupControl extends Canvas implements PaintListener {
        static final int SPACING = 12;

        static final int MARGIN_HEIGHT = 12;

        private Font normalFont = JFaceResources.getDialogFont();

        public GroupControl(final Composite parent, final int style) {
            super(parent, style | (navigationBar.isTransparencySupported() ? 1074003968 : SWT.NONE));
            FontData[] fontDatas = normalFont.getFontData();
            for (final FontData fontData : fontDatas) {
                fontData.setStyle(fontData.getStyle() | SWT.BOLD);
            }
            addPaintListener(this);
            // set background
            if (!navigationBar.isTransparencySupported())
                setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            parent.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(final DisposeEvent e) {
                    dispose();
                }
            });
        }

        @Override
        public Point computeSize(final int wHint, final int hHint, final boolean changed) {
            GC gc = new GC(this);
            gc.setFont(normalFont);
            Point p = gc.textExtent(text);
            int h = 0;
            if (icon != null) {
                h = icon.getBounds().height + MARGIN_HEIGHT * 2;
            }
            else {
                h = p.y + MARGIN_HEIGHT * 2;
            }
            // Items split the parent's width evenly, so a 600 pixel bar with 4 items gives each
            // item 150. The height is the icon height, or the text height when there is no icon,
            // plus 12 above and 12 below, so a 32 pixel icon gives 56.
            int w = getParent().getBounds().width / navigationBar.getNbrOfItems();
            gc.dispose();
            return new Point(w, h);
        }

        @Override
        public void paintControl(final PaintEvent e) {
            Rectangle b = composite.getBounds();

            int hh = b.height / 2;
            e.gc.setForeground(navigationBar.getColor(BreadcrumbNavigationBar.LINE_COLOR));
            if (!navigationBar.isTransparencySupported() && (navigationBar.getStyle() & SWT.BORDER) != 0) {
                e.gc.drawLine(0, 0, b.width, 0);
            }
            // Draw arrow
            if (navigationBar.getIndexOf(BreadcrumbNavigationItem.this) < navigationBar
                    .getNbrOfItems() - 1) {
                // Every item except the last gets an arrow. Clipping is cleared and antialiasing
                // is turned on before two lines run from 10 pixels inside the right edge to near
                // the midline. For a 150x56 canvas (hh 28) they run from (140,0) to (150,30) and
                // from (140,55) to (150,26).
                e.gc.setClipping((Rectangle)null);
                e.gc.setAntialias(SWT.ON);
                e.gc.drawLine(b.width - 10, 0, b.width, hh + 2);
                e.gc.drawLine(b.width - 10, b.height - 1, b.width, hh - 2);
            }
            // Content starts at a fifth of the width, 30 pixels on a 150 pixel canvas; the text
            // then moves right by the active icon's width plus SPACING.
            int x = b.width / 5;
            if (icon != null) {
                // Active takes priority over done, and done over inactive. The done icon is
                // centred using the active icon's height.
                if (active) {
                    e.gc.drawImage(icon, x, hh - icon.getBounds().height / 2);
                }
                else if (done) {
                    e.gc.drawImage(doneIcon, x, hh - icon.getBounds().height / 2);
                }
                else {
                    e.gc.drawImage(inactiveIcon, x, hh - inactiveIcon.getBounds().height / 2);
                }
                x += icon.getBounds().width + SPACING;
            }
            e.gc.setFont(normalFont);
            if (active) {
                e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
            }
            else {
                // Inactive labels use the bar's grey text color, and active ones are black.
                e.gc.setForeground(navigationBar.getColor(BreadcrumbNavigationBar.INACTIVE_TEXT_COLOR));
            }
         
            Point extent = e.gc.textExtent(text);
            // Drawing the text transparently lets the canvas background show behind the label.
            e.gc.drawText(text, x, hh - extent.y / 2, true);
        }
    }

}
