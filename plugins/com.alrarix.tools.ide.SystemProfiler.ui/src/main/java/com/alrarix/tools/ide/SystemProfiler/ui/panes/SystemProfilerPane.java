package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;

/*
 *  
 * An abstract class representing a pane in the UI. 
 * It supports basic selection, drawing, mouse events
 * and certain element oriented utilities.
 * 
 */
public abstract class SystemProfilerPane implements ISystemProfilerPane, IPaneInfoListener, PaintListener {

	/**
	 * Hit-test result: the element under the mouse, with x as the indentation of its name and y as
	 * the top of its row, both in canvas pixels.
	 */
	public static class Mouse2ElementInfo {
		public int		x			= 0;
		public int		y			= 0;
		public ITraceElement	element		= null;

		public Mouse2ElementInfo(ITraceElement element, int l_x, int l_y) {
			x = l_x;
			y = l_y;
			this.element = element;
		}
	};

	/**
	 * The UI.
	 */
	protected Canvas						canvas							= null;

	/**
	 * The UI colors.
	 */
	protected Color							backgroundColor					= null;
	protected Color							foregroundColor					= null;
	protected Color							selectionColor					= null;
	protected Color							transparentColor				= null;

	/**
	 * The desired information to view in the UI.
	 */
	protected PaneInfo						paneInfo						= null;

	/**
	 * The piecewise images appropriate to the UI.
	 */
	protected PaletteData					paletteData						= null;
	protected SystemProfilerDrawer			drawer							= null;
	protected IIPCDrawer					ipcDrawer						= null;
	protected Image							combinedImage					= null;
	protected Image							bookmarksImage					= null;
	protected boolean						bookmarksImageDamaged			= false;
	protected Image							IPCImage						= null;
	protected boolean						IPCImageDamaged					= false;
	protected Image							dataImage						= null;
	protected boolean						dataImageDamaged				= false;
	protected boolean						selectionDamaged				= false;
	protected ScrollBar						vScrollbar						= null;

	/**
	 * Both counts are recomputed on every fillImage pass and stay -1 until the first paint.
	 */
	protected int							displayedElements				= -1;
	protected int							totalElements					= -1;

	/**
	 * For range selection operation in the views.
	 */
	protected boolean						rangeSelectionActive			= false;

	/**
	 * Cursors used in the pane.
	 */
	protected Cursor						rangeCursor						= null;
	protected Cursor						waitCursor						= null;
	protected Cursor						diskReadCursor					= null;
	protected Cursor						redrawCursor					= null;

	/**
	 * Scratch state shared by the recursive mouse2ElementInfo calls. It holds the running bottom
	 * of the current row, the current name indent, the top of the current row and the running row
	 * count. It is reset at the start of every top-level hit test.
	 */
	protected int							mouse2ElementInfo_y;
	protected int							mouse2ElementInfo_x;
	protected int							mouse2ElementInfo_lastY;
	protected int							mouse2ElementInfo_total;

	/**
	 * States of a mouse range selection: START_EVENT starts a new selection,
	 * END_EVENT moves the end of the current selection.
	 */
	protected static final int				START_EVENT						= 0;
	protected static final int				END_EVENT						= 1;

	/**
	 * Constants used for the elements offsets in the pane.
	 */
	public static final int					PARENT_NAME_OFFSET				= 5;
	public static final int					CHILDREN_NAME_OFFSET			= 25;

