/*
 * Shows a borderless, always-on-top shell that only paints a rectangular frame and a capture
 * button, lets the user move and resize that frame, and captures the screen area inside it. init
 * builds the shell, the draw2d outline figure with its resize handles, the clipping Region and the
 * button, in that order, because the button and the mouse handlers edit the region built before
 * them. Dragging the outline moves the shell; dragging a handle rebuilds the region and bounds
 * from the press position. The button or the Enter key hides the button, then captures
 * asynchronously and passes the image to every registered listener.
 */
package com.alrarix.tools.utils.ui.screenshot.internal;

import com.alrarix.tools.utils.ui.screenshot.IScreenshotListener;
import com.alrarix.tools.utils.ui.screenshot.IScreenshotWindow;
import com.alrarix.tools.utils.ui.screenshot.ScreenshotTool;
import com.alrarix.tools.utils.ui.screenshot.internal.figures.OutlineFigure;
import com.alrarix.tools.utils.ui.screenshot.internal.figures.ResizeFigure;
import com.alrarix.tools.utils.ui.screenshot.internal.utils.EventDispatcher;
import com.alrarix.tools.utils.ui.screenshot.internal.utils.MouseListenerAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.services.IDisposable;

public class ScreenshotWindow implements IScreenshotWindow {
    /**
     * Null until opened and set back to null by close, which is how open() knows it must build a
     * new shell.
     */
    private Shell shell;

    private LightweightSystem lws;

    private boolean closeOnCapture = true;

    private Button captureButton;

    private OutlineFigure outlineFigure;

    /**
     * Copy-on-write iteration lets a listener add or remove listeners from inside a callback
     * without disturbing the loop that is calling it.
     */
    private final CopyOnWriteArrayList<IScreenshotListener> listeners = new CopyOnWriteArrayList<IScreenshotListener>();

    /**
     * Forwards activation, close and deactivation to every registered listener; iconify events are
     * dropped because IScreenshotListener has no matching callbacks.
     */
    private ShellListener shellListener = new ShellListener() {
        public void shellActivated(ShellEvent e) {
            for (IScreenshotListener next : listeners)
                next.shellActivated(e);
        }

        public void shellClosed(ShellEvent e) {
            for (IScreenshotListener next : listeners)
                next.shellClosed(e);
        }

        public void shellDeactivated(ShellEvent e) {
            for (IScreenshotListener next : listeners)
                next.shellDeactivated(e);
        }

        public void shellDeiconified(ShellEvent e) {
        }

        public void shellIconified(ShellEvent e) {
        }
    };

    /**
     * The shell's visible area, edited in place by the resize code and by setCaptureButtonVisible
     * and reapplied with setRegion after every edit; it is disposed through the shell's dispose
     * listener.
     */
    private Region region;

