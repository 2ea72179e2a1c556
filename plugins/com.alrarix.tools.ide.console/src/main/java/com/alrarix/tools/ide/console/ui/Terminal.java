package com.alrarix.tools.ide.console.ui;

import com.alrarix.tools.ide.console.core.ITerminalTransport;
import com.alrarix.tools.ide.console.core.ITerminalTransportListener;
import com.alrarix.tools.ide.console.core.ITerminalType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A canvas that emulates a simple character terminal.
 */
public class Terminal extends Canvas {

    /** The default height, in lines, of the terminal. */
    public static final int DEFAULT_TOTAL_HEIGHT = 100;

    /** ASCII code for Newline character. */
    public static final byte ASCII_NL = 10;

    /** ASCII code for Carriage Return character. */
    public static final byte ASCII_CR = 13;

    /** ASCII code for Backspace character. */
    public static final byte ASCII_BS = 8;

    /** ASCII code for Delete character. */
    public static final byte ASCII_DEL = 127;

    /** ASCII code for Bell character. */
    public static final byte ASCII_BELL = 7;

    /** ASCII code for Horizontal Tab character. */
    public static final byte ASCII_HT = 9;

    /** ASCII code for Nulll character. */
    public static final byte ASCII_NUL = 0;

    /** Control-C key combination. */
    public static final int CTRL_C = 3;

    /** Control-Z key combination. */
    public static final int CTRL_Z = 26;

    /** Arrow Up key. */
    public static final int ARROW_UP = 16;

    /** Arrow Down key. */
    public static final int ARROW_DOWN = 14;

    /** Arrow Left key. */
    public static final int ARROW_LEFT = 2;

    /** Arrow Right key. */
    public static final int ARROW_RIGHT = 6;

    private int totalHeight = DEFAULT_TOTAL_HEIGHT;

    private int viewWidth = 0;

    private int viewHeight = 0;

    private int topLine = 0;

    private int currentPos = 0;

    private int lineHeight = 0;

    private int charWidth = 0;

    private int tabStop = 8;

    private TerminalCell[][] frameBuffer = new TerminalCell[0][0];

    private Point cursor = new Point(0, 0);

    private boolean cursorEnabled = true;

    private ITerminalTransport transport;

    private ITerminalTransportListener transportListener;

    private Point selectionStart = new Point(-1, -1);

    private Point selectionEnd = new Point(-1, -1);

    private boolean selectionStarted = false;

    private boolean selecting = false;

