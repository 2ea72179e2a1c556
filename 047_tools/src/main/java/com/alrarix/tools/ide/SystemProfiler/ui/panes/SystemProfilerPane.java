/*
 * Draws a scrollable tree of trace elements on an SWT canvas as layered off-screen images, and
 * turns mouse and key input into expand/collapse, element selection, time-range selection,
 * tooltips and printing. paintControl drives each repaint: updateAllImages creates or refreshes
 * the cached data, IPC and bookmarks layers, and combineAllImages redraws selection and text onto
 * the combined image, stacks the cached layers over it and copies the result to the screen.
 * drawElements and drawElement walk the element tree through the drawer, and mouse2ElementInfo
 * repeats the same walk to map a mouse y back to a row. A PaneInfo must be set before
 * createControls, because the scrollbar setup and the handlers read it. Most methods bracket their
 * work with ProfilingManager entry and exit records.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Purpose: common functionality for graphic panes 
 *
 */

public abstract class SystemProfilerPane implements ISystemProfilerPane, IPaneInfoListener, PaintListener, KeyListener {
	/**
	 * Horizontal indent of top-level names. Each nesting level adds CHILDREN_NAME_OFFSET, so a
	 * name two levels deep starts at 5 + 2 * 20 = 45 pixels, both when drawing and when
	 * hit-testing the mouse.
	 */
	public static final int PARENT_NAME_OFFSET = 5;
	public static final int CHILDREN_NAME_OFFSET = 20;
	
	// paned area
	protected Canvas canvas = null;
	
	/**
	 * Colors released in dispose; transparentColor is created in createControls and fills the
	 * overlay layers before anything is drawn on them.
	 */
	protected Color backgroundColor = null;
	protected Color foregroundColor = null;
	protected Color selectionColor = null;
	protected Color transparentColor = null;

	/**
	 * Shared view state (top row index, element tree, filter, selections, markers); set through
	 * setPaneInfo, which also registers this pane as its listener.
	 */
	protected PaneInfo paneInfo = null;
	protected PaletteData paletteData = null;
	
	/**
	 * drawElement, the mouse mapping and the tooltips all call drawer.setup(gc, element) before
	 * asking it for heights or drawing, because its answers depend on the element last set up.
	 */
	protected ISystemProfilerDrawer drawer = null;
	protected IIPCDrawer ipcDrawer = null;
	
	/**
	 * Off-screen layers. The data, IPC and bookmarks images are cached between paints and
	 * refreshed only when null (created) or flagged damaged (refilled); the combined image is
	 * redrawn on every paint from these layers.
	 */
	protected Image combinedImage = null;
	protected Image bookmarksImage = null;
	protected boolean bookmarksImageDamaged = false;
	protected Image IPCImage = null;
	protected boolean IPCImageDamaged = false;
	protected Image dataImage = null;
	protected boolean dataImageDamaged = false;
	
	/**
	 * Set by redrawOnCycles; selection is redrawn directly on every paint anyway, so this flag
	 * only feeds the imagesRedrawn counter and is cleared in combineAllImages.
	 */
	protected boolean selectionDamaged = false;
	
	// scrolling area
	protected ScrollBar VScrollbar = null;
    /**
     * Rows that fully fit on the canvas in the last fill pass, used as the scrollbar thumb and
     * page size; -1 until the first paint. totalElements counts every filtered-in row walked,
     * including those scrolled above the top.
     */
    protected int displayedElements = -1;
    protected int totalElements = -1;

    // mouse 2 cycles conversion
	protected boolean rangeSelectionActive = false;
    protected double pixelsPerCycle = 1;
    protected double cyclesPerPixel = 1;

    /**
     * Created in createControls and released in dispose; setCursor chooses among them.
     */
    protected Cursor rangeCursor = null;
    protected Cursor waitCursor = null;
    protected Cursor diskReadCursor = null;
    protected Cursor redrawCursor = null;

    //*** public methods
    