    private void init() {

        // open() arrives here with no shell and gets a top-level one; open(Shell) creates the
        // child shell before calling init.
        if (shell == null)
            shell = new Shell(Display.getCurrent(), SWT.NO_TRIM | SWT.ON_TOP);

        shell.addShellListener(shellListener); 
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                ((Shell)e.widget).removeShellListener(shellListener);
            }
        });
        shell.setSize(300, 300);
        Rectangle bounds = Display.getCurrent().getActiveShell().getBounds();
        // Centres the 300x300 shell over the display's active shell, e.g. active bounds (100, 50,
        // 800, 600) give location ((800-300)/2+100, (600-300)/2+50) = (350, 200).
        shell.setLocation((bounds.width - shell.getSize().x) / 2 + bounds.x, (bounds.height - shell.getSize().y) / 2 + bounds.y);

        createFigures();
        int ow = outlineFigure.getOutlineWidth();

        // Only the outline border belongs to the visible shell region.
        region = new Region();
        region.add(0, 0, shell.getSize().x, shell.getSize().y);

        // With an outline width of 3, the whole 300x300 square is added and the hole (3, 3, 294,
        // 294) removed, so only the 3-pixel frame stays visible and clicks inside it fall through.
        region.subtract(ow, ow, shell.getSize().x - 2 * ow, shell.getSize().y - 2 * ow);
        shell.setRegion(region);

        lws = new LightweightSystem();
        lws.setEventDispatcher(new EventDispatcher());
        // The lightweight system paints the outline figure on the shell and routes its mouse
        // events to the figures' listeners.
        lws.setControl(shell);
        lws.setContents(outlineFigure);

        // Must come after the region exists, since making the button visible adds its rectangle to
        // that region.
        createCaptureButton();

        // Disposes any figure that implements IDisposable, then the region currently set on the
        // shell.
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                disposeChildren(lws.getRootFigure());
                shell.getRegion().dispose();
            }
        });

        shell.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {

                if (e.keyCode == SWT.ESC) { // ESC key pressed.
                    close();
                }
                else if (e.keyCode == SWT.CR) {
                    // The button is hidden and the shell repainted first, and the capture is
                    // queued with asyncExec, so the button is gone from the screen before pixels
                    // are read.
                    setCaptureButtonVisible(false);
                    shell.update();
                    shell.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            captureScreenshot();
                        }
                    });
                }
            }
        });

        shell.setToolTipText("Capture a screenshot. Press ESC to cancel.");
        captureButton.setToolTipText("Capture a screenshot. Press ESC to cancel.");

        // Smallest size that still fits the frame, a one-pixel gap on each side and the button;
        // e.g. outline width 3 and a 40x30 button give 48 x 38, replacing the field defaults.
        min_width = (outlineFigure.getOutlineWidth() + 1) * 2 + captureButton.getSize().x;
        min_height = (outlineFigure.getOutlineWidth() + 1) * 2 + captureButton.getSize().y;
    }

    /**
     * Creates the drawing figures of the screenshot window.
     */
    private void createFigures() {
        outlineFigure = new OutlineFigure();
        // The outline figure spans the whole shell, so a drag anywhere on the visible frame moves
        // the window.
        outlineFigure.setBounds(new org.eclipse.draw2d.geometry.Rectangle(0, 0, shell.getBounds().width, shell.getBounds().height));
        attachMoveListener(outlineFigure);

        // Create resize handle figures.
        for (ResizeHandleType type : ResizeHandleType.values()) {
            ResizeFigure resizeHandle = createResizeFigure(type);
            outlineFigure.add(resizeHandle);
        }
    }

    private void createCaptureButton() {
        captureButton = new Button(shell, SWT.PUSH | SWT.FLAT | SWT.NO_FOCUS);
        captureButton.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        captureButton.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        final Image captureImage = ScreenshotUIPlugin.getImageDescriptor("$nl$/icons/capture.gif").createImage();
        captureButton.setImage(captureImage);
        // The image is created here and owned by the button, so it is disposed together with it.
        captureButton.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                captureImage.dispose();
            }
        });
        captureButton.pack();
        Point size = captureButton.getSize();
        // Ten extra pixels of width after pack; this padded size feeds the minimum shell size
        // computed in init.
        size.x += 10;
        captureButton.setSize(size);
        // The shell is not open yet, so SWT reports the button as not visible and this call
        // positions it and adds its rectangle to the region.
        setCaptureButtonVisible(true);
        captureButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setCaptureButtonVisible(false);
                shell.update();
                shell.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        captureScreenshot();
                    }
                });
            }
        });
    }

    private ResizeFigure createResizeFigure(ResizeHandleType type) {

        // Created lazily so all handles created by createFigures share one handler instance.
        if (resizeHandler == null)
            resizeHandler = new ResizeHandler();

        ResizeFigure f = new ResizeFigure(type);

        MouseListenerAdapter.attach(f, resizeHandler);
        return f;
    }

    private ResizeHandler resizeHandler;

    /**
     * Records the press point in display coordinates and the starting shell bounds, then
     * recomputes the new bounds from those originals on every drag, so offsets never accumulate.
     * Holding Shift during a drag sets link, which forces a square.
     */
    private class ResizeHandler extends MouseListenerAdapter implements KeyListener {

        Point origin;

        private Rectangle shellBounds;

        private MouseEvent lastEvent;

        private boolean link = false;

        public void mousePressed(MouseEvent me) {
            // Display coordinates stay valid while the shell itself moves during the resize, so
            // the delta is measured against a fixed point.
            origin = shell.getDisplay().map(shell, null, me.x, me.y);
            lastEvent = me;
            shellBounds = shell.getBounds();
            setCaptureButtonVisible(false);
            // The Shift listener is attached only between press and release, so lastEvent is
            // always set when keyPressed or keyReleased calls doResize.
            shell.addKeyListener(this);
        }

        public void mouseReleased(MouseEvent me) {
            shell.removeKeyListener(this);
            link = false;
            origin = null;
            shellBounds = null;
            lastEvent = null;
            positionCaptureButton();
            setCaptureButtonVisible(true);
        }

        public void mouseDragged(MouseEvent me) {
            // shellBounds is non-null only while a press is active, so drags without a recorded
            // press are ignored.
            if (shellBounds != null) {
                lastEvent = me;
                doResize();
            }
        }

        private void doResize() {
            // Uses the last drag event rather than a parameter so a Shift toggle can redo the
            // resize at the current pointer position.
            ResizeFigure figure = (ResizeFigure)lastEvent.getSource();
            Point p = shell.getDisplay().map(shell, null, lastEvent.x, lastEvent.y);
            Rectangle b = new Rectangle(shellBounds.x, shellBounds.y, shellBounds.width, shellBounds.height);

            int dx = p.x - origin.x;
            int dy = p.y - origin.y;
            // West and north handles move the origin and shrink the size by the same delta,
            // keeping the opposite edge fixed. E.g. NW on (100, 100, 300, 300) with dx=-20, dy=10
            // gives (80, 110, 320, 290); with link the larger width wins, y becomes
            // 110+(290-320)=80 and height 320, so the bottom edge stays at 400.
            switch (figure.type) {
                case NW:
                    b.x += dx;
                    b.width -= dx;
                    b.y += dy;
                    b.height -= dy;
                    if (link) {
                        if (b.width > b.height) {
                            b.y += b.height - b.width;
                            b.height = b.width;
                        }
                        else {
                            b.x += b.width - b.height;
                            b.width = b.height;
                        }
                    }
                    break;
                case N:
                    b.y += dy;
                    b.height -= dy;

                    if (link)
                        b.width = b.height;
                    break;
                case NE:
                    b.width += dx;
                    b.y += dy;
                    b.height -= dy;
                    if (link) {
                        if (b.width > b.height) {
                            b.y += b.height - b.width;
                            b.height = b.width;
                        }
                        else {
                            b.width = b.height;
                        }
                    }
                    break;
                case E:
                    b.width += dx;

                    if (link)
                        b.height = b.width;

                    break;
                case SE:

                    b.width += dx;
                    b.height += dy;
                    if (link) {
                        if (b.width > b.height)
                            b.height = b.width;
                        else
                            b.width = b.height;
                    }
                    break;
                case S:
                    b.height += dy;

                    if (link)
                        b.width = b.height;

                    break;
                case SW:
                    b.x += dx;
                    b.width -= dx;
                    b.height += dy;
                    if (link) {
                        if (b.width > b.height) {
                            b.height = b.width;

                        }
                        else {
                            b.x += b.width - b.height;
                            b.width = b.height;
                        }
                    }
                    break;
                case W:
                    b.x += dx;
                    b.width -= dx;

                    if (link) {
                        b.y += b.height - b.width;
                        b.height = b.width;
                    }
                    break;
                default:
                    break;
            }

            // Clamps to the minimum size; when the moving edge's x or y differs from the shell's
            // current location, it is pushed back by the shortfall. E.g. min_height 38, height 30,
            // y shifted: y decreases by 8 and height becomes 38. With link both sides use the
            // larger minimum.
            if (link) {
                if (b.height < min_height || b.width < min_width) {
                    int min = (min_height > min_width ? min_height : min_width);
                    if (b.y != shell.getLocation().y)
                        b.y -= (min - b.height);
                    if (b.x != shell.getLocation().x)
                        b.x -= (min - b.width);
                    b.width = min;
                    b.height = min;
                }
            }
            else {
                if (b.height < min_height) {
                    if (b.y != shell.getLocation().y)
                        b.y -= (min_height - b.height);
                    b.height = min_height;
                }

                if (b.width < min_width) {
                    if (b.x != shell.getLocation().x)
                        b.x -= (min_width - b.width);
                    b.width = min_width;
                }
            }

            int ow = outlineFigure.getOutlineWidth();
            // Adds the new outer rectangle and cuts the new interior, so frame pieces left inside
            // the smaller hole are removed; the region is set before the bounds change.
            region.add(0, 0, b.width, b.height);
            region.subtract(ow, ow, b.width - 2 * ow, b.height - 2 * ow);
            shell.setRegion(region);
            shell.setBounds(b);
        }

        public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.SHIFT) {
                // Pressing or releasing Shift toggles square mode and redraws at once, without
                // waiting for the next mouse move.
                link = true;
                doResize();
            }
        }

        public void keyReleased(KeyEvent e) {
            if (e.keyCode == SWT.SHIFT) {
                link = false;
                doResize();
            }
        }
    }

    private void attachMoveListener(IFigure f) {
        MouseListenerAdapter.attach(f, new MouseListenerAdapter() {
            Point origin = null;

            @Override
            public void mousePressed(MouseEvent me) {
                // The press point is in shell-local coordinates; the drag places the shell so that
                // point stays under the pointer, e.g. grab (10, 5) and pointer at display (400,
                // 300) put the shell at (390, 295).
                origin = new Point(me.x, me.y);
                setCaptureButtonVisible(false);
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                origin = null;
                setCaptureButtonVisible(true);
            }

            @Override
            public void mouseDragged(MouseEvent me) {
                if (origin != null) {
                    Point p = shell.getDisplay().map(shell, null, me.x, me.y);
                    shell.setLocation(p.x - origin.x, p.y - origin.y);
                }
            }
        });
    }

    public boolean isVisible() {
        if (shell != null && shell.isVisible()) {
            return true;
        }
        return false;
    }

    public void setVisible(boolean b) {
        if (shell != null)
            shell.setVisible(b);
    }

    public void open() {

        // Does nothing while a shell reference exists, so repeated calls reuse the open window.
        if (shell == null) {
            init();
            shell.open();
        }

    }

    public void open(Shell parent) {

        // Always builds a new child shell and replaces the field, regardless of any shell already
        // referenced.
        shell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP);
        init();
        shell.open();

    }

    public void close() {
        if (shell != null) {
            // Closing a shell disposes it, which runs the dispose listeners that remove the shell
            // listener and free figures and region.
            if (!shell.isDisposed())
                shell.close();
            shell = null;
        }
    }

    /**
     * Defaults only; init overwrites both from the outline width and button size.
     */
    private int min_height = 50;

    private int min_width = 150;

    /**
     * Keeps the region in step with the button: its rectangle is added before showing and
     * subtracted before hiding. The visibility checks make repeat calls do nothing, so the
     * rectangle is never added or removed twice.
     */
    private void setCaptureButtonVisible(boolean isVisible) {
        if (isVisible && !captureButton.isVisible()) {
            positionCaptureButton();
            Rectangle fcb = captureButton.getBounds();
            region.add(new Rectangle(fcb.x, fcb.y, fcb.width, fcb.height));
            shell.setRegion(region);
            captureButton.setVisible(true);
        }
        else if (!isVisible && captureButton.isVisible()) {
            Rectangle fcb = captureButton.getBounds();
            region.subtract(new Rectangle(fcb.x, fcb.y, fcb.width, fcb.height));
            shell.setRegion(region);
            captureButton.setVisible(false);
        }
    }

    private void positionCaptureButton() {
        Rectangle b = shell.getBounds();
        // Centres the button horizontally just above the bottom frame with a one-pixel gap, e.g.
        // width 300, height 300, outline 3 and a 40x30 button give (130, 266).
        captureButton.setLocation((b.width - captureButton.getSize().x) / 2, b.height - outlineFigure.getOutlineWidth() - captureButton.getSize().y - 1);
    }

    private void disposeChildren(IFigure f) {
        // Disposes depth-first, children before their parent.
        for (Object element : f.getChildren()) {
            if (element instanceof IFigure) {
                disposeChildren((IFigure)element);
            }
        }
        if (f instanceof IDisposable)
            ((IDisposable)f).dispose();
    }

    private void captureScreenshot() {

        Image captureScreenshot;
        Rectangle b = shell.getBounds();
        try {
            int ow = outlineFigure.getOutlineWidth();

            while (shell.getDisplay().readAndDispatch());

            // Captures only the interior, inset by the outline width on every side, so the frame
            // itself is not in the image.
            captureScreenshot = ScreenshotTool.captureScreenshot(shell.getDisplay(), b.x + ow, b.y + ow, b.width - ow * 2, b.height - ow * 2);
        }
        catch (Exception e) {
            ScreenshotUIPlugin.log("Failed to capture screenshot.", e);
            return;
        }
        finally {
            // Runs on success and failure alike, so the button returns even when the capture
            // throws; on failure the error is logged and no listener is notified.
            setCaptureButtonVisible(true);
        }

        if (closeOnCapture) {
            // The close is queued, so listeners below receive the image while the shell still
            // exists.
            shell.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    close();
                }
            });
        }
        notifyScreenshotCaptured(captureScreenshot);
    }

    
    private void notifyScreenshotCaptured(Image image) {
        // Every listener gets the same Image instance; this window does not dispose it.
        for (IScreenshotListener next : listeners)
            next.screenshotCaptured(image);
    }

    
    public void setCloseOnCapture(boolean closeOnCapture) {
        this.closeOnCapture = closeOnCapture;
    }

    public void addScreenshotListener(IScreenshotListener listener) {
        // A listener that is already registered is ignored, so each one is notified once per
        // event.
        listeners.addIfAbsent(listener);
    }

    public void removeScreenshotListener(IScreenshotListener listener) {
        listeners.remove(listener);
    }
}