	@Override
	public void createControls(Canvas l_canvas) {
		canvas = l_canvas;

		rangeCursor = new Cursor(getCanvas().getDisplay(), SWT.CURSOR_SIZEWE);
		waitCursor = new Cursor(getCanvas().getDisplay(), SWT.CURSOR_WAIT);
		diskReadCursor = new Cursor(getCanvas().getDisplay(), SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("DISK_READ").getImageData(), 0, 0);
		redrawCursor = new Cursor(getCanvas().getDisplay(), SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("REDRAW").getImageData(), 0, 0);

		/* Palette and the transparent color information. */
		paletteData = new PaletteData(0, 0, 0);
		// Pixel value 4 is also the transparentPixel that makeNewImage sets on layer images. Areas
		// filled with this color therefore let lower layers show through when the layers are
		// combined.
		transparentColor = new Color(getCanvas().getDisplay(), paletteData.getRGB(4));

		/* Mark images as damaged any time the canvas is resized. (each buffered image must be resized) */
		canvas.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				bookmarksImageDamaged = true;
				dataImageDamaged = true;
				IPCImageDamaged = true;
				selectionDamaged = true;
			}
		});

		/* MOUSE: setup mouse events */
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Capture keeps drag events coming to the canvas when the pointer leaves it.
				// mouseUp releases it.
				canvas.setCapture(true);
				forceFocus();
				// Only button 1 presses are handled, and nothing happens before the first paint
				// has created the buffers.
				if (!isMouseEventValid(e, 1))
					return;

				GC gc = new GC(dataImage);
				try {
					Mouse2ElementInfo elementInfo = mouse2ElementInfo(gc, e);
					// elementInfoAction returns true when the click hit an expansion arrow or an
					// element name. Only clicks elsewhere start or extend a range selection.
					// Disposing the GC early here is harmless because the finally block only
					// disposes it if it is still live.
					if (elementInfo != null && !elementInfoAction(gc, elementInfo, e)) {
						gc.dispose();
						/* RANGE SELECT: */
						if (isSupported(1)) {
							/* Extend range Selection. Make sure there is a valid */
							/* range selection to be extended */
							if (e.stateMask == SWT.SHIFT && paneInfo.getTimeRangeSelection().isSelection()) {
								// Shift alone (an exact mask match) moves the end of an existing
								// selection. Any modifier state other than Ctrl alone starts a new
								// selection at this point.
								setMouseRangeEvent(END_EVENT, elementInfo, e);
								rangeSelectionActive = true;
								setCursor(2);
							} else if (e.stateMask != SWT.CONTROL) {
								setMouseRangeEvent(START_EVENT, elementInfo, e);
								rangeSelectionActive = true;
								setCursor(2);
							}
						}
					}
				} finally {
					if (!gc.isDisposed())
						gc.dispose();
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// Capture is released and the drag flag is cleared before the button check, so
				// releasing any button ends a drag.
				canvas.setCapture(false);
				boolean dragActive = rangeSelectionActive;

				if (rangeSelectionActive) {
					rangeSelectionActive = false;
					setCursor(0);
				}

				if (!isMouseEventValid(e, 1))
					return;

				/* RANGE SELECTION */
				if (isSupported(1) && dragActive) {
					Mouse2ElementInfo elementInfo;

					GC gc = new GC(dataImage);
					try {
						/* get current element info given current X,Y mouse coordinates */
						/* this will determine the element to which the current cycle */
						/* belongs. */
						elementInfo = mouse2ElementInfo(gc, e);
					} finally {
						gc.dispose();
					}

					if (elementInfo != null) {
						setMouseRangeEvent(END_EVENT, elementInfo, e);
					}
				}
			}
		}); /* END MOUSE EVENTS */

		/*
		 * MOUSE - MOTION EVENTS This is a very important event important in this canvas, it allows dragging the mouse to do
		 * range selection.
		 */
		canvas.addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(MouseEvent e) {
				int oldX = e.x;
				int oldY = e.y;

				// Move events carry button 0, hence SWT.NONE. Outside the canvas the event is used
				// only while dragging, and it is clamped to the client area so the selection pins
				// to an edge. For example, x = -30 becomes 0 and x = width + 50 becomes width.
				if (!isMouseEventValid(e, SWT.NONE)) {
					/*
					 * If mouse has left the area but the drag is still active, Need to check and see that the cursor is within
					 * the canvas BEFORE bounding x, y.
					 */
					if (!rangeSelectionActive) { // If no drag is active, don't continue with this event.
						return;
					}
					// Force x and y to be in the canvas's area for paneInfo.
					e.x = Math.max(Math.min(e.x, canvas.getClientArea().width), 0);
					e.y = Math.max(Math.min(e.y, canvas.getClientArea().height), 0);
				}

				/* RANGE SELECTION */
				if (rangeSelectionActive) {
					Mouse2ElementInfo elementInfo;

					GC gc = new GC(dataImage);
					try {
						/* get current element info given current X,Y mouse coordinates */
						/* this will determine the element to which the current cycle */
						/* belongs. */
						elementInfo = mouse2ElementInfo(gc, e);
					} finally {
						gc.dispose();
					}

					if (elementInfo != null) {
						setMouseRangeEvent(END_EVENT, elementInfo, e);
					}
				}

				/* Important to do this in case other listeners need the x,y coordinates later. */
				e.x = oldX;
				e.y = oldY;
			}
		}); /* END MOTION EVENTS */

		/* MOUSE - HOVER EVENTS: tooltips. */
		canvas.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseHover(MouseEvent e) {
				if (!isMouseEventValid(e, SWT.NONE)) {
					return;
				}

				GC gc = new GC(dataImage);
				try {
					Mouse2ElementInfo elementInfo = mouse2ElementInfo(gc, e);
					if (elementInfo != null) {
						elementHoverAction(gc, elementInfo, e);
					} else {
						// No element is under the pointer, so any stale tooltip is cleared.
						getCanvas().setToolTipText(null);
					}
				} finally {
					gc.dispose();
				}
			}

		});/* END HOVER EVENTS */

		canvas.addPaintListener(this);

		/* Vertical ScrollBar. */
		vScrollbar = canvas.getVerticalBar();
		// paneInfo must be set before createControls. The thumb and page sizes are the count of
		// fully visible rows, and they are recomputed after every paint.
		vScrollbar.setValues(paneInfo.getTopElementIndex(), 0, totalElements, displayedElements, 1, displayedElements);
		vScrollbar.addSelectionListener(new SelectionAdapter() {
			/* VSCROLL BAR. Listens to events of the scroll bar */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Scrolling moves the first drawn row. Rows counted at or before this index are
				// skipped in both drawing and hit testing.
				paneInfo.setTopElementIndex(vScrollbar.getSelection());
			}
		});

	}

	public void paintControl(PaintEvent e) {
		// This event is considered CRAZY because the platform should not issue
		// double redraw messages. No need to remove the warning however, it can
		// be useful to see when or if it happens at some point.
		if (e.count != 0) {
			SystemProfilerCorePlugin.log("CRAZY!: Redundant painting called by platform");
		}

		boolean resetCursor = false;

		// Make sure your top element index never points to something not there!
		if (paneInfo.getTopElementIndex() >= getTotalDisplayableElements()) {
			// If the index is at or past the number of rows left, no row would be drawn, so the
			// view goes back to the top.
			paneInfo.setTopElementIndex(0);
		}

		/* Cursor change, except if the timeRange is the one selecting and painting */
		/* at the same time. */
		if (!rangeSelectionActive) {
			// setCursor has no case for 4, so during painting this clears the cursor just as type
			// 0 does.
			setCursor(4);
			resetCursor = true;
		}

		// Refresh what is needed from paneInfo.
		paneInfo.getCyclesConvertor().setTargets(getCanvas(), paneInfo.getEventAccessor());

		// The order matters: layers must exist before they can be redrawn, and only redrawn layers
		// are up to date when combined.
		int imagesCreated = createAllImages();
		int imagesRedrawn = updateAllImages(imagesCreated);
		combineAllImages(e, imagesCreated, imagesRedrawn);

		// This is set after drawing because fillImage recounts displayedElements during the paint.
		vScrollbar.setValues(paneInfo.getTopElementIndex(), 0, getTotalDisplayableElements(), displayedElements, 1,
				displayedElements);

		if (canvas.isFocusControl()) {
			updateStatusBar();
		}

		if (resetCursor) {
			setCursor(0);
		}
	}

	/**
	 * Returns a bit mask of the layers available this paint: 1 combined, 4 data, 8 IPC, 0x10
	 * bookmarks. updateAllImages, fillImage and redrawOnCycles use the same bits, and
	 * redrawOnCycles adds 2 for the selection.
	 */
	protected int createAllImages() {
		int imagesCreated = 0;

		combinedImage = makeNewImage(combinedImage, false);
		imagesCreated |= 1;

		// The bookmarks layer is kept only while search results exist. With none, it stays out of
		// the mask and is not composited.
		if (isSupported(4) && getPaneInfo().getSearchResults().size() > 0) {
			// Put new image as damaged if it is created.
			if (bookmarksImage == null) {
				bookmarksImageDamaged = true;
			}
			bookmarksImage = makeNewImage(bookmarksImage, true);
			imagesCreated |= 0x10;
		}

		// Put new image as damaged if it is created.
		if (dataImage == null) {
			dataImageDamaged = true;
		}
		dataImage = makeNewImage(dataImage, true);
		imagesCreated |= 4;

		if (isSupported(32)) {
			// Put new image as damaged if it is created.
			if (IPCImage == null) {
				IPCImageDamaged = true;
			}
			IPCImage = makeNewImage(IPCImage, true);
			imagesCreated |= 8;
		}

		return imagesCreated;
	}

	/**
	 * Redraws only the layers that both exist this paint and were marked damaged. Each fillImage
	 * call clears the matching damaged flag.
	 */
	protected int updateAllImages(int createMask) {
		int imagesRedrawn = 0;

		if ((createMask & 0x10) != 0 && bookmarksImageDamaged) {
			fillImage(16);
			imagesRedrawn |= 0x10;
		}

		if ((createMask & 4) != 0 && dataImageDamaged) {
			fillImage(4);
			imagesRedrawn |= 4;
		}

		if ((createMask & 8) != 0 && IPCImageDamaged) {
			fillImage(8);
			imagesRedrawn |= 8;
		}

		return imagesRedrawn;
	}

	/**
	 * Composites into combinedImage in this order: background, selection and range decorations,
	 * then the IPC, data and bookmarks layers, then element names on top. Only the damaged
	 * rectangle is copied to the screen.
	 */
	protected void combineAllImages(PaintEvent e, int imagesCreated, int imagesRedrawn) {
		/* Combine images. */
		// First, use the paint event's x and y values to only redraw the changed part.
		// Test bounds
		e.x = Math.max(e.x, 0);
		e.y = Math.max(e.y, 0);

		// The rectangle is clipped to the buffer so drawImage never reads outside it.
		e.width = Math.min(e.width, combinedImage.getBounds().width);
		e.height = Math.min(e.height, combinedImage.getBounds().height);

		if (selectionDamaged) {
			imagesRedrawn |= 2;
		}

		GC gc = new GC(combinedImage);
		try {
			gc.setBackground(backgroundColor);
			gc.fillRectangle(canvas.getClientArea());

			/* Draw the selection, range selection and range markers. */
			fillImage(gc, false, false, true, true, true, false, false);
			// The selection is drawn straight into the combined buffer on every paint, so its flag
			// only needs clearing here.
			selectionDamaged = false;

			if ((imagesCreated & 8) != 0) {
				/* draw the IPC stuff */
				gc.drawImage(IPCImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
			}
			/* Only the damaged area is copied. */
			/* Data image is painted before the bookmarks image, overtop of the IPC image. */
			gc.drawImage(dataImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);

			if ((imagesCreated & 0x10) != 0) {
				/* Paint the bookmarks image. */
				gc.drawImage(bookmarksImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
			}

			// Element names are drawn last.
			fillImage(gc, true, false, false, false, false, false, false);
		} finally {
			gc.dispose();
		}

		e.gc.drawImage(combinedImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
	}

	@Override
	public void printDisplay() {
		PrintDialog dialog = new PrintDialog(Display.getCurrent().getActiveShell());
		PrinterData printerData = dialog.open();
		// If valid, perform the print job.
		if (printerData != null) {
			Printer printer = new Printer(printerData);
			printer.startJob("System Profiler");
			GC gc = new GC(printer);
			Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			Point dpi = printer.getDPI();
			int left = dpi.x + trim.x; // one inch from left side of paper
			int top = dpi.y / 2 + trim.y; // one-half inch from top edge of paper

			/* Compute the proper printing of the image. */
			float factor = Math.min(((float) printer.getClientArea().width - 2 * left) / combinedImage.getBounds().width,
					((float) printer.getClientArea().height - 2 * top) / combinedImage.getBounds().height);
			// Worked example: at 600 dpi with zero trim, left = 600 and top = 300. On a 5100 x
			// 6600 page with a 1920 x 1200 image, factor = min(3900/1920, 6000/1200) = 2.03,
			// giving about 3900 x 2437.
			int width = (int) (combinedImage.getBounds().width * factor);
			int height = (int) (combinedImage.getBounds().height * factor);

			printer.startPage();

			/* Commence the print of infos including time from - to */
			String text = "QSS System Profiler";
			try {
				/* print some information. */
				gc.drawText(text, left, top);
				top += 2 * gc.textExtent(text).y;

				text = "File name : " + getPaneInfo().getResource().getName();
				gc.drawText(text, left, top);
				top += gc.textExtent(text).y;

				text = "From " + TimeFmt.toString(paneInfo.getEventAccessor().getStartTime(), true) + " to "
						+ TimeFmt.toString(paneInfo.getEventAccessor().getEndTime(), true);
				gc.drawText(text, left, top);
				top += gc.textExtent(text).y;

				text = "Index " + paneInfo.getEventAccessor().getStartIndex() + " to " + paneInfo.getEventAccessor().getEndIndex();
				gc.drawText(text, left, top);
				top += 2 * gc.textExtent(text).y;

				text = getPaneInfo().getPaneName();
				gc.drawText(text, left, top);
				top += gc.textExtent(text).y;

				/* Print the image. */
				gc.drawImage(combinedImage, combinedImage.getBounds().x, combinedImage.getBounds().y, combinedImage
						.getBounds().width, combinedImage.getBounds().height, left, top, width, height);

				/* Print a border around it. */
				gc.drawRectangle(left, top, width, height);
				printer.endPage();
			} finally {
				gc.dispose();
			}
			printer.endJob();

			try {
				synchronized (printer) {
					printer.wait(1);
				}
			} catch (InterruptedException ie) {
				/* Nothing to do really. */
			}
			printer.dispose();
		}
	}

	/**
	 * Returns false until the first paint creates the buffers. The button must equal buttonState
	 * exactly, and the point must lie within the client area, edges included.
	 */
	protected boolean isMouseEventValid(MouseEvent e, int buttonState) {
		if (combinedImage == null || dataImage == null) {
			return false;
		}

		if (e.button != buttonState || (e.x < 0 || e.x > canvas.getClientArea().width)
				|| (e.y < 0 || e.y > canvas.getClientArea().height)) {
			return false;
		}

		return true;
	}

	protected void updateStatusBar() {
		if (SystemProfilerEditor.getActiveEditor() != null) {
			SystemProfilerEditor.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().setMessage(null);
		}
	}

	@Override
	public Canvas getCanvas() {
		return canvas;
	}

	@Override
	public void setPaneInfo(PaneInfo info) {
		// Detaching from the previous info stops it from notifying this pane. info must be
		// non-null.
		if (paneInfo != null) {
			paneInfo.removeListener(this);
		}

		paneInfo = info;
		paneInfo.addListener(this);
	}

	@Override
	public PaneInfo getPaneInfo() {
		return paneInfo;
	}

	/**
	 * Creates an image the size of the display, reusing the old image if it is already large enough.
	 * 
	 * @param oldImage
	 *            the old image to be replaced by this method
	 * @param setTransparent
	 *            if transparent color should be used in setting the images's color
	 * @return the old image if large enough, otherwise a new image
	 */
	protected Image makeNewImage(Image oldImage, boolean setTransparent) {
		// Layers are sized to the whole display, not the canvas, so resizing the canvas reuses the
		// buffers and only a larger display forces new ones. The old image is disposed here, so
		// callers must keep the returned image in its place.
		Display display = getCanvas().getDisplay();

		/* ALWAYS TAKE THE WHOLE AREA, it's more efficient. */
		Rectangle displayRect = display.getBounds();
		Rectangle oldImageRect = oldImage == null ? null : oldImage.getBounds();

		/* If old image is big enough and right size, use it instead. */
		if (oldImage != null && oldImageRect.width >= displayRect.width && oldImageRect.height >= displayRect.height) {
			return oldImage;
		} else {
			/* Dispose old image, new or resized one will come. */
			if (oldImage != null) {
				oldImage.dispose();
			}

			ImageData imageData = new ImageData(displayRect.width, displayRect.height, display.getDepth(), paletteData);
			if (setTransparent) {
				imageData.transparentPixel = 4; // transparent pixel will be 4
			}
			return new Image(display, imageData);
		}
	}

	/**
	 * Clears each requested layer to the transparent color, draws only that layer's content, then
	 * clears its damaged flag.
	 */
	protected void fillImage(int type) {

		if ((type & 0x10) > 0) {
			GC gc = new GC(bookmarksImage);
			try {
				gc.setBackground(transparentColor);
				gc.fillRectangle(0, 0, bookmarksImage.getBounds().width, bookmarksImage.getBounds().height);
				fillImage(gc, false, false, false, false, false, true, false);
			} finally {
				gc.dispose();
			}
			// Set it no longer damaged.
			bookmarksImageDamaged = false;
		}

		if ((type & 4) > 0) {
			GC gc = new GC(dataImage);
			try {
				gc.setBackground(transparentColor);
				gc.fillRectangle(0, 0, dataImage.getBounds().width, dataImage.getBounds().height);
				fillImage(gc, false, true, false, false, false, false, false);
			} finally {
				gc.dispose();
			}
			dataImageDamaged = false;
		}

		// This uses the same isSupported(32) gate as createAllImages, so IPCImage exists whenever
		// this branch runs.
		if ((type & 8) > 0 && isSupported(32)) {
			GC gc = new GC(IPCImage);
			try {
				gc.setBackground(transparentColor);
				gc.fillRectangle(0, 0, IPCImage.getBounds().width, IPCImage.getBounds().height);
				fillImage(gc, false, false, false, false, false, false, true);
			} finally {
				gc.dispose();
			}
			IPCImageDamaged = false;
		}
	}

	protected void fillImage(GC gc, boolean drawText, boolean drawGraphic, boolean drawSelection, boolean drawRangeSelection,
			boolean drawRangeMarkers, boolean drawSearchMarkers, boolean drawIPC) {

		// The counters restart on every pass. The last fillImage call in a paint leaves the values
		// that the scrollbar reads.
		ITraceElement[] elements = paneInfo.getElementsStates().getTopElements();
		totalElements = 0;
		displayedElements = 0;

		if (elements.length > 0) {
			drawElements(gc, elements, 0, PARENT_NAME_OFFSET, 0, drawText, drawGraphic, drawSelection, drawRangeSelection,
					drawRangeMarkers, drawSearchMarkers, drawIPC, true);
		}
	}

	/**
	 * Draws given elements at the specified coordinates.
	 * 
	 * @param gc
	 *            the gc to be used in the draw
	 * @param elements
	 *            the elements to be drawn
	 * @param x
	 *            the x origin of the drawing
	 * @param x_offset
	 *            the x offset within a subtree if specified
	 * @param y
	 *            the y origin of the drawing
	 * @param drawText
	 *            draw the text of the elements
	 * @param drawGraphic
	 *            draw the graphical representations of the elements
	 * @param drawSelection
	 *            draw the selection of the elements
	 * @param drawRangeSelection
	 *            draw the range selections
	 * @param drawRangeMarkers
	 *            draw the range makers
	 * @param drawSearchMarkers
	 *            draw the search results
	 * @param drawIPC
	 *            draw the Inter-process communication lines if any between the elements
	 * @param verifyTop
	 *            verify element is allowed to the top if specified
	 * @return the new y coordinate after drawing all the elements
	 */
	public int drawElements(GC gc, ITraceElement[] elements, int x, int x_offset, int y, boolean drawText, boolean drawGraphic,
			boolean drawSelection, boolean drawRangeSelection, boolean drawRangeMarkers, boolean drawSearchMarkers,
			boolean drawIPC, boolean verifyTop) {

		// The filter is applied before counting, so filtered-out elements take no row and do not
		// shift the top element index.
		ITraceFilter filter = paneInfo.getEventAccessor().getFilter();
		for (int i = 0; i < elements.length; i++) {
			if (!filter.select(elements[i])) {
				continue;
			}

			// Don't increment total items count if element not allowed top if specified.
			if (verifyTop && !drawer.isAllowedTop(elements[i])) {
				continue;
			}

			// Used by drawElement
			totalElements++;

			// setup binds the drawer to this gc and element. The height queries below depend on
			// it.
			drawer.setup(gc, elements[i]);

			// A parent row shows only its name band, without graphic, search markers or IPC. Its
			// children follow, indented by CHILDREN_NAME_OFFSET, and are not checked against
			// isAllowedTop.
			ITraceElement[] children = paneInfo.getElementsStates().getChildElements(elements[i]);
			if (children != null && children.length > 0) {
				int elementNameHeight = drawer.getElementNameHeight();
				drawElement(gc, elements[i], x, x_offset, y, drawText, false, drawSelection, drawRangeSelection,
						drawRangeMarkers, false, false, elementNameHeight);

				/* Only advance once past the top element index. */
				if (totalElements > paneInfo.getTopElementIndex()) {
					// Rows up to the top element index take no height. With a top index of 2, the
					// first two counted rows leave y at 0 and the third is drawn at 0.
					y += elementNameHeight;
				}
				y = drawElements(gc, children, x, x_offset + CHILDREN_NAME_OFFSET, y, drawText, drawGraphic, drawSelection,
						drawRangeSelection, drawRangeMarkers, drawSearchMarkers, drawIPC, false);
			} else {
				int totalHeight = drawer.getTotalHeight();
				drawElement(gc, elements[i], x, x_offset, y, drawText, drawGraphic, drawSelection, drawRangeSelection,
						drawRangeMarkers, drawSearchMarkers, drawIPC, totalHeight);

				/* Only advance once past the top element index. */
				if (totalElements > paneInfo.getTopElementIndex()) {
					y += totalHeight;
				}
			}
		}
		return y;
	}

	/**
	 * Draw the given element.
	 * 
	 * @param gc
	 *            the gc for the drawing operation
	 * @param element
	 *            the element to draw
	 * @param x
	 *            the x position of the element origin
	 * @param x_offset
	 *            the x offset within a subtree if specified
	 * @param y
	 *            the y position of the element origin
	 * @param drawText
	 *            draw the text associated with the element
	 * @param drawGraphic
	 *            draw the graphical representation of the element values
	 * @param drawSelection
	 *            draw the selection of the element
	 * @param drawRangeSelection
	 *            draw the range selection of the element
	 * @param drawRangeMarkers
	 *            draw the range markers
	 * @param drawSearchMarkers
	 *            draw all search results
	 * @param drawIPC
	 *            draw the Inter-process communication lines between elements if any
	 * @param maxHeight
	 *            maximum height allowed for this element rendering
	 */
	public void drawElement(GC gc, ITraceElement element, int x, int x_offset, int y, boolean drawText, boolean drawGraphic,
			boolean drawSelection, boolean drawRangeSelection, boolean drawRangeMarkers, boolean drawSearchMarkers,
			boolean drawIPC, int maxHeight) {
		// l_y moves down through the name band and the graphic, while y stays at the row top used
		// for IPC lines and selection markers.
		int l_y = y;

		/* save this whether we must selection draw */
		boolean selected = false;
		long rangeStart = -1L;
		long rangeEnd = -1L;
		ITraceElement[] children = element.getChildren();
		boolean highlight = paneInfo.shouldHighlightElement(element);
		/*
		 * Only elements past the top element index and starting inside the visible area are drawn.
		 */
		if (totalElements > paneInfo.getTopElementIndex() && y < canvas.getClientArea().height) {
			/* Increment displayedElements if we really draw something */
			if (drawText || drawGraphic || drawSelection || drawRangeSelection || drawRangeMarkers || drawSearchMarkers
					|| drawIPC) {
				// A row counts as displayed only if its full height fits. With a canvas 400 high
				// and a total height of 40, a row at y 350 counts, while one at 370 is drawn
				// partly but not counted.
				if (y < canvas.getClientArea().height - drawer.getTotalHeight()) {
					displayedElements++; // Enough space to draw the totalHeight inside canvas. Should not count beyond visible!
				}
			}

			if (drawSelection && paneInfo.getElementsStates().getSelected(element)) {
				drawer.drawSelection(gc, l_y, maxHeight);
				selected = true;
			}

			if (drawRangeSelection && isSupported(1)
					&& paneInfo.rangeSelection.isSelection()) {
				rangeStart = paneInfo.getTimeRangeSelection().getStartCycle();
				rangeEnd = paneInfo.getTimeRangeSelection().getEndCycle();
				drawer.drawRangeSelection(gc, l_y, maxHeight, rangeStart, rangeEnd, selected);
			}

			if (drawRangeMarkers && isSupported(2)) {
				drawer.drawRangeMarkers(gc, l_y, maxHeight, paneInfo.getRangeMarkers(), selected, rangeStart, rangeEnd);
			}

			if (drawText) {
				/* Graphic data next to the text name! */
				int graphicType = 0;
				// graphicType depends only on whether the element has children and whether it is
				// expanded. It stays 0 for leaves.
				if (children != null && children.length > 0) {
					if (paneInfo.getElementsStates().getExpanded(element)) {
						graphicType = 6;
					} else {
						graphicType = 5;
					}
				}
				// drawElementName returns the height it used, so the graphic starts below the
				// name.
				l_y += drawer.drawElementName(gc, x + x_offset, l_y, graphicType, highlight);

				if (drawSearchMarkers && isSupported(4)) {
					/* Search result markers. */
					drawer.drawSearchResults(gc, l_y, drawer.getTotalGraphicHeight(), paneInfo.getSearchResults());
				}

			} else if (drawSearchMarkers && isSupported(4)) {
				/* Search result markers, below the name area. */
				drawer.drawSearchResults(gc, l_y + drawer.getElementNameHeight(), drawer.getTotalGraphicHeight(), paneInfo
						.getSearchResults());
			}

			if (drawGraphic) {
				if (!drawText) {
					/* Skip the name area when the text isn't drawn. */
					l_y += drawer.getElementNameHeight();
				}
				// Y is updated
				l_y += drawer.drawGraphicData(gc, x, x_offset, l_y);
			}

		}

		// IPC lines are drawn even for rows above the top index (passing y as -1). Element
		// positions are refreshed first.
		if (drawIPC && isSupported(32) && paneInfo.getElementsStates().getIPCLines(element)) {
			/* Elements positions must be updated before drawing the IPC lines. */
			ipcDrawer.updateElementsPositions(gc);
			/* IPC connections drawn here :). */
			if (totalElements > paneInfo.getTopElementIndex()) {
				// Redraw any IPC events who have a destination or source being this element.
				ipcDrawer.drawElementIPC(gc, element, y, paneInfo.getStartCycle(), paneInfo.getEndCycle());
			} else {
				// Same, for an element above the top element index.
				ipcDrawer.drawElementIPC(gc, element, -1, paneInfo.getStartCycle(), paneInfo.getEndCycle());
			}
		}

		/* Draw rangeSelection markers if enabled and if the element name is showing */
		/* For elements with children, only draw the selection markers when they are not expanded! */
		if (drawText && isSupported(256) && paneInfo.getTimeRangeSelection().isSelection()) {
			boolean type = false;

			// type is true only when this row lies past the top element index.
			if (totalElements > paneInfo.getTopElementIndex()) {
				type = true;
			}
			/*
			 * For group of element where they are expanded, do not draw the type here because it will be over the subgroups.
			 */
			if (children != null && children.length > 0) {
				if (!paneInfo.getElementsStates().getExpanded(element)) {
					drawer.drawSelectionMarkers(gc, type, y);
				}
				/* For element without subgroups, simply draw the markers directly. */
			} else {
				drawer.drawSelectionMarkers(gc, type, y);
			}
		}

	}

	/*
	 * Returns the height of the element's text area and/or graphic area, or 0 if the element is above the top
	 * element index.
	 */
	private int getElementHeight(GC gc, ITraceElement element, int l_totalElements, boolean textArea, boolean graphicArea) {
		// Rows up to the top element index count as zero height, matching the layout in
		// drawElements.
		if (l_totalElements > paneInfo.getTopElementIndex()) {
			drawer.setup(gc, element);
			if (textArea && graphicArea) {
				return drawer.getTotalHeight();
			} else if (textArea) {
				return drawer.getElementNameHeight();
			} else if (graphicArea) {
				return drawer.getTotalGraphicHeight();
			}
		}
		return 0;
	}

	/**
	 * A START_EVENT sets both ends of the time range to one cycle. An END_EVENT moves only the
	 * last cycle, so a drag keeps the anchor from the press. Nothing happens without range
	 * selection support.
	 */
	protected void setMouseRangeEvent(int state, Mouse2ElementInfo elementInfo, MouseEvent e) {
		if (elementInfo == null || e == null) {
			return;
		}

		if (!isSupported(1)) {
			return;
		}

		long cycle;
		/* Ask the drawer first; -1 means it has no cycle for this position. */
		cycle = drawer.getMouseCycle(elementInfo, e);

		if (cycle == -1L) {
			cycle = paneInfo.getCyclesConvertor().pixel2cycle(e.x);

			/* Use the first event from this cycle on whose owner passes the filter. */
			TraceEvent event = paneInfo.getEventProvider().getEventByCycle(cycle);
			// Scans forward from the event at that cycle to the first one whose owner passes the
			// filter. The end index is exclusive, and if no event qualifies the selection is left
			// unchanged.
			for (long index = event.getIndex(); index < paneInfo.getEventAccessor().getEndIndex(); index++) {
				event = paneInfo.getEventProvider().getEventByIndex(index);
				ITraceFilter filter = paneInfo.getEventAccessor().getFilter();
				if (filter.select(event.getOwner())) {
					if (state == START_EVENT) {
						paneInfo.getTimeRangeSelection().setSelection(event.getCycle(), event.getCycle());
					} else {
						paneInfo.getTimeRangeSelection().setLastCycle(event.getCycle());
					}
					break;
				}
			}
		} else {
			if (state == START_EVENT) {
				paneInfo.getTimeRangeSelection().setSelection(cycle, cycle);
			} else {
				paneInfo.getTimeRangeSelection().setLastCycle(cycle);
			}
		}
	}

	/**
	 * Returns the element corresponding to the mouse location (if any).
	 * 
	 * @param e
	 *            the mouse event
	 * @return element corresponding to the mouse location
	 */
	protected Mouse2ElementInfo mouse2ElementInfo(GC gc, MouseEvent e) {
		// Resets the shared scratch state so every hit test starts at the first row with y at 0.
		ITraceElement[] elements = paneInfo.getElementsStates().getTopElements();
		mouse2ElementInfo_y = 0;
		mouse2ElementInfo_lastY = 0;
		mouse2ElementInfo_total = 0;
		return mouse2ElementInfo(gc, e, elements, true);
	}

	/**
	 * Returns the element among the given ones (and their children) corresponding to the mouse location (if any).
	 * 
	 * @param e
	 *            the mouse event
	 * @return element corresponding to the mouse location
	 */
	Mouse2ElementInfo mouse2ElementInfo(GC gc, MouseEvent e, ITraceElement[] elements, boolean verifyTop) {
		ITraceFilter filter = paneInfo.getEventAccessor().getFilter();

		// Top-level calls start at PARENT_NAME_OFFSET. Each nested call adds CHILDREN_NAME_OFFSET
		// and removes it when it returns without a hit, giving 5, 30, 55 for three levels.
		if (verifyTop) {
			mouse2ElementInfo_x = PARENT_NAME_OFFSET;
		} else {
			mouse2ElementInfo_x += CHILDREN_NAME_OFFSET;
		}

		// The walk stops once the running y passes the canvas height minus one graphic band, so
		// rows below that are never hit.
		for (int i = 0; i < elements.length && mouse2ElementInfo_y < canvas.getClientArea().height
				- drawer.getTotalGraphicHeight(); i++) {
			// Don't increment total items count if element not allowed top.
			if (verifyTop && !drawer.isAllowedTop(elements[i])) {
				continue;
			}

			if (!filter.select(elements[i])) {
				continue;
			}

			mouse2ElementInfo_total++;

			ITraceElement[] children = paneInfo.getElementsStates().getChildElements(elements[i]);
			if (children != null && children.length > 0) {
				if (!filter.select(elements[i])) {
					continue;
				}

				mouse2ElementInfo_y += getElementHeight(gc, elements[i], mouse2ElementInfo_total, true, false);

				// A hit uses the half-open band [lastY, y). A parent is hit only on its name band,
				// after which its children are searched.
				if (mouse2ElementInfo_lastY <= e.y && mouse2ElementInfo_y > e.y) {
					Mouse2ElementInfo elementInfo = new Mouse2ElementInfo(elements[i], mouse2ElementInfo_x,
							mouse2ElementInfo_lastY);
					return elementInfo;
				}
				mouse2ElementInfo_lastY = mouse2ElementInfo_y;

				Mouse2ElementInfo info = mouse2ElementInfo(gc, e, children, false);
				if (info != null) {
					return info;
				}
			} else {
				if (!filter.select(elements[i])) {
					continue;
				}

				mouse2ElementInfo_y += getElementHeight(gc, elements[i], mouse2ElementInfo_total, true, true);

				if (mouse2ElementInfo_lastY <= e.y && mouse2ElementInfo_y > e.y) {
					Mouse2ElementInfo elementInfo = new Mouse2ElementInfo(elements[i], mouse2ElementInfo_x,
							mouse2ElementInfo_lastY);
					return elementInfo;
				}
			}
			mouse2ElementInfo_lastY = mouse2ElementInfo_y;
		}

		if (!verifyTop) {
			/* Back up one indentation level. */
			mouse2ElementInfo_x -= CHILDREN_NAME_OFFSET;
		}

		return null;
	}

	/**
	 * Anchor for shift-click selection. Plain and Ctrl clicks set it, and shift-clicks leave it
	 * unchanged, so repeated shift-clicks extend from the same anchor.
	 */
	ITraceElement	lastSelectedElement		= null;

	/**
	 * Returns true when the click landed on an expansion arrow or an element name and was handled,
	 * false otherwise.
	 */
	protected boolean elementInfoAction(GC gc, Mouse2ElementInfo info, MouseEvent e) {
		drawer.setup(gc, info.element);
		/* We can only act on the name of the tree. */
		if (e.y < info.y + drawer.getElementNameHeight()) {
			/* Act on arrow image. */
			if (e.x < drawer.getArrowWidth() + info.x) {
				/* Act on expansion arrow. */
				paneInfo.getElementsStates().setExpanded(info.element, !paneInfo.getElementsStates().getExpanded(info.element));
				return true;
			} else if (e.x < drawer.getArrowWidth() + drawer.getElementNameWidth() + info.x) {
				/* Click on the element name: selection. */
				if ((e.stateMask & SWT.SHIFT) == SWT.SHIFT && lastSelectedElement != null) {
					/* Shift selection. Start with everything deselected. */
					paneInfo.getElementsStates().selectAll(false);
					/* Select everything between the last selected element and the clicked one. */
					ITraceElement boundaryElement = info.element;

					ITraceElement[] elements = paneInfo.getElementsStates().getAllUsableElements();
					boolean select = false;
					/* Clicking the last selected element again selects only that element. */
					if (!info.element.equals(lastSelectedElement)) {
						// Walks the elements in order and flips select at each of the two
						// endpoints, whichever comes first. Everything between them is selected,
						// and both endpoints are selected explicitly.
						for (int i = 0; i < elements.length; i++) {
							paneInfo.getElementsStates().setSelected(elements[i], select);
							if (lastSelectedElement != null && elements[i].equals(lastSelectedElement)) {
								select = !select;
								paneInfo.getElementsStates().setSelected(elements[i], true);
							} else if (boundaryElement != null && elements[i].equals(boundaryElement)) {
								select = !select;
								boundaryElement = null;
								paneInfo.getElementsStates().setSelected(elements[i], true);
							}
							if (boundaryElement == null && lastSelectedElement == null) {
								break;
							}
						}
					} else {
						paneInfo.getElementsStates().selectAll(false);
						paneInfo.getElementsStates().setSelected(info.element, true);
						boundaryElement = null;
					}
				} else if ((e.stateMask & SWT.CONTROL) == SWT.CONTROL) {
					/* Ctrl: toggle the clicked element, keeping the rest of the selection. */
					paneInfo.getElementsStates().setSelected(info.element, !paneInfo.getElementsStates().getSelected(info.element));
					lastSelectedElement = info.element;
				} else {
					/* Pure left click. */
					/* Deselect all and select the desired element. */
					paneInfo.getElementsStates().selectAll(false);
					paneInfo.getElementsStates().setSelected(info.element, !paneInfo.getElementsStates().getSelected(info.element));
					lastSelectedElement = info.element;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Tooltips are checked in this order: expansion arrow (only for elements with children),
	 * element name, graphic area, then a range marker under x. Otherwise the tooltip is cleared.
	 */
	protected void elementHoverAction(GC gc, Mouse2ElementInfo info, MouseEvent e) {

		drawer.setup(gc, info.element);

		/* Tooltips on the element name area. */
		if (e.y < info.y + drawer.getElementNameHeight()) {
			ITraceElement[] children = info.element.getChildren();
			/* Act on arrow image. */
			if (e.x < drawer.getArrowWidth() + info.x && children != null && children.length > 0) {
				/* Act on expansion arrow. */
				if (paneInfo.getElementsStates().getExpanded(info.element)) {
					getCanvas().setToolTipText("Collapse");
				} else {
					getCanvas().setToolTipText("Expand");
				}
				return;
			} else if (e.x < drawer.getArrowWidth() + drawer.getElementNameWidth() + info.x) {
				drawer.setElementNameTooltip(info);
				return;
			}
		} else {
			if (drawer.setGraphicTooltip(info, e)) {
				return;
			}
		}

		/* Otherwise, check for a tooltip on a range marker. */
		IMarker marker = drawer.getRangeMarker(e.x, false);
		if (marker != null) {
			String temp = marker.getAttribute(IMarker.MESSAGE, "");
			getCanvas().setToolTipText(temp);
			return;
		}

		/* Basic behaviour, reset back the tooltip to nothing. */
		getCanvas().setToolTipText(null);
	}

	@Override
	public int getTotalVisibleElements() {
		return displayedElements;
	}

	@Override
	public void redraw(int image) {
		redrawOnCycles(image, -1L, -1L);
	}

	/**
	 * Marks the layers named in the bit mask as damaged: 2 selection, 4 data, 8 IPC, 0x10
	 * bookmarks. With both cycles set, only the strip between them plus 10 pixels on either side
	 * is repainted; cycles at pixels 100 and 200 repaint from x 90 with width 121. With -1, the
	 * whole canvas is repainted.
	 */
	public void redrawOnCycles(int image, long startCycle, long endCycle) {
		if ((image & 2) > 0) {
			selectionDamaged = true;
		}

		if ((image & 4) > 0) {
			dataImageDamaged = true;
		}

		if ((image & 8) > 0) {
			IPCImageDamaged = true;
		}

		if ((image & 0x10) > 0) {
			bookmarksImageDamaged = true;
		}

		if (startCycle != -1L && endCycle != -1L) {
			// Refresh what is needed from paneInfo.
			paneInfo.getCyclesConvertor().setTargets(getCanvas(), paneInfo.getEventAccessor());

			int x1 = getPaneInfo().getCyclesConvertor().cycle2pixel(startCycle) - 10;
			int x2 = getPaneInfo().getCyclesConvertor().cycle2pixel(endCycle) + 10;
			// Redraw at least 10 pixels before, 10 pixels after the edit zone.
			canvas.redraw(x1, 0, x2 - x1 + 1, canvas.getClientArea().height, true);
		} else {
			canvas.redraw();
		}
	}

	/**
	 * Adds the specified FocusListener to the pane.
	 * 
	 * @param listener
	 *            the FocusListener to add
	 */
	@Override
	public void addFocusListener(FocusListener listener) {
		canvas.addFocusListener(listener);
	}

	/**
	 * Removes the specified FocusListener to the pane.
	 * 
	 * @param listener
	 *            the FocusListener to remove
	 */
	@Override
	public void removeFocusListener(FocusListener listener) {
		canvas.removeFocusListener(listener);
	}

	/**
	 * Returns true if the pane has focus.
	 * 
	 * @return true if the specified widget is the focus control Otherwise returns false
	 */
	@Override
	public boolean isFocusControl() {
		return canvas.isFocusControl();
	}

	/**
	 * Forces focus on the pane.
	 * <p>
	 * An attempt will be made to give focus to this control. If the control is unable to be given focus, false is returned.
	 * 
	 * @return true if the control is successful in obtaining focus Otherwise returns false.
	 */
	@Override
	public boolean forceFocus() {
		if (isFocusControl()) {
			return true;
		} else {
			// The status message is cleared before focus moves to this pane.
			updateStatusBar();
			return canvas.forceFocus();
		}
	}

	@Override
	public void dispose() {

		// Releases the colors, layer images and cursors this pane created, and detaches from
		// paneInfo. Nulled fields are skipped on a second call.
		if (backgroundColor != null) {
			backgroundColor.dispose();
			backgroundColor = null;
		}

		if (foregroundColor != null) {
			foregroundColor.dispose();
			foregroundColor = null;
		}

		if (selectionColor != null) {
			selectionColor.dispose();
			selectionColor = null;
		}

		if (transparentColor != null) {
			transparentColor.dispose();
			transparentColor = null;
		}

		if (combinedImage != null) {
			combinedImage.dispose();
			combinedImage = null;
		}

		if (bookmarksImage != null) {
			bookmarksImage.dispose();
			bookmarksImage = null;
		}

		if (IPCImage != null) {
			IPCImage.dispose();
			IPCImage = null;
		}

		if (dataImage != null) {
			dataImage.dispose();
			dataImage = null;
		}

		if (drawer != null) {
			drawer.dispose();
		}

		if (ipcDrawer != null) {
			ipcDrawer.dispose();
		}

		if (paneInfo != null) {
			paneInfo.removeListener(this);
		}

		if (rangeCursor != null) {
			rangeCursor.dispose();
			rangeCursor = null;
		}

		if (waitCursor != null) {
			waitCursor.dispose();
			waitCursor = null;
		}

		if (diskReadCursor != null) {
			diskReadCursor.dispose();
			diskReadCursor = null;
		}

		if (redrawCursor != null) {
			redrawCursor.dispose();
			redrawCursor = null;
		}
	}

	@Override
	public void setCursor(int type) {
		switch (type) {
		case 0:
			canvas.setCursor(null);
			break;
		case 1:
			canvas.setCursor(waitCursor);
			break;
		case 2:
			canvas.setCursor(rangeCursor);
			break;
		case 3:
			canvas.setCursor(diskReadCursor);
			break;
		default:
			canvas.setCursor(null);
		}
	}

	@Override
	public int getMarkerOffset() {
		return 0;
	}

	@Override
	public void setGraphType(int type) {
	}

	@Override
	public int getGraphType() {
		return 0;
	}

	@Override
	public void setMenu(Menu menu) {
		getCanvas().setMenu(menu);
	}

	/**
	 * Counts allowed top elements plus the descendants of expanded ones. Three top elements, one
	 * of them expanded with four collapsed children, give 7. The count bounds the top element
	 * index and sizes the scrollbar.
	 */
	protected int getTotalDisplayableElements() {
		ITraceElement[] elements = paneInfo.getElementsStates().getTopElements();
		int total = 0;

		for (int i = 0; i < elements.length; i++) {
			/* Only count if element is accessible. */
			if (drawer.isAllowedTop(elements[i])) {
				total++;
				if (paneInfo.getElementsStates().getExpanded(elements[i])) {
					/* Add children recursively if necessary. */
					total += getTotalDisplayableChildren(elements[i]);
				}
			}
		}

		return total;
	}

	/**
	 * Returns the total displayable children for the given element.
	 * 
	 * @param element
	 *            the parent element
	 * @return the number of displayable descendants
	 */
	protected int getTotalDisplayableChildren(ITraceElement element) {

		ITraceElement[] children = paneInfo.getElementsStates().getChildElements(element);
		int total = 0;
		for (int i = 0; i < children.length; i++) {
			total++;

			if (paneInfo.getElementsStates().getExpanded(children[i])) {
				total += getTotalDisplayableChildren(children[i]);
			}
		}
		return total;
	}
}