    /**
     * Constructor for a Terminal.
     * 
     * @param parent
     *            the parent composite.
     * @param style
     */
    public Terminal(Composite parent, int style) {
        super(parent, style | SWT.V_SCROLL);

        installListeners();

        // Look up default font from properties
        String fontName = "terminal"; //$NON-NLS-1$
        try {
            Properties props = new Properties();
            Class cls = Terminal.class;
            InputStream stream = cls.getResourceAsStream("terminal.properties"); //$NON-NLS-1$
            if (stream != null) {
                props.load(stream);
                String font = props.getProperty("DefaultFont"); //$NON-NLS-1$
                if (font != null) {
                    fontName = font;
                }
            }
        } catch (IOException ioe) {
            //ignore errors here
        }

        FontData fontdata = new FontData(fontName, 10, SWT.NORMAL);
        setFont(new Font(Display.getDefault(), fontdata));
        setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        GC gc = new GC(this);

        FontMetrics metrics = gc.getFontMetrics();
        lineHeight = metrics.getHeight();
        charWidth = metrics.getAverageCharWidth();

        gc.dispose();

        transportListener = new ITerminalTransportListener() {
            public void handleIncomingData(byte data[], int length) {
                // A copy, handed over without waiting: the transport calls this holding its listener
                // lock, which the display thread takes to remove the listener (closing, Send File).
                final byte[] bufferedData = java.util.Arrays.copyOf(data, length);
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        if (!isDisposed())
                            insert(bufferedData, bufferedData.length);
                    }
                });
            }
        };
    }

    // //////////////////////////////////////
    // Main methods
    // //////////////////////////////////////

    /**
     * Setup the view so that there is enough room for the contents screenWidth and screenHeight. This
     * method must be called before making calls to draw anything.
     */
    protected void resizeView(int width, int height) {
        if (width == 0 && height == 0) {
            return;
        }
        TerminalCell newframe[][] = new TerminalCell[totalHeight][width];
        for (int i = 0; i < totalHeight; i++) {
            for (int j = 0; j < width; j++) {
                if (j < viewWidth) {
                    newframe[i][j] = frameBuffer[i][j];
                }
                if (newframe[i][j] == null) {
                    newframe[i][j] = new TerminalCell();
                }
            }
        }

        viewWidth = width;
        viewHeight = height;

        frameBuffer = newframe;
        redraw();
    }

    /**
     * Get the CellAt coordinatesm, taking into account scrolling.
     */
    protected TerminalCell getCellAt(int x, int y) {
        TerminalCell val = null;
        try {
            int realy = y + currentPos;
            if (realy >= totalHeight) {
                realy -= totalHeight;
            }
            val = frameBuffer[realy][x];
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            //doesn't exist
        }
        return val;
    }

    /**
     * Write a character into the viewing area.
     */
    protected void setCharAt(int x, int y, char val) {
        try {
            int realy = y + topLine;
            if (realy >= totalHeight) {
                realy -= totalHeight;
            }
            frameBuffer[realy][x].character = val;
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            //doesn't exist
        }
    }

    /**
     * Register internal listeners
     */
    protected void installListeners() {
        ScrollBar vscroll = getVerticalBar();

        addListener(SWT.Paint, new Listener() {
                    public void handleEvent(Event event) {
                        handlePaintEvent(event);
                    }
                });
        addListener(SWT.Resize, new Listener() {
                    public void handleEvent(Event event) {
                        handleResizeEvent(event);
                    }
                });
        addListener(SWT.Dispose, new Listener() {
                    public void handleEvent(Event event) {
                        handleDisposeEvent(event);
                    }
                });
        addListener(SWT.KeyDown, new Listener() {
                    public void handleEvent(Event event) {
                        handleKeyboardEvent(event);
                    }
                });
        addListener(SWT.KeyUp, new Listener() {
                    public void handleEvent(Event event) {
                        handleKeyboardEvent(event);
                    }
                });
        addListener(SWT.FocusIn, new Listener() {
                    public void handleEvent(Event event) {
                        GC gc = new GC(Terminal.this);
                        showCursor(gc);
                        gc.dispose();
                    }
                });
        addListener(SWT.FocusOut, new Listener() {
                    public void handleEvent(Event event) {
                        GC gc = new GC(Terminal.this);
                        hideCursor(gc);
                        gc.dispose();
                    }
                });
        addListener(SWT.MouseDown, new Listener() {
                    public void handleEvent(Event event) {
                        handleMouseDown(event);
                    }
                });
        addListener(SWT.MouseUp, new Listener() {
                    public void handleEvent(Event event) {
                        handleMouseUp(event);
                    }
                });
        addListener(SWT.MouseMove, new Listener() {
                    public void handleEvent(Event event) {
                        handleMouseMove(event);
                    }
                });

        if (vscroll != null) {
            vscroll.addListener(SWT.Selection, new Listener() {
                        public void handleEvent(Event event) {
                            handleVerticalScroll(event);
                        }
                    });
        }
    }

    /**
     * Writes a character to the transport from a keyboard event.
     */
    private void handleKeyboardEvent(Event event) {
        if (event.type == SWT.KeyDown) {
            if (event.character != '\u0000') {
                try {
                    if (transport != null) {
                        transport.write(event.character);
                    }
                } catch (IOException ioex) {
                    //what to do about exceptions at this point?
                }
            } else if (transport != null) {
                try {
                    switch (event.keyCode) {
                        case SWT.ARROW_UP:
                            transport.write(ARROW_UP);
                            break;
                        case SWT.ARROW_DOWN:
                            transport.write(ARROW_DOWN);
                            break;
                        case SWT.ARROW_LEFT:
                            transport.write(ARROW_LEFT);
                            break;
                        case SWT.ARROW_RIGHT:
                            transport.write(ARROW_RIGHT);
                            break;
                    }
                } catch (IOException ioex) {
                    //what to do about exceptions at this point?
                }
            }
        }
    }

    public boolean send(int character) {
        try {
            transport.write(character);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean send(String s) {
        byte[] array = s.getBytes();
        try {
            transport.write(array);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gets called just before the Terminal is disposed.
     * 
     * @param event
     *            contains information about the Event.
     */
    private void handleDisposeEvent(Event event) {
        if (transport != null) {
            transport.removeListener(transportListener);
        }
    }

    /**
     * Draw all the characters in the line to the screen.
     */
    private void drawLine(int line, GC gc) {
        int xoff = 0;
        StringBuffer buf = new StringBuffer(viewWidth);
        for (int j = 0; j < viewWidth; j++) {
            TerminalCell val = getCellAt(j, line);
            if (val != null) {
                if (val.character > 0) {
                    buf.append(val.character);
                } else {
                    buf.append(' ');
                }
            }
        }

        gc.drawString(buf.toString(), xoff, lineHeight * line);
    }

    /**
     * Called when a paint event occurs.
     * 
     * @param event
     *            contains information about the Event.
     */
    private void handlePaintEvent(Event event) {
        GC gc = event.gc;

        hideCursor(gc);
        for (int i = 0; i < viewHeight; i++) {
            drawLine(i, gc);
        }
        showCursor(gc);

        drawSelection(selectionStart, selectionEnd, true);
    }

    /**
     * Gets called from vertical scroll events.
     * 
     * @param event
     *            contains information about the Event.
     */
    private void handleVerticalScroll(Event event) {
        clearSelection();
        ScrollBar bar = getVerticalBar();

        int barMax = bar.getMaximum();
        int barThumb = bar.getThumb();
        int barPos = getVerticalBar().getSelection();

        int scrollLine = (barMax - barThumb - barPos) / lineHeight;

        int newCurrentPos = topLine - scrollLine;
        if (newCurrentPos < 0) {
            newCurrentPos = totalHeight + newCurrentPos;
        } else if (newCurrentPos > totalHeight) {
            newCurrentPos -= totalHeight;
        }

        if (newCurrentPos != currentPos) {
            currentPos = newCurrentPos;
            disableCursor();
            redraw();

            if (currentPos == topLine) {
                enableCursor();
            }
        }
    }

    /**
     * Gets called when resize events occur.
     * 
     * @param event
     *            contains information about the Event.
     */
    private void handleResizeEvent(Event event) {
        Rectangle rect = getClientArea();
        int newWidth = rect.width / charWidth;
        int newHeight = rect.height / lineHeight;

        resizeView(newWidth, newHeight);
        ScrollBar verticalBar = getVerticalBar();
        verticalBar.setValues(verticalBar.getSelection(), verticalBar.getMinimum(), totalHeight * lineHeight, rect.height,
                lineHeight, rect.height);
        verticalBar.setSelection(verticalBar.getMaximum());
    }

    /**
     * Clears the line the cursor is on.
     */
    public void clearLine() {
        clearLine(cursor.y);
    }

    /**
     * Clears a line the on the screen.
     */
    public void clearLine(int line) {
        for (int i = 0; i < viewWidth; i++) {
            setCharAt(i, line, ' ');
        }

        GC gc = new GC(this);
        drawLine(line, gc);
        gc.dispose();

    }

    /**
     * Clears the view. After clearing the screen it is redrawn.
     */
    public void clearScreen() {
        for (int i = 0; i < frameBuffer.length; i++) {
            for (int j = 0; j < frameBuffer[i].length; j++) {
                frameBuffer[i][j].clear();
            }
        }
        currentPos = 0;
        cursor.x = 0;
        cursor.y = 0;
        redraw();
    }

    /**
     * Draw a character at the given location. This routine also takes care of painting the cursor.
     */
    private void drawCharAt(GC gc, int x, int y, boolean invert) {
        TerminalCell cell = getCellAt(x, y);
        if (cell == null) {
            return;
        }

        char cval = cell.character;
        if (cval == 0) {
            cval = ' ';
        }
        StringBuffer buf = new StringBuffer();
        buf.append(cval);

        if (invert) {
            Color oldBackground = gc.getBackground();
            gc.setBackground(gc.getForeground());
            gc.setForeground(oldBackground);
        }

        gc.drawString(buf.toString(), x * charWidth, y * lineHeight);

        if (invert) {
            Color oldBackground = gc.getBackground();
            gc.setBackground(gc.getForeground());
            gc.setForeground(oldBackground);
        }

        Display display = Display.getDefault();
        display.update();
    }

    /**
     * Scrolls the screen up by 1 line.
     */
    protected void scrollUp() {
        boolean needRedraw = false;

        Display display = Display.getCurrent();
        display.update();

        if (topLine == currentPos) {
            scroll(0, 0, 0, lineHeight, viewWidth * charWidth, lineHeight * (viewHeight - 1), true);
        } else {
            needRedraw = true;
        }

        topLine += 1;
        if (topLine >= totalHeight) {
            topLine = 0;
        }

        currentPos = topLine;
        if (needRedraw) {
            redraw();
        }

        display.update();
    }

    /**
     * Draws the cursor if it is enabled.
     * 
     * @param gc
     *            The gc to draw with.
     */
    protected void showCursor(GC gc) {
        if (cursorEnabled) {
            drawCharAt(gc, cursor.x, cursor.y, true);
        }
    }

    /**
     * Hides the cursor, if it is visible.
     * 
     * @param gc
     *            The GC to use for drawing.
     */
    protected void hideCursor(GC gc) {
        if (cursorEnabled) {
            drawCharAt(gc, cursor.x, cursor.y, false);
        }
    }

    protected void enableCursor() {
        cursorEnabled = true;
    }

    protected void disableCursor() {
        if (cursorEnabled) {
            GC gc = new GC(this);
            hideCursor(gc);
            gc.dispose();
        }
        cursorEnabled = false;
    }

    private void insert(GC gc, int character) {
        enableCursor();

        if (currentPos != topLine) {
            currentPos = topLine;
            redraw();
        }

        clearSelection();

        boolean handled = true;
        switch (character) {
            case ASCII_NUL:
                //ignore
                break;
            case ASCII_NL:
                cursor.y += 1;
                clearLine();

                if (cursor.y >= viewHeight) {
                    cursor.y = viewHeight - 1;
                    scrollUp();
                }
                break;
            case ASCII_CR:
                disableCursor();
                cursor.x = 0;
                enableCursor();
                break;
            case ASCII_HT:
                int spaces = tabStop - (cursor.x % tabStop);
                for (int i = 0; i < spaces; i++) {
                    insert(gc, ' ');
                }
                break;
            case ASCII_BS:
                if (cursor.x > 0) {
                    cursor.x--;
                }
                drawCharAt(gc, cursor.x + 1, cursor.y, false);
                break;
            case ASCII_BELL:
                Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                Display.getDefault().beep();
                            }
                        });
                break;
            default:
                handled = false;
        }

        if (!handled) {
            setCharAt(cursor.x, cursor.y, (char) character);
            drawCharAt(gc, cursor.x, cursor.y, false);

            cursor.x += 1;
            if (cursor.x >= viewWidth) {
                cursor.y += 1;
                clearLine();

                if (cursor.y >= viewHeight) {
                    cursor.y = viewHeight - 1;
                    scrollUp();
                }
                cursor.x = 0;
            }
        }
    }

    private void insert(byte[] bytes, int count) {
        GC gc = new GC(this);
        hideCursor(gc);
        for (int i = 0; i < count; i++) {
            insert(gc, (int) bytes[i]);
        }
        showCursor(gc);
        gc.dispose();
    }

    public void setTransport(ITerminalTransport transport) {
        if (this.transport != null) {
            this.transport.removeListener(transportListener);
        }

        this.transport = transport;

        if (transport != null) {
            transport.addListener(transportListener);
        }
    }

    public void setTerminalType(ITerminalType type) {

    }

    public void redraw() {
        super.redraw();
    }

    public void redraw(int x, int y, int width, int height, boolean all) {
        super.redraw(x, y, width, height, all);
    }

    /**
     * Draw (or erase) the selection over the given region.
     * 
     * @param s
     *            Start point
     * @param e
     *            End point
     * @param showSelection
     *            true for inverted selection, false for normal
     */
    private void drawSelection(Point s, Point e, boolean showSelection) {
        if (s.x < 0 || s.y < 0 || e.x < 0 || e.y < 0) {
            return;
        }

        GC gc = new GC(this);

        int startY = Math.min(s.y, e.y);
        int endY = Math.max(s.y, e.y);
        int startX = Math.min(s.x, e.x);
        int endX = Math.max(s.x, e.x);

        for (int y = startY; y <= endY; y++) {
            for (int x = startX; x <= endX; x++) {
                drawCharAt(gc, x, y, showSelection);
            }
        }

        gc.dispose();
    }

    public void clearSelection() {
        drawSelection(selectionStart, selectionEnd, false);
        selectionStart.y = selectionStart.x = -1;
        selectionStart.y = selectionEnd.x = -1;

        selecting = false;
    }

    public String getSelection() {
        if (selectionStart.x < 0 || selectionStart.y < 0 || selectionEnd.x < 0 || selectionEnd.y < 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        int startY = Math.min(selectionStart.y, selectionEnd.y);
        int endY = Math.max(selectionStart.y, selectionEnd.y);
        int startX = Math.min(selectionStart.x, selectionEnd.x);
        int endX = Math.max(selectionStart.x, selectionEnd.x);

        for (int y = startY; y <= endY; y++) {
            for (int x = startX; x <= endX; x++) {
                TerminalCell cell = getCellAt(x, y);
                if (cell != null) {
                    buffer.append(cell.character);
                }
            }
            if (y + 1 <= endY) {
                buffer.append('\n');
            }
        }

        return buffer.toString();
    }

    private Point getCellFromPixel(int x, int y) {
        int cellx = x / charWidth;
        int celly = y / lineHeight;

        return new Point(cellx, celly);
    }

    /**
     * Handle the mouse down for selection
     */
    private void handleMouseDown(Event event) {

        if (event.button == 1) {
            clearSelection();
            selectionStart = getCellFromPixel(event.x, event.y);
            selectionEnd = getCellFromPixel(event.x, event.y);
            selectionStarted = true;
        }
    }

    /**
     * Handle the mouse up during selection
     */
    private void handleMouseUp(Event event) {
        if (selectionStarted) {
            clearSelection();
            selectionStarted = false;
        }

        if (selecting) {
            selecting = false;
        }
    }

    /**
     * Handle the mouse Move during selection
     */
    private void handleMouseMove(Event event) {
        if (selectionStarted) {
            selecting = true;
            selectionStarted = false;
        }

        if (selecting) {
            Point oldEnd = new Point(selectionEnd.x, selectionEnd.y);
            Point erase = new Point(0, 0);

            selectionEnd = getCellFromPixel(event.x, event.y);

            boolean growing = true;
            if ((oldEnd.x < selectionStart.x && selectionEnd.x > oldEnd.x)
                    || (oldEnd.x > selectionStart.x && selectionEnd.x < oldEnd.x)) {
                //Shrinking rectangle
                erase.x = selectionEnd.x;
                erase.y = selectionStart.y;

                drawSelection(oldEnd, erase, false);
                growing = false;
            }

            if ((oldEnd.y < selectionStart.y && selectionEnd.y > oldEnd.y)
                    || (oldEnd.y > selectionStart.y && selectionEnd.y < oldEnd.y)) {
                //shrinking rectangle
                erase.y = selectionEnd.y;
                erase.x = selectionStart.x;

                drawSelection(oldEnd, erase, false);
                growing = false;
            }

            //Expand the selection rectangle
            if (growing) {

                drawSelection(selectionStart, selectionEnd, true);
            }
        }
    }
}