    /**
     * @see ISystemProfilerPane#createControls(Canvas)
     */
    public void createControls(Canvas l_canvas) {

        // Entry and exit are recorded only while profiling is on; each early return below records
        // its own exit so entries and exits stay paired.
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_createControls, METHOD_PARAMETERS_createControls));
        }
        
        // All listeners below are attached to this canvas, and every image is sized from its
        // client area.
        canvas = l_canvas;

        rangeCursor = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEWE);
        waitCursor = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
        // The disk-read and redraw cursors are built from plugin image registry entries, with the
        // hotspot at the top-left corner.
        diskReadCursor = new Cursor(Display.getDefault(), SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor("DISK_READ").getImageData(), 0, 0);
        redrawCursor = new Cursor(Display.getDefault(), SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor("REDRAW").getImageData(), 0, 0);
        
        // Palette used for every layer image created in createImage; transparentColor is taken
        // from the same palette.
        paletteData = new PaletteData(0x000000,0x000000,0x000000);
        transparentColor = new Color(Display.getDefault(), paletteData.getRGB(4));
        
        // A resize only drops the cached images. The next paint sees them null and recreates them
        // at the new client-area size, and until then isMouseEventValid rejects mouse events
        // because combinedImage and dataImage are null.
        canvas.addControlListener(new ControlListener(){

			public void controlMoved(ControlEvent e) {
			}

			// Each image is disposed before being nulled so its native resources are freed, not
			// just dropped.
			public void controlResized(ControlEvent e) {
				if ( dataImage != null ) {
					dataImage.dispose();
					dataImage = null;
				}
				if ( IPCImage != null ) {
					IPCImage.dispose();
					IPCImage = null;
				}
				if ( bookmarksImage != null ) {
					bookmarksImage.dispose();
					bookmarksImage = null;
				}
				if ( combinedImage != null ) {
					combinedImage.dispose();
					combinedImage = null;
				}
			}
        });        

        // keyPressed on this class handles print and profiler shortcut keys.
        canvas.addKeyListener(this);
        
        canvas.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			// Left-button press: a click on a row's arrow or name is consumed by
			// elementInfoAction; otherwise it starts or extends a time-range selection that
			// mouseMove and mouseUp continue.
			public void mouseDown(MouseEvent e) {

		        if (ProfilingManager.getProfilingManager().isProfiling()){
		            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseDown, METHOD_PARAMETERS_mouseDown));
		        }

				// Focus is taken first, even for invalid events, so the status bar is updated by
				// forceFocus.
				forceFocus();
				
				// Only button 1 inside the client area, and only once the images exist, is
				// handled.
				if ( ! isMouseEventValid(e, 1) )
				{
			        if (ProfilingManager.getProfilingManager().isProfiling()){
			            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseDown, METHOD_PARAMETERS_mouseDown));
			        }
			        return;
				}
	
				// Null when the press lies below the last row or in the band reserved at the
				// bottom of the canvas.
				Mouse2ElementInfo elementInfo = mouse2ElementInfo(e);
				if ( elementInfo != null )
				{
					// elementInfoAction returns true when it toggled expansion or changed
					// selection; only otherwise is a range selection started.
					if ( elementInfoAction(elementInfo, e) == false )
					{
						// perform action
						if ( isSupported(1) )
						{
							// The stateMask comparisons are exact: Shift alone with an existing
							// selection moves the end; any other state except Ctrl alone starts a
							// new range at the press point.
							if ( (e.stateMask == SWT.SHIFT) && paneInfo.getTimeRangeSelection().isSelection() )
							{
								setMouseRangeEvent(END_EVENT, elementInfo, e);
								rangeSelectionActive = true;
							}
							else
								if ( e.stateMask != SWT.CTRL )
								{
									// Setting rangeSelectionActive lets mouseMove drag the end and
									// mouseUp finish it.
									setMouseRangeEvent(START_EVENT, elementInfo, e);
									rangeSelectionActive = true;
								}
							// Switches to the range cursor whenever range selection is supported
							// here, even when Ctrl alone started no range.
							setCursor(2);
						}
					}
				}

		        if (ProfilingManager.getProfilingManager().isProfiling()){
		            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseDown, METHOD_PARAMETERS_mouseDown));
		        }
			}

			// Finishes a drag by setting the range end at the release point and restoring the
			// normal cursor.
			public void mouseUp(MouseEvent e) {

		        if (ProfilingManager.getProfilingManager().isProfiling()){
		            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseUp, METHOD_PARAMETERS_mouseUp));
		        }

		        if ( ! isMouseEventValid(e, 1) )
				{
			        if (ProfilingManager.getProfilingManager().isProfiling()){
			            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseUp, METHOD_PARAMETERS_mouseUp));
			        }
			        return;
				}

				if ( isSupported(1) )
				{
					// A release without a prior valid press leaves the selection untouched.
					if ( rangeSelectionActive )
					{
						Mouse2ElementInfo elementInfo = mouse2ElementInfo(e);
						if ( elementInfo != null )
							setMouseRangeEvent(END_EVENT, elementInfo, e);
						rangeSelectionActive = false;
						setCursor(0);
					}
				}

		        if (ProfilingManager.getProfilingManager().isProfiling()){
		            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseUp, METHOD_PARAMETERS_mouseUp));
		        }
			}
        });

        canvas.addMouseMoveListener(new MouseMoveListener(){
			// Motion events report button 0, so isMouseEventValid(e, 0) here just checks that the
			// pointer is inside the client area and that the images exist.
			public void mouseMove(MouseEvent e) {

		        if (ProfilingManager.getProfilingManager().isProfiling()){
		            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseMove, METHOD_PARAMETERS_mouseMove));
		        }

		        // Leaving the client area during a drag cancels the drag; the end already set by
		        // earlier moves is kept.
		        if ( ! isMouseEventValid(e, 0) )
				{
					if ( rangeSelectionActive )
					{
						rangeSelectionActive = false;
						setCursor(0);
					}
			        if (ProfilingManager.getProfilingManager().isProfiling()){
			            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseMove, METHOD_PARAMETERS_mouseMove));
			        }
			        return;
				}

				// While dragging, each move inside a row updates the range end.
				if ( rangeSelectionActive )
				{
					Mouse2ElementInfo elementInfo = mouse2ElementInfo(e);
					if ( elementInfo != null )
						setMouseRangeEvent(END_EVENT, elementInfo, e);
				}
		        if (ProfilingManager.getProfilingManager().isProfiling()){
		            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseMove, METHOD_PARAMETERS_mouseMove));
		        }
			}
        });

        canvas.addMouseTrackListener(new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {
			}

			public void mouseExit(MouseEvent e) {
			}

			// Hover shows a tooltip for the row under the pointer, or clears it when the pointer
			// is over no row.
			public void mouseHover(MouseEvent e) {

		        if (ProfilingManager.getProfilingManager().isProfiling()){
		            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseHover, METHOD_PARAMETERS_mouseHover));
		        }
		        
		        if ( ! isMouseEventValid(e, 0) )
				{
			        if (ProfilingManager.getProfilingManager().isProfiling()){
			            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseHover, METHOD_PARAMETERS_mouseHover));
			        }
			        return;
				}

				// Same row lookup as for clicks; elementHoverAction picks the tooltip from where
				// in the row the pointer is.
				Mouse2ElementInfo elementInfo = mouse2ElementInfo(e);
				if ( elementInfo != null )
				{
					elementHoverAction(elementInfo, e);
				}
				else
				{
					// Clears any stale tooltip from a previous row.
					getCanvas().setToolTipText(null);
				}
				
			        if (ProfilingManager.getProfilingManager().isProfiling()){
			            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouseHover, METHOD_PARAMETERS_mouseHover));
			        }
			}
        });

		// Painting is done by paintControl on this class.
		canvas.addPaintListener(this);

		// create scrollbar
		VScrollbar = canvas.getVerticalBar();
		// Selection is the top row index, maximum the number of usable elements, and thumb, page
		// increment and page size are displayedElements, which is still -1 before the first paint;
		// paintControl resets these values on every paint.
		VScrollbar.setValues(paneInfo.getTopElementIndex(), 0, paneInfo.getElementsStates().getAllUsableElements().length, displayedElements, 1, displayedElements);
		VScrollbar.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Scrolling only updates the top row index in PaneInfo; the repaint is expected to
				// follow from PaneInfo notifying its listeners.
				paneInfo.setTopElementIndex(VScrollbar.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
			});

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_createControls, METHOD_PARAMETERS_createControls));
        }
	}

	/**
	 * Per-paint counters. The image flags are distinct bits and each is added at most once per
	 * paint, so the sums read as bit masks, e.g. creating combined and data images gives 1 + 4 =
	 * 5.
	 */
	long imagesCreated = 0;
	long imagesRedrawn = 0;
	/**
	 * Records whether paintControl changed the cursor, so it restores it at the end.
	 */
	boolean resetCursor = false;
	
	/**
	 * Passed to setMouseRangeEvent to choose between setting the first or the last cycle of the
	 * range.
	 */
	protected static final int START_EVENT = 0;
    protected static final int END_EVENT = 1;
    
    /* (non-Javadoc)
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	public void paintControl(PaintEvent e) {
		
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_paintControl, METHOD_PARAMETERS_paintControl));
        }
		
		// Reset so the counters describe only this paint.
		imagesCreated = 0;
		imagesRedrawn = 0;
		resetCursor = false;

		// Clamps a top index left past the end, for example after rows were collapsed or filtered
		// out, back to the first row.
		if ( paneInfo.getTopElementIndex() >= paneInfo.getElementsStates().getAllUsableElements().length )
			paneInfo.setTopElementIndex(0);

		// During a drag the range cursor is left alone; otherwise setCursor(4) falls to the
		// default branch and sets the normal cursor, and resetCursor restores it after painting.
		if ( ! rangeSelectionActive )
		{
			setCursor(4);
			resetCursor = true;
		}
		

		// X axis configuration
		paneInfo.getCyclesConvertor().setTargets(getCanvas(), paneInfo.getEventAccessor());

		// Order matters: the cached layers must exist and be current before combineAllImages
		// copies them; the fill passes also recompute displayedElements used just below.
		updateAllImages();
		combineAllImages(e);

		// The thumb size comes from the rows counted during this paint, so the scrollbar tracks
		// the current canvas height and expansion state.
		VScrollbar.setValues(paneInfo.getTopElementIndex(), 0, paneInfo.getElementsStates().getAllUsableElements().length, displayedElements, 1, displayedElements);
		
		// Only the focused pane writes the status line.
		if ( canvas.isFocusControl() == true )
			updateStatusBar();

		if ( resetCursor )
			setCursor(0);

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_paintControl, METHOD_PARAMETERS_paintControl));
        }
	}
	
	/**
	 * redraw all img according to ALL_IMAGES,IPC_IMAGE,... define
	 */
	protected void updateAllImages() {
		
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_updateAllImages));
        }

		// re-draw ....
		if ( combinedImage == null ) {
			// Creation also fills the layer, so a created image is never refilled in the same
			// paint.
			createImage(COMBINED_IMAGE);
			imagesCreated += COMBINED_IMAGE;
		}

		// The bookmarks layer exists only while there are search markers and the pane supports
		// them; combineAllImages draws it under the same test.
		if ( isSupported(4) && ( getPaneInfo().getSearchMarkers().length > 0 ) ) {
			if ( bookmarksImage == null ) {
				createImage(BOOKMARKS_IMAGE);
				imagesCreated += BOOKMARKS_IMAGE;
			}
			else
				if ( bookmarksImageDamaged ) {
					fillImage(BOOKMARKS_IMAGE);
					imagesRedrawn += BOOKMARKS_IMAGE;
				}
		}

		// The data layer is always present; isMouseEventValid and the mouse mapping depend on it
		// being non-null.
		if ( dataImage == null ) {
			createImage(DATA_IMAGE);
			imagesCreated += DATA_IMAGE;
		}
		else
			if ( dataImageDamaged ) {
				fillImage(DATA_IMAGE);
				imagesRedrawn += DATA_IMAGE;
			}

		// The IPC layer is created or refilled only while IPC is visible and supported.
		if ( getPaneInfo().isIPCVisible() && isSupported(32) ) {
			if ( IPCImage == null ) {
				createImage(IPC_IMAGE);
				imagesCreated += IPC_IMAGE;
			}
			else
				if ( IPCImageDamaged ) {
					fillImage(IPC_IMAGE);
					imagesRedrawn += IPC_IMAGE;
				}
		}

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_updateAllImages));
        }
	}

	/**
	 * paint all images onto combined image
	 * @param e
	 */
	protected void combineAllImages(PaintEvent e) {

		// paint all images onto the combined image
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_combineAllImages, METHOD_PARAMETERS_combineAllImages));
        }

		// Selection is painted straight onto the combined image below, so damage here only updates
		// the counter.
		if ( selectionDamaged )
			imagesRedrawn += SELECTION_IMAGE;

		// clip the paint area to the combined image
		e.x = Math.max(e.x,0);
		// Clamping keeps the copied region inside the combined image, which can be smaller than
		// the damaged area reported by the event.
		e.y = Math.max(e.y,0);
		e.width = Math.min(e.width,combinedImage.getBounds().width);
		e.height = Math.min(e.height,combinedImage.getBounds().height);

		// The combined image is cleared to the background and rebuilt on every paint; layers are
		// drawn bottom to top: selection and range markers, names, IPC, data, then bookmarks.
		GC gc = new GC(combinedImage);
		gc.setBackground(backgroundColor);
		gc.fillRectangle(canvas.getClientArea().x, canvas.getClientArea().y, canvas.getClientArea().width, canvas.getClientArea().height);

		// selection -> range selection -> range markers
		fillImage(gc, false, false, true, true, true, false, false);
		// Selection was just repainted, so the damage flag can be dropped.
		selectionDamaged = false;

		// texts
		fillImage(gc, true, false, false, false, false, false, false);

		// IPCImage is drawn only under the conditions updateAllImages used to create it, so a
		// missing IPC layer is not drawn.
		if ( paneInfo.isIPCVisible() && paneInfo.isIPCVisible() ) {
			if ( isSupported(32) )
				gc.drawImage(IPCImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
		}

		// The data layer was filled with transparentColor and the transparent pixel was set when
		// it was created, so areas without graphics let the names and selection underneath show
		// through.
		gc.drawImage(dataImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
        
		if ( ( getPaneInfo().getSearchMarkers().length > 0 ) && isSupported(4))
			gc.drawImage(bookmarksImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);

		gc.dispose();
		// Only the clipped damaged region is copied from the off-screen image to the screen.
		e.gc.drawImage(combinedImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
		
		if ( ProfilingManager.getProfilingManager().isProfiling() ) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_combineAllImages, METHOD_PARAMETERS_combineAllImages));
		}
	}
	
	/**
	 * Print the contents to the selected printer
	 */
	public void printDisplay() {
		Display.getDefault();
		// Opens the platform print dialog; a null result means the user cancelled and nothing is
		// printed.
		PrintDialog printDialog = new PrintDialog(Display.getCurrent().getActiveShell());
		PrinterData printerData = printDialog.open();
		if ( printerData != null ) {
			Printer printer = new Printer(printerData);
			printer.startJob("System Profiler");

			GC gc = new GC(printer);
			Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			Point dpi = printer.getDPI();

			// Margins are one inch on the left and half an inch at the top, shifted by the printer
			// trim; e.g. at 600 dpi with zero trim they are 600 and 300 device pixels.
			int leftMargin = dpi.x + trim.x;
			int topMargin = dpi.y / 2 + trim.y;
            
			// Uses the smaller of the width and height ratios so the image keeps its aspect and
			// fits both ways; e.g. 3600 free pixels over a 900-pixel-wide image gives 4.0, and
			// 4600 free over a 1000-pixel-tall one gives 4.6, so 4.0 is used.
			float scale = Math.min(
					(float)(((float)printer.getClientArea().width - 2*leftMargin) / combinedImage.getBounds().width),
					(float)(((float)printer.getClientArea().height - 2*topMargin) / combinedImage.getBounds().height));
	
			// Scaled size in printer pixels, truncated toward zero.
			int width = (int)(combinedImage.getBounds().width * scale);
			int height = (int)(combinedImage.getBounds().height * scale);

			// A header of title, resource name, time range, index range and pane name is printed
			// above the image, each line moving topMargin down by its text height (a blank line
			// after the title and the index range).
			printer.startPage();
			String name = "QSS System Profiler";
			gc.drawText(name, leftMargin, topMargin);
            topMargin += gc.textExtent(name).y * 2;

			name = new StringBuffer("File name : ").append(getPaneInfo().getResource().getName()).toString();
            gc.drawText(name, leftMargin, topMargin);
        topMargin += gc.textExtent(name).y;

			name = new StringBuffer("From ").append(TimeFmt.toString(paneInfo.getEventAccessor().getStartTime(), true)).append(" to ").append(TimeFmt.toString(paneInfo.getEventAccessor().getEndTime(), true)).toString();
            gc.drawText(name, leftMargin, topMargin);
            topMargin += gc.textExtent(name).y;

			name = new StringBuffer("Index ").append(paneInfo.getEventAccessor().getStartIndex()).append(" to ").append(paneInfo.getEventAccessor().getEndIndex()).toString();
			gc.drawText(name, leftMargin, topMargin);
            topMargin += gc.textExtent(name).y * 2;

            name = getPaneInfo().getPaneName();
            gc.drawText(name, leftMargin,topMargin);
            topMargin += gc.textExtent(name).y;
            
			// Copies the whole combined image as last painted, scaled into the rectangle below the
			// header, then frames it.
			gc.drawImage(combinedImage,
				combinedImage.getBounds().x, combinedImage.getBounds().y,
				combinedImage.getBounds().width, combinedImage.getBounds().height,
				leftMargin, topMargin, width, height);
			
			gc.drawRectangle(leftMargin, topMargin, width, height);
			
			printer.endPage();
			
			gc.dispose();
			printer.endJob();

			// Force a yield to get the printer job going
			try{synchronized(printer){printer.wait(1);}}catch(InterruptedException ie){}
			
			// The printer is disposed only after the job has ended and the GC was released.
			printer.dispose();

		}
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_keyPressed, METHOD_PARAMETERS_keyPressed));
        }
		
		// Single-character shortcuts: p prints the pane, 1 toggles profiling, 2 clears and 3
		// prints the profiling data; other keys are ignored.
		switch( e.character ) {
			case 'p' : printDisplay(); 
				break;
			case '1' : ProfilingManager.getProfilingManager().toggle();
				break;
			case '2' : ProfilingManager.getProfilingManager().clear();
				break;
			case '3' : ProfilingManager.getProfilingManager().print();
				break;
			default:break;
		}

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_keyPressed, METHOD_PARAMETERS_keyPressed));
        }

	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
	}

	//*** protected methods

    /**
	 * check if this event is valid or not
	 * @param e Event to check
	 * @param button Desired button
	 * @return True if event is inside area, false otherwise 
	 */
	protected boolean isMouseEventValid(MouseEvent e, int button) {
		// Both images must exist: after a resize they are null until the next paint, and the mouse
		// mapping draws through a GC on dataImage.
		if ( (combinedImage != null) && (dataImage != null) ) {
			// Edges are inclusive, so x equal to the client width still counts as inside.
			if ((e.button == button) && (e.x >= 0) && (e.x <= canvas.getClientArea().width) && (e.y >= 0 ) && (e.y <= canvas.getClientArea().height))
				return true;
		}
		return false;
	}

	/**
	 * Update the status bar according to the canvas contents
	 */
	protected void updateStatusBar() {

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_updateStatusBar));
        }

		// Clears the status line of the active profiler editor, if any.
		if ( SystemProfilerEditor.getActiveEditor() != null ) 
			SystemProfilerEditor.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().setMessage(null);

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_updateStatusBar));
        }
	}

    /* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getCanvas()
	 */
	public Canvas getCanvas() {
		return canvas;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#setPaneInfo(com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo)
	 */
	public void setPaneInfo(PaneInfo info) {
		// Detaches from the previous PaneInfo so it stops notifying this pane.
		if ( paneInfo != null )
			paneInfo.removeListener(this);
		paneInfo = info;
		paneInfo.addListener(this);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getPaneInfo()
	 */
	public PaneInfo getPaneInfo() {
		return paneInfo;
	}

	/**
	 * Create this image type
     * @param type One of the following: COMBINED_IMAGE, SELECTION_IMAGE, DATA_IMAGE, IPC_IMAGE, BOOKMARKS_IMAGE, ALL_IMAGES
	 */
	public void createImage(int type) {

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_createImage, METHOD_PARAMETERS_createImage));
        }

		// Each requested flag is tested separately, so one call can rebuild several layers; old
		// images are disposed before replacement.
		if ( (type & COMBINED_IMAGE) > 0 ) {
			if ( combinedImage != null )
				combinedImage.dispose();

			// Every layer is as large as the client area at the display depth; a zero-sized client
			// area gives a zero-sized image.
			ImageData imageData = new ImageData(canvas.getClientArea().width, canvas.getClientArea().height, Display.getDefault().getDepth(), paletteData);
			combinedImage = new Image(Display.getDefault(), imageData);
		}

		if ( (type & BOOKMARKS_IMAGE) > 0 ) {
			if ( bookmarksImage != null )
				bookmarksImage.dispose();

			ImageData imageData = new ImageData(canvas.getClientArea().width, canvas.getClientArea().height, Display.getDefault().getDepth(), paletteData);
			// Overlay layers mark one pixel value as transparent so that, when stacked in
			// combineAllImages, only what was drawn on them covers the layers below.
			imageData.transparentPixel = 4;
			bookmarksImage = new Image(Display.getDefault(), imageData);

			// A new overlay is filled at once, which is why updateAllImages does not refill what
			// it has just created.
			fillImage(BOOKMARKS_IMAGE);
		}

		if ( (type & DATA_IMAGE) > 0 ) {
			if ( dataImage != null )
				dataImage.dispose();

			ImageData imageData = new ImageData(canvas.getClientArea().width, canvas.getClientArea().height, Display.getDefault().getDepth(), paletteData);
			imageData.transparentPixel = 4;
			dataImage = new Image(Display.getDefault(), imageData);

			fillImage(DATA_IMAGE);
		}

		if ( (type & IPC_IMAGE) > 0 ) {
			if ( IPCImage != null )
				IPCImage.dispose();

			ImageData imageData = new ImageData(canvas.getClientArea().width, canvas.getClientArea().height, Display.getDefault().getDepth(), paletteData);
			imageData.transparentPixel = 4;
			IPCImage = new Image(Display.getDefault(), imageData);

			fillImage(IPC_IMAGE);
		}

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_createImage, METHOD_PARAMETERS_createImage));
        }
	}
	
	/**
	 * Fill specific image. Call fillImage(GC). 
	 * @param desiredImage
	 */
	protected void fillImage(int desiredImage) {

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_fillImage, METHOD_PARAMETERS_fillImage_1));
        }

		// Each layer is cleared to transparentColor, then only its own kind of content is drawn by
		// the eight-flag fillImage, and its damage flag is cleared.
		if ( (desiredImage & BOOKMARKS_IMAGE) > 0 )
		{
			GC gc = new GC(bookmarksImage);
			gc.setBackground(transparentColor);
			gc.fillRectangle(0,0,bookmarksImage.getBounds().width,bookmarksImage.getBounds().height);
			fillImage(gc, false, false, false, false, false, true, false);
			gc.dispose();
			bookmarksImageDamaged = false;
		}

		if ( (desiredImage & DATA_IMAGE) > 0 )
		{
			GC gc = new GC(dataImage);
			gc.setBackground(transparentColor);
			gc.fillRectangle(0,0,dataImage.getBounds().width,dataImage.getBounds().height);
			// Only the graphic flag is set, so rows get their data graphics but no names or
			// selection.
			fillImage(gc, false, true, false, false, false, false, false);
			gc.dispose();
			dataImageDamaged = false;
		}

		if ( (desiredImage & IPC_IMAGE) > 0 )
		{
			// The IPC layer is refilled only while IPC is visible and supported; otherwise it
			// keeps its old content and damage flag.
			if ( paneInfo.isIPCVisible() && isSupported(32) )
			{
				GC gc = new GC(IPCImage);
				gc.setBackground(transparentColor);
				gc.fillRectangle(0,0,IPCImage.getBounds().width,IPCImage.getBounds().height);
				fillImage(gc, false, false, false, false, false, false, true);
				gc.dispose();
				IPCImageDamaged = false;
			}
		}
        
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_fillImage, METHOD_PARAMETERS_fillImage_1));
        }
	}

	/**
	 * Update the image
	 * @param gc
	 * @param drawText
	 * @param drawGraphic
	 */
	protected void fillImage(GC gc, boolean drawText, boolean drawGraphic, boolean drawSelection, boolean drawRangeSelection, boolean drawRangeMarkers, boolean drawSearchMarkers, boolean drawIPC) {
        
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_fillImage, METHOD_PARAMETERS_fillImage_2));
        }

		//fill elements
		ITraceElement[] elements = paneInfo.getElementsStates().getTopElements();
        // Both counters restart on every fill pass, so after a paint they hold the values of the
        // last pass, the text pass in combineAllImages.
        totalElements = 0;
        displayedElements = 0;
		// With no top-level elements nothing is drawn and displayedElements stays 0.
		if ( elements.length > 0 ) {
			drawElements(gc, elements, PARENT_NAME_OFFSET, 0, 0, drawText, drawGraphic, drawSelection, drawRangeSelection, drawRangeMarkers, drawSearchMarkers, drawIPC);
		}
        
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_fillImage, METHOD_PARAMETERS_fillImage_2));
        }
	}

	/**
	 * Draw element recursively
	 * @param gc
	 * @param elements
	 * @param x_name
	 * @param x_graphic
	 * @param y
	 * @param drawText
	 * @param drawGraphic
	 * return y of the last element drawn
	 */
	public int drawElements(GC gc, ITraceElement[] elements, int x_name, int x_graphic, int y, boolean drawText, boolean drawGraphic, boolean drawSelection, boolean drawRangeSelection, boolean drawRangeMarkers, boolean drawSearchMarkers, boolean drawIPC) {

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_drawElements, METHOD_PARAMETERS_drawElements));
        }

		// Returns the y where the next row should start, so the caller continues below this
		// subtree.
		int maxHeight;
		
        // Rows rejected by the filter are skipped together with their whole subtree and are not
        // counted.
        ITraceFilter filter = paneInfo.getFilter();

        // Rows are numbered by totalElements in tree order; only rows numbered above the top
        // element index take up space, so earlier rows are walked and counted but not drawn. With
        // top index 2 and leaf rows of height 30, rows 1 and 2 leave y at 0 and row 3 is drawn at
        // y = 0.
        for (int i = 0; i < elements.length; i++) {

            // getChildElements from the element states decides whether a row is drawn as a parent;
            // drawElement itself tests element.getChildren() for the arrow and markers.
            ITraceElement[] children = paneInfo.getElementsStates().getChildElements(elements[i]);
            if((children != null) && (children.length > 0)) {
                if(filter.select(elements[i])) {
                    totalElements++;

					drawer.setup(gc, elements[i]);
					// A parent row is only as tall as its name, and drawGraphic, search markers
					// and IPC are forced off for it.
					maxHeight=drawer.getElementNameHeight();
					drawElement(gc, elements[i], x_name, x_graphic, y, drawText, false, drawSelection, drawRangeSelection, drawRangeMarkers, false, false, maxHeight);
					// y advances only for rows past the top index, mirroring the test in
					// drawElement.
					if ( totalElements > paneInfo.getTopElementIndex() )
					y += maxHeight;
					// Children are indented by CHILDREN_NAME_OFFSET and continue from the y
					// reached so far.
					y = drawElements(gc, children, x_name + CHILDREN_NAME_OFFSET, x_graphic, y, drawText, drawGraphic, drawSelection, drawRangeSelection, drawRangeMarkers, drawSearchMarkers, drawIPC);
                }
            } else {
                if(filter.select(elements[i])) {
					totalElements++;
					
					drawer.setup(gc, elements[i]);
					// A leaf row is as tall as its name plus its graphic, as reported by the
					// drawer after setup.
					maxHeight=drawer.getTotalHeight();
					drawElement(gc, elements[i], x_name, x_graphic, y, drawText, drawGraphic, drawSelection, drawRangeSelection, drawRangeMarkers, drawSearchMarkers, drawIPC, maxHeight);
					if ( totalElements > paneInfo.getTopElementIndex() )
						y += maxHeight;
                }
            }
        }

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_drawElements, METHOD_PARAMETERS_drawElements));
        }
		// Returns the y below the last row drawn.
		return y;
	}


	/**
	 * Draw an element info
	 * @param gc
	 * @param element
	 * @param x
	 * @param y
	 * @param drawText
	 * @param drawGraphic
	 */
	public void drawElement(GC gc, ITraceElement element, int x_name, int x_graphic, int y, boolean drawText, boolean drawGraphic, boolean drawSelection, boolean drawRangeSelection, boolean drawRangeMarkers, boolean drawSearchMarkers, boolean drawIPC, int maxHeight) {
        
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_drawElement, METHOD_PARAMETERS_drawElement));
        }

		// l_y moves down as the name and graphic are drawn; y keeps the row's top for the IPC and
		// selection markers.
		int l_y = y;
		boolean selected = false;
		long rangeStart = -1,rangeEnd = -1;
				
		// Children here decide whether the name gets the expanded or collapsed arrow form and
		// whether selection markers are drawn.
		ITraceElement[] children = element.getChildren();
      
		// Only rows past the top index and starting inside the canvas are drawn; rows below the
		// canvas are still walked by drawElements.
		if ( (totalElements > paneInfo.getTopElementIndex() ) && ( y < canvas.getClientArea().height ) ) {

			// A row counts as displayed only when it fits completely; with a client height of 400
			// and a row height of 50, a row at y = 340 counts and one at y = 360 does not.
			if ((drawText || drawGraphic || drawSelection || drawRangeSelection || drawRangeMarkers || drawSearchMarkers || drawIPC) && ( y < canvas.getClientArea().height - drawer.getTotalHeight() ))
				displayedElements++;

			// selection
			if ( drawSelection ) {
				// Selection is painted first so later range shading and markers can take the
				// selected state into account.
				if ( paneInfo.getElementsStates().getSelected(element) == true ) {
					drawer.drawSelection(gc, l_y, maxHeight);
					selected = true;
				}
			}

			// range selection
			if ( isSupported(1) )
				if ( (paneInfo.rangeSelection.isSelection()) && (drawRangeSelection == true) )
				{
					// The range bounds are kept so drawRangeMarkers can use them; they stay -1
					// when no range is shown.
					rangeStart = paneInfo.getTimeRangeSelection().getStartCycle();
					rangeEnd = paneInfo.getTimeRangeSelection().getEndCycle();
					drawer.drawRangeSelection(gc, l_y, maxHeight, rangeStart, rangeEnd, selected);
				}

			// range markers
			if ( isSupported(2) )
				if ( drawRangeMarkers )
					drawer.drawRangeMarkers(gc, l_y, maxHeight, paneInfo.getRangeMarkers(), selected, rangeStart, rangeEnd);

			//draw name
			if ( drawText == true ) {
				// Rows with children draw their name with a different last argument depending on
				// whether they are expanded.
				if ( (children != null) && (children.length > 0) ) {
					if ( (paneInfo.getElementsStates().getExpanded(element) == true) ) //collapsable
						l_y += drawer.drawElementName(gc, x_name, l_y, 6);
					else //expandable
						l_y += drawer.drawElementName(gc, x_name, l_y, 5);
		        }
				else
					l_y += drawer.drawElementName(gc, x_name, l_y, 0);
					
				// Search markers are placed just below the name; l_y has already moved past the
				// name here, and in the branch below the name height is added instead.
				if ( isSupported(4) && (drawSearchMarkers == true) )
					drawer.drawSearchMarkers(gc, l_y, drawer.getTotalGraphicHeight(), paneInfo.getSearchMarkers());
			}
			else
				if ( isSupported(4) && (drawSearchMarkers == true) )
					drawer.drawSearchMarkers(gc, l_y + drawer.getElementNameHeight(), drawer.getTotalGraphicHeight(), paneInfo.getSearchMarkers());

			// draw graphic
			if ( drawGraphic == true ) {
				// When only the graphic is drawn, the name height is still skipped so graphics
				// line up with the text layer.
				if ( drawText != true)
					l_y += drawer.getElementNameHeight();
			
				// drawGraphicData returns the height it used, which moves l_y past the graphic.
				l_y += drawer.drawGraphicData(gc, x_graphic, l_y);
			}
		}
        
		// draw IPC
		if ( drawIPC && isSupported(32) ) {
			// IPC is drawn even for rows above the top index, with -1 as their y, so connections
			// to rows scrolled out of view can still be drawn.
			ipcDrawer.updateElementsPositions(gc);
			// Visible rows pass their top y; hidden rows pass -1.
			if ( totalElements > paneInfo.getTopElementIndex() )
				ipcDrawer.drawElementIPC(gc, element, y, paneInfo.getStartCycle(), paneInfo.getEndCycle());
			else
				ipcDrawer.drawElementIPC(gc, element, -1, paneInfo.getStartCycle(), paneInfo.getEndCycle());
		}
		
		//draw selection-graphic markers
		if ( drawText && isSupported(64) && (paneInfo.getTimeRangeSelection().isSelection()) ) {
			// True for rows past the top index and false for rows scrolled above it, passed to
			// drawSelectionMarkers.
			boolean type;

			if ( (totalElements > paneInfo.getTopElementIndex()) )
				type = true;
			else
				type = false;
			
			// Leaves and collapsed parents get the markers; expanded parents leave them to their
			// children.
			if ( (children != null) && (children.length > 0) ) {
				if ( (paneInfo.getElementsStates().getExpanded(element) == false) ) //collapsed
					drawer.drawSelectionMarkers(gc, type, y);
		    }
			else
				drawer.drawSelectionMarkers(gc, type, y);
		}
		
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_drawElement, METHOD_PARAMETERS_drawElement));
        }
	}
	
	/**
	 * Height of a row for hit-testing. Rows not past the top index return 0 so they take no space,
	 * matching drawElements; textArea alone gives the name height, both flags the full height.
	 */
	private int getElementHeight(GC gc, ITraceElement element, int l_totalElements, boolean textArea, boolean graphicArea) {
		if ( l_totalElements > paneInfo.getTopElementIndex() ) {
			drawer.setup(gc,element);
			if ( textArea && graphicArea )
				return drawer.getTotalHeight();
			else
				if ( textArea )
					return drawer.getElementNameHeight();
				else
					if ( graphicArea )
						return drawer.getTotalGraphicHeight(); 
		}
		return 0;
	}

	/**
	 * witch is START_EVENT or END_EVENT and selects which end of the time range is set.
	 */
	protected void setMouseRangeEvent(int witch, Mouse2ElementInfo elementInfo, MouseEvent e) {

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_setMouseRangeEvent, METHOD_PARAMETERS_setMouseRangeEvent));
        }

		// Null input is ignored, since the callers pass the result of mouse2ElementInfo.
		if ( (elementInfo == null) || (e == null) ) {
	        if (ProfilingManager.getProfilingManager().isProfiling()){
	            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_setMouseRangeEvent, METHOD_PARAMETERS_setMouseRangeEvent));
	        }
			return;
		}

		if ( isSupported(1) )
		{
			// The drawer may map the pointer to a cycle itself; -1 means it could not.
			long cycle = drawer.getMouseCycle(elementInfo, e);
			if ( cycle == -1 ) // no cycle from the drawer, use the first selected event at the mouse position
			{
				// Falls back to the cycle under the pointer's x.
				cycle = paneInfo.getCyclesConvertor().pixel2cycle(e.x);

				// From the event at that cycle, scans forward by index until the first event whose
				// owner passes the filter and uses its cycle; if none is found before the
				// accessor's end index, the range is left unchanged.
				TraceEvent event = paneInfo.getEventProvider().getEventByCycle(cycle);
				for(long index = event.event_index; index < paneInfo.getEventAccessor().getEndIndex(); index++) {
					event = paneInfo.getEventProvider().getEventByIndex(index);
					// Only events owned by rows shown through the filter can become range ends.
					if(paneInfo.getFilter().select(event.owner)) {
						if ( witch == START_EVENT )
							paneInfo.getTimeRangeSelection().setFirstCycle(event.cycle);
						else
							paneInfo.getTimeRangeSelection().setLastCycle(event.cycle);
				        if (ProfilingManager.getProfilingManager().isProfiling()){
				            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_setMouseRangeEvent, METHOD_PARAMETERS_setMouseRangeEvent));
				        }
						return;
					}
				}
			}
			else
			{
				if ( witch == START_EVENT )
					paneInfo.getTimeRangeSelection().setFirstCycle(cycle);
				else
					paneInfo.getTimeRangeSelection().setLastCycle(cycle);
			}
		}

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_setMouseRangeEvent, METHOD_PARAMETERS_setMouseRangeEvent));
        }
	}

	/**
	 * Result of mapping the mouse to a row: the element, the x where its name starts and the y of
	 * the row's top.
	 */
	public class Mouse2ElementInfo {
		public ITraceElement element = null;
		public int x = 0;
		public int y = 0;
		
		public Mouse2ElementInfo(ITraceElement element, int x, int y) {
			this.element = element;
			this.x = x;
			this.y = y;
		}
	}
    /**
     * Running state shared by the recursive mouse2ElementInfo calls: current y of the row bottom,
     * name indent, top of the current row and rows counted so far.
     */
    protected int mouse2ElementInfo_y = 0;
    protected int mouse2ElementInfo_x = 0;
    protected int mouse2ElementInfo_lastY = 0;
    protected int mouse2ElementInfo_total = 0;
	/**
	 * Resets the shared traversal state and starts the recursive row search from the top-level
	 * elements; needs dataImage to exist, as drawer.setup needs a GC.
	 */
	protected Mouse2ElementInfo mouse2ElementInfo(MouseEvent e) {
        
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouse2ElementInfo, METHOD_PARAMETERS_mouse2ElementInfo));
        }


		Mouse2ElementInfo info;
		
		// Drawing GC used only so the drawer can measure rows; disposed before returning.
		GC gc = new GC(dataImage);
		ITraceElement[] elements = paneInfo.getElementsStates().getTopElements();
		mouse2ElementInfo_y = 0;
		mouse2ElementInfo_lastY = 0;
		mouse2ElementInfo_total = 0;
		mouse2ElementInfo_x = PARENT_NAME_OFFSET;

		info = mouse2ElementInfo(gc, e, elements);
		
		gc.dispose();
        
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouse2ElementInfo, METHOD_PARAMETERS_mouse2ElementInfo));
        }
		
		return info;
	}

	/**
	 * Walks rows in the same order and with the same counting as drawElements; each row occupies
	 * [lastY, y) and the first band containing e.y wins. With a 20-pixel parent name and a
	 * 50-pixel child, e.y = 35 misses [0, 20) and hits [20, 70), giving the child at x = 25, y =
	 * 20.
	 */
	protected Mouse2ElementInfo mouse2ElementInfo(GC gc, MouseEvent e, ITraceElement[] elements) {

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouse2ElementInfo, METHOD_PARAMETERS_mouse2ElementInfo_2));
        }

		Mouse2ElementInfo info;
		
        ITraceFilter filter = paneInfo.getFilter();
		
        for (int i = 0; i < elements.length; i++) {
        	
        	// Stops once the next row would start inside the band reserved for one graphic at the
        	// bottom, so points there map to no row.
        	if ( mouse2ElementInfo_y >= canvas.getClientArea().height - drawer.getTotalGraphicHeight() )
        		break;

        	// Rows hidden by the filter are not counted, as in drawElements.
        	if ( !filter.select(elements[i]) )
        		continue;

        	// Counted after the filter test, so the row number lines up with totalElements in
        	// drawElements.
        	mouse2ElementInfo_total++;
        	
            ITraceElement[] children = paneInfo.getElementsStates().getChildElements(elements[i]);
            if ((children != null) && (children.length > 0)) {
                // A parent's band is its name height only; its children follow directly below.
                if (filter.select(elements[i])) {

                	// get element bottom
                	mouse2ElementInfo_y += getElementHeight(gc, elements[i], mouse2ElementInfo_total, true, false);

                	// compare
                	if ( (mouse2ElementInfo_lastY <= e.y) && (mouse2ElementInfo_y > e.y) ) {
				        if (ProfilingManager.getProfilingManager().isProfiling()){
				            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouse2ElementInfo, METHOD_PARAMETERS_mouse2ElementInfo_2));
				        }
                		// The returned y is the row's top, which elementInfoAction and
                		// elementHoverAction compare with the name height.
                		return new Mouse2ElementInfo(elements[i], mouse2ElementInfo_x, mouse2ElementInfo_lastY);
                	}

                	// The band of the first child starts at this parent's bottom.
                	mouse2ElementInfo_lastY = mouse2ElementInfo_y;
                	
                	// check children
                	mouse2ElementInfo_x += CHILDREN_NAME_OFFSET;
                	// The indent is raised for the children and restored afterward, so siblings
                	// keep this level's x.
                	info = mouse2ElementInfo(gc, e, children);
                	mouse2ElementInfo_x -= CHILDREN_NAME_OFFSET;
                	if ( info != null ) {
				        if (ProfilingManager.getProfilingManager().isProfiling()){
				            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouse2ElementInfo, METHOD_PARAMETERS_mouse2ElementInfo_2));
				        }
                		return info;
                	}
                }
            } else {
                if (filter.select(elements[i])) {

                	// get element bottom
                	mouse2ElementInfo_y += getElementHeight(gc, elements[i], mouse2ElementInfo_total, true, true);

                	// compare
                	if ( (mouse2ElementInfo_lastY <= e.y) && (mouse2ElementInfo_y > e.y) ) {
				        if (ProfilingManager.getProfilingManager().isProfiling()){
				            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouse2ElementInfo, METHOD_PARAMETERS_mouse2ElementInfo_2));
				        }
                		return new Mouse2ElementInfo(elements[i], mouse2ElementInfo_x, mouse2ElementInfo_lastY);
                	}
                }
            }
            
            // Moves the next row's top to this row's bottom.
            mouse2ElementInfo_lastY = mouse2ElementInfo_y;
        }

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_mouse2ElementInfo, METHOD_PARAMETERS_mouse2ElementInfo_2));
        }

		return null;
	}

	/**
	 * Anchor for Shift-click range selection; set by plain and Ctrl clicks and cleared by a Shift
	 * range selection.
	 */
	ITraceElement lastSelectedElement = null;

	/**
	 * Handles a click in the name row: left of the arrow width toggles expansion, within the name
	 * width changes selection, and returns true when it acted; clicks elsewhere, including on the
	 * graphic, return false.
	 */
	protected boolean elementInfoAction(Mouse2ElementInfo elementInfo, MouseEvent e) {

        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this,METHOD_NAME_elementInfoAction, METHOD_PARAMETERS_elementInfoAction));
        }

		GC gc = new GC(dataImage);
		drawer.setup(gc, elementInfo.element);

		// Only the name row reacts; the graphic area below it is left to range selection.
		if ( e.y < elementInfo.y + drawer.getElementNameHeight() )
		{
			if ( e.x < drawer.getArrowWidth() + elementInfo.x )
			{
				// Toggles the expanded state of the clicked element.
				paneInfo.getElementsStates().setExpanded(elementInfo.element,!paneInfo.getElementsStates().getExpanded(elementInfo.element));
				gc.dispose();
		        if (ProfilingManager.getProfilingManager().isProfiling()){
		            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_elementInfoAction, METHOD_PARAMETERS_elementInfoAction));
		        }
				return true;
			}
			else
			{
				// The name area ends at the arrow width plus the name width as measured for this
				// element.
				if ( e.x < drawer.getArrowWidth() + drawer.getElementNameWidth() + elementInfo.x )
				{
					// click on NAME
					if ( ((e.stateMask & SWT.SHIFT) == SWT.SHIFT) && (lastSelectedElement != null) ) {
						// Shift with an anchor replaces the selection with everything from the
						// anchor to the clicked element, in either order.
						paneInfo.getElementsStates().selectAll(false);
						
						boolean check = false;
						
						// select every element between the last selected one and the clicked one
						ITraceElement secondElement = elementInfo.element;
						ITraceElement[] elements = paneInfo.getElementsStates().getAllUsableElements();
						// Walks all usable elements in order: check flips at the first endpoint
						// reached and again at the second, and both endpoints are selected
						// explicitly. With A, B, C, D, anchor B and a click on D, the result is B,
						// C and D.
						for(int i=0;i<elements.length;i++) {
							paneInfo.getElementsStates().setSelected(elements[i], check);
							if (( lastSelectedElement != null ) && ( elements[i].equals(lastSelectedElement) ) ) {
								check = ! check; 
								lastSelectedElement = null;
								paneInfo.getElementsStates().setSelected(elements[i], true);
							}
							else
								if (( secondElement != null ) && ( elements[i].equals(secondElement) ) ) {
									check = ! check; 
									secondElement = null;
									paneInfo.getElementsStates().setSelected(elements[i], true);
								}
							// Stops once both endpoints have been passed, leaving later elements
							// as selectAll(false) left them.
							if ( ( secondElement == null ) && ( lastSelectedElement == null ) )
								break;
						}
						
					}
					else
						if ( (e.stateMask & SWT.CTRL) == SWT.CTRL ) {
							// Ctrl toggles just this element and makes it the new anchor.
							paneInfo.getElementsStates().setSelected(elementInfo.element, !paneInfo.getElementsStates().getSelected(elementInfo.element));
							lastSelectedElement = elementInfo.element;
						}
						else {
							// A plain click clears all and then toggles this element; since it was
							// just cleared, this selects it.
							paneInfo.getElementsStates().selectAll(false);
							paneInfo.getElementsStates().setSelected(elementInfo.element, !paneInfo.getElementsStates().getSelected(elementInfo.element));
							lastSelectedElement = elementInfo.element;
						}
					gc.dispose();
			        if (ProfilingManager.getProfilingManager().isProfiling()){
			            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_elementInfoAction, METHOD_PARAMETERS_elementInfoAction));
			        }
					return true;
				}
			}
		}

		gc.dispose();
        if (ProfilingManager.getProfilingManager().isProfiling()){
            ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this,METHOD_NAME_elementInfoAction, METHOD_PARAMETERS_elementInfoAction));
        }
		// Tells mouseDown to treat the press as a range-selection start.
		return false;
	}

	/**
	 * Picks the tooltip for the pointer position inside a row: expand or collapse text over a
	 * parent's arrow, the drawer's name tooltip over the name, none elsewhere in the name row, and
	 * the drawer's graphic tooltip below it.
	 */
	protected void elementHoverAction(Mouse2ElementInfo elementInfo, MouseEvent e) 
	{

		GC gc = new GC(dataImage);
		drawer.setup(gc, elementInfo.element);

		// Same name-row test as elementInfoAction, so tooltips match what a click would do.
		if ( e.y < elementInfo.y + drawer.getElementNameHeight() )
		{
			ITraceElement[] children = elementInfo.element.getChildren();

			// The arrow tooltip is given only when the element actually has children.
			if ( e.x < drawer.getArrowWidth() + elementInfo.x && children != null && children.length > 0 )
			{
				if ( paneInfo.getElementsStates().getExpanded(elementInfo.element) )
					getCanvas().setToolTipText("Collapse");
				else
					getCanvas().setToolTipText("Expand");
				gc.dispose();
			}
			else
			{
				if ( e.x < drawer.getArrowWidth() + drawer.getElementNameWidth() + elementInfo.x )
				{
					// The drawer sets the tooltip text from the row information.
					drawer.setElementNameTooltip(elementInfo);
					gc.dispose();
				}
				else
				{
					gc.dispose();
					getCanvas().setToolTipText(null);
				}
			}
		}
		else
		{
			// Below the name row the drawer sets a tooltip for the graphic under the pointer.
			drawer.setGraphicTooltip(elementInfo, e);
			gc.dispose();
		}
	}
	
	/**
	 * Get total visible elements
	 * @return Total available elements
	 */
	public int getTotalVisibleElements()  {
		// Count from the last fill pass; -1 before the first paint.
		return displayedElements;
	}
	
	/**
	 * Layer flags are distinct bits so they can be combined with | and tested with &, e.g.
	 * DATA_IMAGE | IPC_IMAGE is 12.
	 */
	public static final int COMBINED_IMAGE = 1 << 0;
	public static final int SELECTION_IMAGE = 1 << 1;
	public static final int DATA_IMAGE = 1 << 2;
	public static final int IPC_IMAGE = 1 << 3;
	public static final int BOOKMARKS_IMAGE = 1 << 4;
	public static final int ALL_IMAGES = 
		COMBINED_IMAGE |
		SELECTION_IMAGE |
		DATA_IMAGE |
		IPC_IMAGE |
		BOOKMARKS_IMAGE;

	/**
	 * Redraw specific images
	 * @param image Images to redraw
	 * @see {@link DATA_IMAGE}, {@link IPC_IMAGE},... or {@link ALL_IMAGES}
	 */
	public void redraw(int image)  {
		// A start cycle of -1 makes redrawOnCycles mark the layers and repaint the whole canvas.
		redrawOnCycles(image, -1, -1);
	}

	/**
	 * Redraw specific images and cycles
	 * @param image Type of image to draw or half-redraw 
	 * @param startCycle Starting cycle of image area to redraw, if -1, whole canvas gets redrawn
	 * @param endCycle Ending cycle of image area to redraw, if -1, watever is needed to have all canvas width invalid, ignored if startCycle is -1
	 * @see {@link DATA_IMAGE}, {@link IPC_IMAGE},... or {@link ALL_IMAGES}
	 */
	public void redrawOnCycles(int image, long startCycle, long endCycle)  {

		// mark images to redraw...
		if ( (image & SELECTION_IMAGE) > 0 )
			selectionDamaged = true;
		
		// Only damage flags are set here; the layers are refilled by updateAllImages during the
		// paint that the redraw below requests.
		if ( (image & DATA_IMAGE) > 0 )
			dataImageDamaged = true;

		if ( (image & IPC_IMAGE) > 0 )
			IPCImageDamaged = true;

		if ( (image & BOOKMARKS_IMAGE) > 0 )
			bookmarksImageDamaged = true;

		// ...then redraw canvas
		if ( ( startCycle != -1 ) && ( endCycle != -1 ) ) {
			// The convertor's targets are refreshed before converting cycles to pixels.
			paneInfo.getCyclesConvertor().setTargets(getCanvas(), paneInfo.getEventAccessor());
			int x1 = Math.min(getPaneInfo().getCyclesConvertor().cycle2pixel(startCycle)-10, 0);
			int x2 = Math.max(getPaneInfo().getCyclesConvertor().cycle2pixel(endCycle)+10, canvas.getClientArea().width);
			canvas.redraw(x1, 0, x2-x1+1, canvas.getClientArea().height, true);
		} else {
			// Redraws the whole canvas when no cycle range is given.
			canvas.redraw();
		}
	}
	
	/**
	 * Add focus listener to canvas
	 * @param listener Listener to add.
	 */
	public void addFocusListener(FocusListener listener) {
		canvas.addFocusListener(listener);
	}
	
	/**
	 * Remove focus listener from canvas
	 * @param listener Listener to remove.
	 */
	public void removeFocusListener(FocusListener listener) {
		canvas.removeFocusListener(listener);
	}
	
	/**
	 * "focus" wrapper
	 * @see org.eclipse.swt.widgets.Control#isFocusControl()
	 */
	public boolean isFocusControl() {
		return canvas.isFocusControl();
	}
	
	/**
	 * "focus" wrapper + update status bar
	 * @see org.eclipse.swt.widgets.Control#forceFocus()
	 */
	public boolean forceFocus() {

		// Already focused: nothing to do, and the status bar is refreshed on each paint while
		// focused.
		if ( isFocusControl() )
			return true;

		// be sure to update status bar even if
		// forceFocus() does not generate focusGained()
		updateStatusBar();
		
		// Returns the canvas's answer on whether focus was taken.
		return canvas.forceFocus();
	}

	/**
	 * Releases the colors, images and cursors, disposes both drawers and unregisters from
	 * PaneInfo; fields are nulled after disposal so the pane holds no disposed objects.
	 */
	public void dispose() {
		if ( backgroundColor != null ) {
			backgroundColor.dispose();
			backgroundColor = null;
		}

		if ( foregroundColor != null ) {
			foregroundColor.dispose();
			foregroundColor = null;
		}

		if ( selectionColor != null ) {
			selectionColor.dispose();
			selectionColor = null;
		}

		if ( transparentColor != null ) {
			transparentColor.dispose();
			transparentColor = null;
		}
		
		if ( combinedImage != null ) {
			combinedImage.dispose();
			combinedImage = null;
		}

		if ( bookmarksImage != null ) {
			bookmarksImage.dispose();
			bookmarksImage = null;
		}

		if ( IPCImage != null ) {
			IPCImage.dispose();
			IPCImage = null;
		}

		if ( dataImage != null ) {
			dataImage.dispose();
			dataImage = null;
		}

		// The drawers are disposed but their fields are kept.
		if ( drawer != null )
			drawer.dispose();

		if ( ipcDrawer != null )
			ipcDrawer.dispose();
		
		// Unregistering stops PaneInfo from calling back into a disposed pane.
		if ( paneInfo != null )
			paneInfo.removeListener(this);

		if ( rangeCursor != null ) {
			rangeCursor.dispose();
			rangeCursor = null;
		}

		if ( waitCursor != null ) {
			waitCursor.dispose();
			waitCursor = null;
		}

		if ( diskReadCursor != null ) {
			diskReadCursor.dispose();
			diskReadCursor = null;
		}

		if ( redrawCursor != null ) {
			redrawCursor.dispose();
			redrawCursor = null;
		}

	}

	/**
	 * Set cursor: 0 normal, 1 wait, 2 range selection, 3 disk read,
	 * anything else resets to the normal cursor
	 */
	public void setCursor(int type) {
		switch(type) {
			case 0 : canvas.setCursor(null);
						break;
			case 1 : canvas.setCursor(waitCursor);
						break;
			case 2 : canvas.setCursor(rangeCursor);
						break;
			case 3 : canvas.setCursor(diskReadCursor);
						break;
			default : canvas.setCursor(null);
						break;
		}
	}

	public int getMarkerOffset() {
		return 0;
	}
	
	/**
	 * Cache of Class objects for the profiling signatures, filled by the initializers below so
	 * each class is looked up once.
	 */
	static Class traceElementArrayClass;
	static Class mouse2ElementInfoClass;
	static Class gcClass;
	static Class paintEventClass;
	static Class keyEventClass;
	static Class canvasClass;
	static Class mouseEventClass;	
	static Class traceElementClass;
	
	private static final String METHOD_NAME_createControls = "createControls";
    /**
     * Each parameter list gives the profiler the method signature; the conditional loads the class
     * on first use and reuses the cached value afterward.
     */
    private static final Class[] METHOD_PARAMETERS_createControls = new Class[]{canvasClass != null ? canvasClass : (canvasClass = classForName("org.eclipse.swt.widgets.Canvas"))};
    private static final String METHOD_NAME_mouseDown = "mouseDown";
    private static final Class[] METHOD_PARAMETERS_mouseDown = new Class[]{mouseEventClass != null ? mouseEventClass : (mouseEventClass = classForName("org.eclipse.swt.events.MouseEvent"))};
    private static final String METHOD_NAME_mouseUp = "mouseUp";
    private static final Class[] METHOD_PARAMETERS_mouseUp = new Class[]{mouseEventClass != null ? mouseEventClass : (mouseEventClass = classForName("org.eclipse.swt.events.MouseEvent"))};
    private static final String METHOD_NAME_mouseMove = "mouseMove";
    private static final Class[] METHOD_PARAMETERS_mouseMove = new Class[]{mouseEventClass != null ? mouseEventClass : (mouseEventClass = classForName("org.eclipse.swt.events.MouseEvent"))};
    private static final String METHOD_NAME_mouseHover = "mouseHover";
    private static final Class[] METHOD_PARAMETERS_mouseHover = new Class[]{mouseEventClass != null ? mouseEventClass : (mouseEventClass = classForName("org.eclipse.swt.events.MouseEvent"))};
    private static final String METHOD_NAME_mouse2ElementInfo = "mouse2ElementInfo";
    private static final Class[] METHOD_PARAMETERS_mouse2ElementInfo = new Class[]{mouseEventClass != null ? mouseEventClass : (mouseEventClass = classForName("org.eclipse.swt.events.MouseEvent"))};
    /**
     * The string with [L and ; is the JVM name of an ITraceElement array, as Class.forName expects
     * for array types.
     */
    private static final Class[] METHOD_PARAMETERS_mouse2ElementInfo_2 = new Class[]{gcClass != null ? gcClass : (gcClass = classForName("org.eclipse.swt.graphics.GC")), mouseEventClass != null ? mouseEventClass : (mouseEventClass = classForName("org.eclipse.swt.events.MouseEvent")), traceElementArrayClass != null ? traceElementArrayClass : (traceElementArrayClass = classForName("[Lcom.alrarix.tools.ide.SystemProfiler.core.ITraceElement;"))};
	private static final String METHOD_NAME_elementInfoAction = "elementInfoAction";
    private static final Class[] METHOD_PARAMETERS_elementInfoAction = new Class[]{mouse2ElementInfoClass != null ? mouse2ElementInfoClass : (mouse2ElementInfoClass = classForName("com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPane$Mouse2ElementInfo")), mouseEventClass != null ? mouseEventClass : (mouseEventClass = classForName("org.eclipse.swt.events.MouseEvent"))};
    private static final String METHOD_NAME_paintControl = "paintControl";
    private static final Class[] METHOD_PARAMETERS_paintControl = new Class[]{paintEventClass != null ? paintEventClass : (paintEventClass = classForName("org.eclipse.swt.events.PaintEvent"))};
	private static final String METHOD_NAME_updateAllImages = "updateAllImages";
    private static final String METHOD_NAME_combineAllImages = "combineAllImages";
    private static final Class[] METHOD_PARAMETERS_combineAllImages = new Class[]{paintEventClass != null ? paintEventClass : (paintEventClass = classForName("org.eclipse.swt.events.PaintEvent"))};
    private static final String METHOD_NAME_keyPressed = "keyPressed";
    private static final Class[] METHOD_PARAMETERS_keyPressed = new Class[]{keyEventClass != null ? keyEventClass : (keyEventClass = classForName("org.eclipse.swt.events.KeyEvent"))};
	private static final String METHOD_NAME_updateStatusBar = "updateStatusBar";
	private static final String METHOD_NAME_createImage = "createImage";
    private static final Class[] METHOD_PARAMETERS_createImage = new Class[]{int.class};
	private static final String METHOD_NAME_fillImage = "fillImage";
    private static final Class[] METHOD_PARAMETERS_fillImage_1 = new Class[]{int.class};
	/**
	 * Matches the eight-argument fillImage: a GC followed by seven boolean flags.
	 */
	private static final Class[] METHOD_PARAMETERS_fillImage_2 = new Class[]{gcClass != null ? gcClass : (gcClass = classForName("org.eclipse.swt.graphics.GC")), 
		boolean.class,
		boolean.class, 
		boolean.class, 
		boolean.class, 
		boolean.class, 
		boolean.class, 
		boolean.class};
	
	private static final String METHOD_NAME_drawElements = "drawElements";
    private static final Class[] METHOD_PARAMETERS_drawElements = new Class[]{gcClass != null ? gcClass : (gcClass = classForName("org.eclipse.swt.graphics.GC")), traceElementArrayClass != null ? traceElementArrayClass : (traceElementArrayClass = classForName("[Lcom.alrarix.tools.ide.SystemProfiler.core.ITraceElement;")), int.class, int.class, int.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class};
	private static final String METHOD_NAME_drawElement = "drawElement";
    private static final Class[] METHOD_PARAMETERS_drawElement = new Class[]{gcClass != null ? gcClass : (gcClass = classForName("org.eclipse.swt.graphics.GC")), traceElementClass != null ? traceElementClass : (traceElementClass = classForName("com.alrarix.tools.ide.SystemProfiler.core.ITraceElement")), int.class, int.class, int.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class, int.class};
    private static final String METHOD_NAME_setMouseRangeEvent = "setMouseRangeEvent";
    private static final Class[] METHOD_PARAMETERS_setMouseRangeEvent = new Class[]{int.class, mouse2ElementInfoClass != null ? mouse2ElementInfoClass : (mouse2ElementInfoClass = classForName("com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPane$Mouse2ElementInfo")), mouseEventClass != null ? mouseEventClass : (mouseEventClass = classForName("org.eclipse.swt.events.MouseEvent"))};
	
	
	/**
	 * This method converts the String represented classname to a Class object
	 * 
	 * @param className
	 *            The name of the class to be converted to a Class object
	 * @return the Class corresponding to the parameter string
	 */
	static Class classForName(String className) {
		// Turns a missing class into NoClassDefFoundError, an unchecked error, so it can be used
		// in the static initializers; a failure there makes this class fail to initialize.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
