/*
 * Draws a CPU-activity graph on an SWT canvas for the trace elements selected in the pane's
 * PaneInfo, and lets the user pick a time range by clicking and dragging on it. setPaneInfo must
 * run before createControls. createControls loads the color and option properties, builds a graph
 * drawer whose values come from getCPUUsage, and attaches the resize, key, mouse and paint
 * listeners. Painting uses two off-screen images. dataImage holds the graph and is rebuilt only
 * when it is null or flagged damaged. combinedImage is cleared on every paint, gets the selection
 * and range markers, and then has dataImage laid over it. Property changes and PaneInfo events
 * both lead back to redraw, which flags dataImage stale and schedules a paint.
 */
package com.alrarix.tools.ide.SystemProfiler.ProcessActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider.element_cache;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoRunningCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoRunningCacheProvider.running_cache;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.BookmarkAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.MenuUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.RangeSelectionEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerGraphDrawer;
import com.alrarix.tools.utils.TimeFmt;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Listens to both property stores and to its PaneInfo, so a saved option or a changed selection
 * calls back into this object. It registers itself in setPaneInfo and createControls and
 * unregisters in dispose.
 */
public class ProcessActivityPane implements ISystemProfilerPane, IQPropertiesChangeListener,
                IPaneInfoListener {

        /**
         * Vertical margins in pixels used by updatePixelsLimits. LEGEND_MARGIN keeps room above
         * the graph for the element legend, and that room is doubled when more than two elements
         * are selected.
         */
        protected static final int        TOP_MARGIN         = 2;
	protected static final int        LEGEND_MARGIN      = 25;
	protected static final int        BOTTOM_MARGIN      = 2;

	/**
	 * These defaults are replaced by the "Frequency" and "Line Thickness" options each time
	 * updateProperties runs.
	 */
	protected int                     sampleFrequency    = 5;
	protected int                     lineThickness      = 1;
	protected SystemProfilerProperties  colorsProperties   = null;
	protected SystemProfilerProperties  otherProperties    = null;
	protected Canvas                  canvas             = null;

	protected Color                   backgroundColor    = null;
	protected Color                   foregroundColor    = null;
	/**
	 * One color per graph slot, 12 in all. Slot i is built from the "Graph i+1" color property and
	 * is drawn for selectedElements[i].
	 */
	protected Color[]                 graphColors        = null;
	protected Color                   overallColor       = null;
	protected Color                   rangeSelectionColor = null;
	protected Color                   rangeMarkersColor  = null;
	protected Color                   transparentColor   = null;
	/**
	 * Average of the range-selection and range-marker colors. drawRangeMarkers uses it for the
	 * part of a marker that overlaps the current selection.
	 */
	protected Color                   blendedColor       = null;
        protected PaletteData             paletteData        = null;

	protected PaneInfo 		  paneInfo           = null;
	/**
	 * Both images match the canvas client area. The resize listener disposes them, and the next
	 * paint recreates them at the new size.
	 */
	protected Image                   dataImage          = null;
	protected Image                   combinedImage      = null;
	/**
	 * Set by redraw(). The next paint then refills dataImage from the drawer and clears the flag.
	 */
	protected boolean                 imageDamaged       = false;

	protected boolean                 drawOverall        = false;
	/**
	 * True from a left-button press on empty graph area until the button is released or the
	 * pointer leaves the graph area. While it is true, mouse moves extend the selection and paint
	 * leaves the cursor alone.
	 */
	protected boolean                 rangeSelectionActive = false;

	/**
	 * Vertical extent of the plot area, recomputed by updatePixelsLimits from the canvas height
	 * and the number of selected elements.
	 */
	protected int                     topPixel;
	protected int                     bottomPixel;
	protected int                     totalPixels;
	/**
	 * Per-slot visibility flags read from the "Enable n" options. Clicking a legend entry flips
	 * the stored option, and the flag here follows when the properties are reloaded.
	 */
	protected boolean[]               drawElements       = null;
	
	/**
	 * Snapshot of the selected elements. Drawer slot i maps to index i here. infoChanged refreshes
	 * it when the element selection changes.
	 */
	protected ITraceElement[]	  selectedElements	= null;
	/**
	 * Assigned each time createImage builds the data image. getCPUUsage reads from it, so usage
	 * can only be computed after the first data image exists.
	 */
	NeutrinoRunningCacheProvider cacheProvider;
	
	protected Cursor		  rangeCursor		 = null;
	protected Cursor 		  waitCursor		 = null;
	protected Cursor 		  diskReadCursor	 = null;
	protected Cursor 		  redrawCursor	 = null;
	
	protected SystemProfilerGraphDrawer drawer;
	protected SystemProfilerProperties  initialState;
	
	/**
	 * Bit flags for createImage. createImage tests the data bit first in an else-if, so ALL_IMAGE
	 * takes only the data branch.
	 */
	protected static final int 	  DATA_IMAGE 		 = 1;
	protected static final int 	  COMBINED_IMAGE	 = 2;
	protected static final int 	  ALL_IMAGE	    	 = 3;
	
	/**
	 * Legend layout sizes in pixels. ELEMENT_COLOR_SIZE is also the step to which
	 * updatePixelsLimits rounds the graph height.
	 */
	protected static final int        ELEMENT_COLOR_SIZE	 = 10;
	protected static final int        ELEMENT_COLOR_SPACING	 = 5;
	protected static final int        ELEMENT_NAME_SPACING	 = 10;
	protected static final String	  OVERALL_NAME		 = "overall";
	
        /**
         * Both arrays hold 12 slots, matching the element cap applied in setupDrawer,
         * updateProperties and updateStatusBar.
         */
        public ProcessActivityPane() {
                super();
		graphColors = new Color[12];
		drawElements = new boolean[12];
	}
		
	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public void createControls(Canvas newCanvas) {
                // Requires paneInfo to be set already, since nearly every step below reads it.
                canvas = newCanvas;

		selectedElements = paneInfo.getElementsStates().getSelectedElements(true);
		// Both stores are per resource. This pane registers as a change listener, so later saves
		// reach propertyChanged and trigger a redraw.
		try {
			colorsProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ProcessActivity.properties.PaneColors", paneInfo.getResource());
			colorsProperties.addPropertiesChangeListener(this);

			initialState = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState", paneInfo.getResource());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			otherProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ProcessActivity.properties.others", paneInfo.getResource());
			otherProperties.addPropertiesChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The drawer asks for one value per slot and pixel span. This callback converts the span
		// to cycles and returns that element's usage percentage across all CPUs (cpu -1).
		drawer = new SystemProfilerGraphDrawer() {
			public float getValue(int index, int start, int end) {
				return getCPUUsage(selectedElements[index], paneInfo.getCyclesConvertor().pixel2cycle(start), paneInfo.getCyclesConvertor().pixel2cycle(end), -1);
			}
		};
		// Restores the graph type that setGraphType stored in the resource's initial-state
		// properties.
		drawer.setGraphType(initialState.getPropertyDataInt("Element Activity Graph Type", 1));

		// All four cursors are selected through setCursor and released in dispose.
		rangeCursor = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEWE);
		waitCursor = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
		diskReadCursor = new Cursor(Display.getDefault(), SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("DISK_READ").getImageData(), 0, 0);
		redrawCursor = new Cursor(Display.getDefault(), SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("REDRAW").getImageData(), 0, 0);

		// Plot limits are computed first so the pixel fields are valid before the first paint.
		// updateProperties then builds the colors and reads the options.
		updatePixelsLimits();
		updateProperties();
                // transparentColor becomes the drawer's background color in setupDrawer.
                // createImage marks pixel value 4 of the data image as transparent, the same
                // palette index read here.
                paletteData = new PaletteData(0, 0, 0);
                transparentColor = new Color(Display.getDefault(), paletteData.getRGB(4));

		canvas.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}
			
			// Old images are dropped rather than resized, so the next paint recreates both images
			// at the new client size.
			public void controlResized(ControlEvent e) {
				updatePixelsLimits();
				if (dataImage != null) {
					dataImage.dispose();
					dataImage = null;
				}
				if (combinedImage != null) {
					combinedImage.dispose();
					combinedImage = null;
				}
			}
		});

		// Keyboard shortcuts: 'p' prints the current combined image, and '1', '2' and '3' toggle,
		// clear and print the profiling manager.
		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch (e.character) {
					case 'p':
						printDisplay();
						break;
					case '1':
						ProfilingManager.getProfilingManager().toggle();
						break;
					case '2':
						ProfilingManager.getProfilingManager().clear();
						break;
					case '3':
						ProfilingManager.getProfilingManager().print();
						break;
				}
			}
		});
		// add the listeners
		canvas.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			// Clicks are ignored until the first paint has created dataImage, because the drawer's
			// layout is only valid after that.
			public void mouseDown(MouseEvent e) {
				if (dataImage == null) 
					return;

				// Taking focus also refreshes the status bar when focus moves here from another
				// control.
				forceFocus();
				if (e.button == 1 && e.x >= 0 && e.x <= canvas.getClientArea().width && 
					e.y >= 0 && e.y <= canvas.getClientArea().height) {
					// The drawer is refreshed before hit-testing, so the legend positions and
					// element offset match the current state.
					setupDrawer();
					int elementSelected = drawer.elementSelection(e);
					
					// -1 means the click missed every legend entry. Clicks left of the element
					// offset or inside the bottom band of that height are then ignored.
					if (elementSelected == -1) {
						if (e.x < drawer.getElementOffset() || e.y > canvas.getClientArea().height - drawer.getElementOffset()) {
							return;
						}
						
						// Check if the shift key is down
						if (e.stateMask == SWT.SHIFT && paneInfo.getTimeRangeSelection().isSelection()) {
							mouseEndRangeEvent(e);
							rangeSelectionActive = true;
						} else {
							mouseStartRangeEvent(e);
							rangeSelectionActive = true;
						}
						setCursor(2);
					} else {
						// Flips the stored "Enable n" option and saves it. drawElements itself is
						// not changed here; updateProperties reloads it when a change event
						// reaches propertyChanged.
						otherProperties.setPropertyData("Enable " + (elementSelected + 1), 1, !drawElements[elementSelected]);
						try {
							otherProperties.save(false);
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (ParserConfigurationException e1) {
							e1.printStackTrace();
						} catch (FactoryConfigurationError e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			
			// Finishing a drag sets the selection end at the release point and restores the
			// default cursor.
			public void mouseUp(MouseEvent e) {
				if (dataImage == null)
					return;

				if (e.button == 1 && e.x >= 0 && e.x <= canvas.getClientArea().width && 
					e.y >= 0 && e.y <= canvas.getClientArea().height) {
						if (rangeSelectionActive){
							mouseEndRangeEvent(e);
							rangeSelectionActive = false;
							setCursor(0);
						}		
				}	
			}

		});

		canvas.addMouseMoveListener(new MouseMoveListener(){
			// Plain moves report button 0. Inside the graph area an active drag keeps moving the
			// selection end; any other move ends the drag.
			public void mouseMove(MouseEvent e) {
				setupDrawer();
				if (e.button == 0 && e.x >= drawer.getElementOffset() && e.x <= canvas.getClientArea().width && 
					e.y >= 0 && e.y <= canvas.getClientArea().height - drawer.getElementOffset()) {
					if (rangeSelectionActive) 
						mouseEndRangeEvent(e);
				} else {
					if (rangeSelectionActive) {
						rangeSelectionActive = false;
						setCursor(0);
					}
				}
			}
		});
		
		canvas.addMouseTrackListener(new MouseTrackListener() {
			public void mouseEnter(MouseEvent e) {
			}
			
			public void mouseExit(MouseEvent e) {
			}
			
			public void mouseHover(MouseEvent e) {
			}	

    		});

		canvas.addPaintListener(new PaintListener() {
                        // Paint runs in this order: build or refill dataImage, clear
                        // combinedImage, draw the selection and markers, overlay dataImage, then
                        // copy the result to the screen.
                        public void paintControl(PaintEvent e) {
                                long imagesCreated = 0, imagesRedrawn = 0;
				boolean resetCursor = false;
				// During a drag the range cursor stays in place; otherwise the redraw cursor shows
				// while painting.
				if (!rangeSelectionActive) { 
					// ONLY DO THIS if not in a range selection operation.
					setCursor(4);
					resetCursor = true;
				}
                                // Retargets the cycle converter so pixel/cycle mapping follows the
                                // current canvas size and event range before anything is drawn.
                                paneInfo.getCyclesConvertor().setTargets(getCanvas(), paneInfo.getEventAccessor());
				setupDrawer();
				// A new image is filled inside createImage, so refilling is only needed when an
				// existing image was flagged damaged.
				if (dataImage == null) {
					createImage(DATA_IMAGE);
                                        imagesCreated |= DATA_IMAGE;
				} else if (imageDamaged) {
					fillImage();
                                        imagesRedrawn |= DATA_IMAGE;
                                }
				if (combinedImage == null) {
					createImage(COMBINED_IMAGE);
                                        imagesCreated |= COMBINED_IMAGE;
				}
				imageDamaged = false;
				GC gc = new GC(combinedImage);
				gc.setBackground(backgroundColor);
				gc.fillRectangle(canvas.getClientArea().x, canvas.getClientArea().y, canvas.getClientArea().width, canvas.getClientArea().height);		
				// Graph type 6 skips both the selection and the range markers, leaving only the
				// background under the graph.
				if (drawer.getGraphType() != 6) {
					if (paneInfo.getTimeRangeSelection().isSelection()) {
						drawer.drawRangeSelection(gc);
					}
					drawRangeMarkers(gc);
				}
				// Only the damaged rectangle is copied, both into combinedImage and then onto the
				// screen.
				gc.drawImage(dataImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
				gc.dispose();
				e.gc.drawImage(combinedImage, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
                                imagesRedrawn |= COMBINED_IMAGE;
				// Only the focused pane writes its percentages to the shared status line.
				if (canvas.isFocusControl())
					updateStatusBar();
				if (resetCursor)
					setCursor(0);
			}
		});

        }
				
	/**
	 * Prints combinedImage as it was last painted, so a paint must already have created it.
	 */
	public void printDisplay() {        	
		Display.getDefault();
		PrintDialog dialog = new PrintDialog(Display.getCurrent().getActiveShell());
		PrinterData printerData = dialog.open();

		if (printerData != null) {
			Printer printer = new Printer(printerData);
			
			printer.startJob("System Profiler");
			GC gc = new GC(printer);
			
			// compute a bounds for the image that maintains it's aspect ratio
			Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			Point dpi = printer.getDPI();
			// The left margin is one inch and the top margin half an inch, both measured from the
			// printer's DPI and adjusted by its trim.
			int left = dpi.x + trim.x;
			int top  = dpi.y / 2 + trim.y;
			// The smaller of the two scale factors keeps the aspect ratio. For example, a
			// 5100-wide client area minus two 600 margins leaves 3900; a 780-wide image gives a
			// factor of 5.0. If the height factor is larger, the image prints at 3900 by five
			// times its height.
			float factor = Math.min(((float)printer.getClientArea().width - 2*left) / combinedImage.getBounds().width,
					((float)printer.getClientArea().height - 2*top) / combinedImage.getBounds().height);
			int width = (int)(combinedImage.getBounds().width * factor);
			int height = (int)(combinedImage.getBounds().height * factor);
			
			printer.startPage();

			// Each header line moves top down by its own text height. The gaps after the title and
			// after the index line are doubled.
			String text = "QSS System Profiler";
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y * 2;

			text = "File name : " + getPaneInfo().getResource().getName();
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y;

			text = "From " + TimeFmt.toString(paneInfo.getEventAccessor().getStartTime(), true) + " to " + TimeFmt.toString(paneInfo.getEventAccessor().getEndTime(), true) ;
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y;

			text = "Index " + paneInfo.getEventAccessor().getStartIndex() + " to " + paneInfo.getEventAccessor().getEndIndex();
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y * 2;

			text = getPaneInfo().getPaneName();
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y;

			gc.drawImage(combinedImage, combinedImage.getBounds().x, combinedImage.getBounds().y, 
					combinedImage.getBounds().width, combinedImage.getBounds().height,
					left, top, width, height);
			gc.drawRectangle(left, top, width, height);
					
			printer.endPage();
			
			gc.dispose();
			
			printer.endJob();
	                try {
				// Object.wait requires holding the printer's monitor, hence the synchronized block
				// around the one-millisecond wait.
				synchronized (printer) {
					printer.wait(1);
				}
			} catch (InterruptedException e) {
			}

			// Cleanup graphics resources used in printing
			printer.dispose();
		}
	}

	public Canvas getCanvas() {
		return canvas;
	}
	
	/**
	 * Moves this pane's listener from the previous PaneInfo to the new one, so events from the old
	 * info stop arriving.
	 */
	public void setPaneInfo(PaneInfo info){
		if (paneInfo != null) {
			paneInfo.removeListener(this);
		}
		paneInfo = info;
		paneInfo.addListener(this);
	}
	
	public PaneInfo getPaneInfo(){
		return paneInfo;
	}
	
	/**
	 * Building the data image also fetches the running cache provider from the current event
	 * accessor, so every rebuild, such as after a resize, reads usage from a fresh provider. Both
	 * images use the client size and the display depth.
	 */
	public void createImage(int image) {
		if ((image & DATA_IMAGE) > 0) {
			AbstractEventAccessor events = paneInfo.getEventAccessor();
                        cacheProvider = events.getEventCache(NeutrinoRunningCacheProvider.class, new Integer(1), null, null);
			if (dataImage != null)
				dataImage.dispose();
                                ImageData imageData = new ImageData(canvas.getClientArea().width, canvas.getClientArea().height,
                                                Display.getDefault().getDepth(), paletteData);
                                imageData.transparentPixel = 4;
                                dataImage = new Image(Display.getDefault(), imageData);
			fillImage();
		} else if ((image & COMBINED_IMAGE) > 0) {
			if (combinedImage != null)
				combinedImage.dispose();
                                ImageData imageData = new ImageData(canvas.getClientArea().width, canvas.getClientArea().height,
                                                Display.getDefault().getDepth(), paletteData);
                                combinedImage = new Image(Display.getDefault(), imageData);
		}
	}
	
	/**
	 * The drawer calls back into getValue for every slot and pixel span while drawing, so this
	 * fill is where usage is computed.
	 */
	public void fillImage() {
		GC gc = new GC(dataImage);
		drawer.drawGraph(gc);
		gc.dispose();
	}
	
	/**
	 * Pushes the current options, colors, selection and element list into the shared drawer. It
	 * must run before any drawer call, because these can change between events.
	 */
	protected void setupDrawer() {
		drawer.setSystemProfilerPane(this);
		drawer.setMaxValue(100);
		drawer.setLineThickness(lineThickness);
		drawer.setBackgrondColor(transparentColor);
		drawer.setforegrondColor(foregroundColor);

		if (selectedElements != null) {
			// At most 12 slots are drawn, whatever the number of selected elements.
			drawer.setTotalElements(Math.min(selectedElements.length, 12));// number of elements to draw
		} else {
			drawer.setTotalElements(0);
		}
		drawer.setFrequency(sampleFrequency);
		drawer.setSuffix("%");
		paneInfo.getCyclesConvertor().setTargets(getCanvas(), paneInfo.getEventAccessor());
	
		// The selection is handed over in pixels. Without a selection the drawer's stored
		// selection is reset, so stale bounds are not drawn.
		if (paneInfo.getTimeRangeSelection().isSelection()) {
			drawer.setSelection(paneInfo.getCyclesConvertor().cycle2pixel(paneInfo.getTimeRangeSelection().getStartCycle()), 
					paneInfo.getCyclesConvertor().cycle2pixel(paneInfo.getTimeRangeSelection().getEndCycle()),
					rangeSelectionColor);		
		} else {
			drawer.resetReslection();
		}
			
		for(int i=0;selectedElements != null && i<Math.min(selectedElements.length, 12);i++){
			drawer.setElement(i, selectedElements[i].getFullName(), graphColors[i], drawElements[i]);
		}
	}
	
	/**
	 * Marker bounds are stored as hexadecimal cycle strings. A marker outside the selection is
	 * drawn whole in the marker color. An overlapping marker has its outside parts in the marker
	 * color and its overlap in blendedColor. For example, marker 100..500 with selection 300..800
	 * draws 100..300 plain and 300..500 blended.
	 */
	public void drawRangeMarkers(GC gc) {

		IMarker[] markers = paneInfo.getRangeMarkers();
		long rangeStart = -1, rangeEnd = -1;
		
		if (paneInfo.getTimeRangeSelection().isSelection()) {
			rangeStart = paneInfo.getTimeRangeSelection().getStartCycle();
			rangeEnd = paneInfo.getTimeRangeSelection().getEndCycle();
		}
		
		if (gc == null || markers == null) {
			return;
		}
		
		int j;
		long start = 0, end = 0;
		
		// A marker whose attributes are missing or not valid hexadecimal is skipped without
		// drawing anything.
		for(j=0; j<markers.length; j++){
			try {
				start = Long.parseLong((String)markers[j].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"), 16);
				end = Long.parseLong((String)markers[j].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"), 16);

				if (rangeStart == -1 || rangeEnd == -1 || start >= rangeEnd || end <= rangeStart) {
					drawer.drawRangeMarker(gc, paneInfo.getCyclesConvertor().cycle2pixel(start), paneInfo.getCyclesConvertor().cycle2pixel(end), rangeMarkersColor);
				} else {
					if (start < rangeStart && end > rangeStart)
						drawer.drawRangeMarker(gc, paneInfo.getCyclesConvertor().cycle2pixel(start), paneInfo.getCyclesConvertor().cycle2pixel(rangeStart), rangeMarkersColor);
					if (start < rangeEnd && end > rangeEnd)
						drawer.drawRangeMarker(gc, paneInfo.getCyclesConvertor().cycle2pixel(rangeEnd), paneInfo.getCyclesConvertor().cycle2pixel(end), rangeMarkersColor);
					drawer.drawRangeMarker(gc, paneInfo.getCyclesConvertor().cycle2pixel(Math.max(start, rangeStart)), paneInfo.getCyclesConvertor().cycle2pixel(Math.min(end, rangeEnd)), blendedColor);	
						
				}

			} catch (NumberFormatException e) {
				
			} catch (CoreException e) {
			}
		}
	}

	/**
	 * Writes each selected element's usage to the status line, or clears the line when there is no
	 * selection. With a point selection rather than a range, the whole event accessor range is
	 * measured.
	 */
	protected void updateStatusBar() {
		float overall = 0;
		float[] elements_data = new float[12];
		ITraceElement[] elements = paneInfo.getElementsStates().getSelectedElements(true);
		long startCycle, endCycle;
		
		if (paneInfo.getTimeRangeSelection().isSelection()) {
			if (paneInfo.getTimeRangeSelection().isRangeSelection()) {
				startCycle = paneInfo.getTimeRangeSelection().getStartCycle();
				endCycle = paneInfo.getTimeRangeSelection().getEndCycle();
			} else {
				startCycle = paneInfo.getEventAccessor().getStartCycle();
				endCycle = paneInfo.getEventAccessor().getEndCycle();
			}
				
			NumberFormat formater = NumberFormat.getInstance();
			formater.setMaximumFractionDigits(2);
			// Capped at 12 elements. The overall figure is the plain sum of the element
			// percentages.
			for(int i=0; i<elements_data.length & i<elements.length; i++) {
				elements_data[i] = getCPUUsage(elements[i], startCycle, endCycle, -1);
				overall += elements_data[i];	
			}
			
			StringBuffer text = new StringBuffer("");
			text.append("Activity :");
			if (drawOverall)
				text.append(" " + OVERALL_NAME + " (" + formater.format(overall) + "%)");
			if (elements_data.length > 1) {
				for(int i=0; i<elements_data.length & i<elements.length; i++){
					// Elements that have a parent are shown as "parent - name".
					if(elements[i].getParent() != null){
						text.append(" " + elements[i].getParent().getName() + " - " + elements[i].getName() + " (" + formater.format(elements_data[i]) + "%)");
					} else {
						text.append(" " + elements[i].getName() + " (" + formater.format(elements_data[i]) + "%)");
					}
				}
			}
			SystemProfilerEditor.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().setMessage(text.toString());
		} else {
		    SystemProfilerEditor.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().setMessage(null);
		}
	}
			
	/**
	 * cpu -1 counts every CPU. An element with children sums its children; a leaf uses its own
	 * cached intervals. Without cached intervals, an element whose initial state is 1 adds one
	 * CPU's share (25 with 4 CPUs) regardless of the cycle range.
	 */
	protected float getCPUUsage(ITraceElement element, long startCycle, long endCycle, int cpu) {
		float usage = 0;
		
		ITraceElement[] elements = element.getChildren();
		
		if (elements != null && elements.length > 0) {
			for (int i = 0; i < elements.length; i++) {
                                // skip the per-CPU threads of process 1
                                if(element instanceof TraceProcessElement && ((TraceProcessElement)element).getPid() == 1
                                                && elements[i] instanceof TraceThreadElement && ((TraceThreadElement)elements[i]).getThreadId()
                                                <= paneInfo.getEventAccessor().getEventProvider().getCPUCount())
                                        continue;
				element_cache ecache = cacheProvider.getElementCacheItem(elements[i]);
				if(ecache != null && ecache.list != null){
					usage += calculateUsage(ecache, startCycle, endCycle, cpu);
					}
				else if (cpu != -1 && getPaneInfo().getEventAccessor().getInitialState(elements[i]) == 1L && 
						getPaneInfo().getEventAccessor().getInitialCPU(elements[i]) == cpu) {
					usage += (float) (100.0/paneInfo.getEventProvider().getCPUCount());
				} else if (getPaneInfo().getEventAccessor().getInitialState(elements[i]) == 1L) {
					usage += (float)(100.0/ paneInfo.getEventProvider().getCPUCount()); 
				}
				
			}
			return usage;
		}
		else {
			element_cache ecache = cacheProvider.getElementCacheItem(element);
			if(ecache != null && ecache.list != null){
				usage += calculateUsage(ecache, startCycle, endCycle, cpu);
				}
				else if (cpu != -1 && getPaneInfo().getEventAccessor().getInitialState(element) == 1L && 
						getPaneInfo().getEventAccessor().getInitialCPU(element) == cpu) {
					usage = (float) (100.0/paneInfo.getEventProvider().getCPUCount());
				} else if (getPaneInfo().getEventAccessor().getInitialState(element) == 1L) {
					usage = (float)(100.0/ paneInfo.getEventProvider().getCPUCount()); 
				}
		}
			
		
		return usage;
	}
	
	/**
	 * Sums running time clipped to the window, as a percentage of the window, then divides by the
	 * CPU count. The scan relies on the list being in ascending cycle order. Example: window
	 * 1000..2000 with intervals 900..1200 and 1500..1700 gives 200+200 = 400 cycles, which is 40%,
	 * or 20% on 2 CPUs.
	 */
	protected float calculateUsage(element_cache ecache, long startCycle, long endCycle, int cpu) {
		float usage = 0;
		int index;
		long total_cycles = 0;
		
		for (index = 0; index < ecache.list.size(); index++) {
			running_cache rc = (running_cache)ecache.list.get(index);
			if (rc.end_cycle >= startCycle)	
				break;
		}

		// No interval ends at or after startCycle, so nothing overlaps the window and the result
		// is 0.
		if (index == ecache.list.size())
			return usage;
		
		for (int i = index; i < ecache.list.size(); i++) {
			running_cache rc = (running_cache) ecache.list.get(i);
			if (rc.start_cycle >= endCycle)
				break;
			if (cpu != -1) {
				if (TraceCodes.getCPU(rc.header) == cpu)
					total_cycles += (Math.min(rc.end_cycle, endCycle) - Math.max(rc.start_cycle, startCycle));
			} else {
				total_cycles += (Math.min(rc.end_cycle, endCycle) - Math.max(rc.start_cycle, startCycle));
			}
			if (rc.end_cycle >= endCycle)
				break;
		}
		// Float division, so a window whose end equals its start yields NaN or infinity instead of
		// throwing.
		usage = ((float) total_cycles / (endCycle - startCycle)) * 100;
		
		return usage/paneInfo.getEventProvider().getCPUCount();
	}

        /**
         * True when bit 1 or bit 2 of type is set.
         */
        public boolean isSupported(int type) {
                if((type & 1) != 0)
                        return true;
                if((type & 2) != 0)
                        return true;
                return false;
        }

        /**
         * Maps the pixel to a cycle, for example start 10000, offset 40, x 140 and 50 cycles per
         * pixel gives 15000. The selection start then snaps to the first event from there whose
         * owner passes the active trace filter; if none does before the end index, the selection
         * is left unchanged.
         */
        protected void mouseStartRangeEvent(MouseEvent e) {
                if(isSupported(1)) {
                        long cycle = (long)(paneInfo.getEventAccessor().getStartCycle() + ((e.x - drawer.getElementOffset()) * paneInfo.getCyclesConvertor().getCyclesPerPixel()));
                        TraceEvent event = paneInfo.getEventProvider().getEventByCycle(cycle);
                        for (long index = event.getIndex(); index < paneInfo.getEventAccessor().getEndIndex(); index++) {
                                event = paneInfo.getEventProvider().getEventByIndex(index);
                                if (ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(paneInfo.getWorkbenchWindow()).getFilter().select(event.getOwner())) {
                                        paneInfo.getTimeRangeSelection().setFirstCycle(event.getCycle());
                                        break;
                                }
                        }
                }
        }

        /**
         * Same mapping and snapping as mouseStartRangeEvent, but moves the selection end;
         * shift-click, drag and release all use it.
         */
        protected void mouseEndRangeEvent(MouseEvent e) {
                if(isSupported(1)) {
                        long cycle = (long)(paneInfo.getEventAccessor().getStartCycle() + ((e.x - drawer.getElementOffset()) * paneInfo.getCyclesConvertor().getCyclesPerPixel()));
                        TraceEvent event = paneInfo.getEventProvider().getEventByCycle(cycle);
                        for (long index = event.getIndex(); index < paneInfo.getEventAccessor().getEndIndex(); index++) {
                                event = paneInfo.getEventProvider().getEventByIndex(index);
                                if (ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(paneInfo.getWorkbenchWindow()).getFilter().select(event.getOwner())) {
                                        paneInfo.getTimeRangeSelection().setLastCycle(event.getCycle());
                                        break;
                                }
                        }
                }
        }

	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public void fillMenu(IMenuManager menuMgr){
		// Bookmarking is offered only with a selection. The Graph Type submenu gets one action per
		// known type, and the current type's action is disabled.
		if(getPaneInfo().getTimeRangeSelection().isSelection()){
			Action bookmarkAction = new BookmarkAction(getPaneInfo().getResource(), getPaneInfo().getTimeRangeSelection().getStartEvent(), getPaneInfo().getTimeRangeSelection().getEndEvent());
			menuMgr.add(bookmarkAction);
		}
		IMenuManager addFiltersMenu = MenuUtil.findMenuUsingPath(menuMgr, "Graph Type", "Graph Type", true);
		for (int i=0;i<SystemProfilerGraphDrawer.graphTypes.length;i++){
			Action graphTypeAction = new SwitchGraphTypeAction(SystemProfilerGraphDrawer.graphNames[i], SystemProfilerGraphDrawer.graphTypes[i]);
			if (drawer.getGraphType() == SystemProfilerGraphDrawer.graphTypes[i])
				graphTypeAction.setEnabled(false);
			addFiltersMenu.add(graphTypeAction);				
		}
			
	}
	
	/* 
	 * Method declared on IQPropertiesChangeListener
	 */
	public void propertyChanged(QPropertiesChangeEvent event){
		// Rebuilds the colors and options from both stores, then flags the data image stale so the
		// graph reflects them.
		updateProperties();
		redraw();					
	}

	/* 
	 * Method declared on IPaneInfoListener
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener#infoChanged(com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent)
	 */
	public void infoChanged(PaneInfoEvent e) {
		// The flags are tested in this order and only the first matching branch runs.
		if((e.type & 0x4) > 0) {
			redraw();
                } else if((e.type & 0x10) > 0 && (e.subtype & 0x2) > 0){
			// An element-selection change also changes the legend height, so the limits are
			// recomputed before repainting.
			selectedElements = paneInfo.getElementsStates().getSelectedElements(true);
			updatePixelsLimits();
			redraw();
		}
		else if((e.type & 0x20) > 0) {
			// For graph types other than 1, only the strips under the old and new selection are
			// repainted. imageDamaged is not set, so the cached dataImage is reused.
			if(drawer.getGraphType() == 1)
				redraw();
			else {
				RangeSelectionEvent subEvent = (RangeSelectionEvent)e.subEvent;
		       	        redrawOnCycles(subEvent.oldStartCycle, subEvent.oldEndCycle);
		       		redrawOnCycles(getPaneInfo().getTimeRangeSelection().getStartCycle(),
                       	                getPaneInfo().getTimeRangeSelection().getEndCycle());
			}
		}
		else if((e.type & 0x100) > 0){
			redraw();
                }
	}
	
	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public Color getRangeSelectionColor(){
		return rangeSelectionColor;
	}
	
	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public Color getRangeMarkersColor(){
		return rangeMarkersColor;
	}
	
	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public Color getSearchMarkersColor(){
		return null;
	}
	
	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public Color getBackgroundColor(){
		return backgroundColor;
	}
	
	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public Color getForegroundColor(){
		return foregroundColor;
	}
	
	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public void dispose(){
		// Releases every SWT resource this pane created and detaches its listeners. Both property
		// stores are dereferenced without a null check, so this expects createControls to have
		// loaded them.
		if (backgroundColor != null) {
			backgroundColor.dispose();
			backgroundColor = null;
		}
		if (foregroundColor != null) {
			foregroundColor.dispose();
			foregroundColor = null;
		}
		if (rangeSelectionColor != null) {
			rangeSelectionColor.dispose();
			rangeSelectionColor = null;
		}
		if (rangeMarkersColor != null) {
			rangeMarkersColor.dispose();
			rangeMarkersColor = null;
		}
		if (transparentColor != null) {
			transparentColor.dispose();
			transparentColor = null;
		}
		if (overallColor != null) {
			overallColor.dispose();
			overallColor = null;
		}
		if (blendedColor != null) {
			blendedColor.dispose();
			blendedColor = null;
		}
		if (graphColors != null) {
			for (int i = 0; i < graphColors.length; i++) {
				if (graphColors[i] != null) {
					graphColors[i].dispose();
					graphColors[i] = null;
				}
			}
		}
		if (dataImage != null) {
			dataImage.dispose();
			dataImage = null;
		}
		if (combinedImage != null) {
			combinedImage.dispose();
			combinedImage = null;
		}
		if(paneInfo != null)
			paneInfo.removeListener(this);
		colorsProperties.removePropertiesChangeListener(this);
		otherProperties.removePropertiesChangeListener(this);
		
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
	
	/* 
	 * Method declared on ISystemProfilerPane
	 */
	public int getTotalVisibleElements(){
		return 0;		
	}
	
	/**
	 * Each old color is disposed before its replacement is created, so repeated property changes
	 * do not pile up native color handles.
	 */
	private void updateProperties(){
		if(backgroundColor != null)
			backgroundColor.dispose();
		backgroundColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData("Background"));
		if(foregroundColor != null)
			foregroundColor.dispose();
		foregroundColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData("Text"));
		if(rangeSelectionColor != null)
			rangeSelectionColor.dispose();
		rangeSelectionColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData("Range Selection"));
		if(rangeMarkersColor != null)
			rangeMarkersColor.dispose();
		rangeMarkersColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData("Range Markers"));

		if(overallColor != null)
			overallColor.dispose();
		overallColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData("Overall"));

		for(int i=0;i<12;i++){
			if(graphColors[i] != null)
				graphColors[i].dispose();
			graphColors[i] = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData("Graph " + (i+1)));
		}

		if (blendedColor != null)
			blendedColor.dispose();
		// Channel-wise average. For example, a selection of (200,100,0) and markers of (0,100,200)
		// give (100,100,100).
		blendedColor = new Color(Display.getDefault(), 
			(rangeSelectionColor.getRGB().red + rangeMarkersColor.getRGB().red) / 2,
			(rangeSelectionColor.getRGB().green + rangeMarkersColor.getRGB().green) / 2,
			(rangeSelectionColor.getRGB().blue + rangeMarkersColor.getRGB().blue) / 2);
		
		sampleFrequency = otherProperties.getPropertyDataInt("Frequency", 1);
		lineThickness = otherProperties.getPropertyDataInt("Line Thickness", 1);
		drawOverall = otherProperties.getPropertyDataBoolean("Draw Overall", 1);

		for(int i=0;i<12;i++){
			drawElements[i] = otherProperties.getPropertyDataBoolean("Enable " + (i+1), 1);
		}
			
		// Recomputed here because this runs again on every property change.
		updatePixelsLimits();
	}
	
	/**
	 * canvas.redraw only schedules a paint, so setting the flag afterwards still takes effect
	 * before that paint runs.
	 */
	private void redraw(){
		canvas.redraw();
		imageDamaged = true;
	}

	/**
	 * The image type is ignored; every call repaints the full canvas with the data image marked
	 * damaged.
	 */
	public void redraw(int imageType) {
		redraw();
	}

	public void setMenu(Menu menu) {
		canvas.setMenu(menu);
	}

	public int getGraphType() {
		return drawer.getGraphType();
	}

	public ActionContributionItem[] getToolbarAdditions() {
		return null;
	}
	
	/**
	 * A -1 bound repaints everything. Otherwise the cycles become pixels shifted by the element
	 * offset, and a strip one pixel wider than their span is repainted. For example, pixels 100
	 * and 160 with offset 40 repaint x 140, width 61. The data image is not flagged damaged.
	 */
	public void redrawOnCycles(long startCycle, long endCycle) {
		if(startCycle == -1 || endCycle == -1) {
			canvas.redraw();
		} else {
			setupDrawer();
                        paneInfo.getCyclesConvertor().setTargets(getCanvas(), paneInfo.getEventAccessor());
			int x1 = getPaneInfo().getCyclesConvertor().cycle2pixel(startCycle) + drawer.getElementOffset();
        	        int x2 = getPaneInfo().getCyclesConvertor().cycle2pixel(endCycle) + drawer.getElementOffset();
                	canvas.redraw(x1, 0, (x2 - x1) + 1, canvas.getClientArea().height, true);
        	}
	}
	
	/**
	 * The height is rounded down to a multiple of 10. Example with a 300-pixel canvas: more than
	 * two elements give (300-50-2)/10*10 = 240, top 50, bottom 290; otherwise 270, top 25, bottom
	 * 295.
	 */
	private void updatePixelsLimits(){
		ITraceElement[] elements = paneInfo.getElementsStates().getSelectedElements(true);
		if(elements.length > 2){
			totalPixels = ((canvas.getClientArea().height - LEGEND_MARGIN * 2 - TOP_MARGIN) / ELEMENT_COLOR_SIZE) * ELEMENT_COLOR_SIZE;
			topPixel = LEGEND_MARGIN * 2;
		}
		else {
			totalPixels = ((canvas.getClientArea().height - 25 - TOP_MARGIN) / ELEMENT_COLOR_SIZE) * ELEMENT_COLOR_SIZE;
			topPixel = 25;
		}
		bottomPixel = totalPixels + topPixel;	
	}

	public void addFocusListener(FocusListener listener){
		canvas.addFocusListener(listener);
	}
	
	public void removeFocusListener(FocusListener listener){
		canvas.removeFocusListener(listener);
	}
        public boolean isFocusControl() {
		return canvas.isFocusControl();
	}
	/**
	 * The status bar is refreshed only when focus actually moves here, and only once the cache
	 * provider exists, since getCPUUsage reads from it.
	 */
	public boolean forceFocus() {
		if(isFocusControl())
			return true;
		if(cacheProvider != null)
			updateStatusBar();
		return canvas.forceFocus();
	}
	public void setCursor(int type) {
		// 0 restores the default cursor, 1 is wait, 2 is the range drag cursor, 3 is disk read and
		// 4 is redraw. Any other value also restores the default.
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
			case 4:
				canvas.setCursor(redrawCursor);
				break;
			default:
				canvas.setCursor(null);
		}
	}
	
	/**
	 * Also stores the type in the initial-state properties, so createControls restores it the next
	 * time the pane is built.
	 */
	public void setGraphType(int graphType){
		drawer.setGraphType(graphType);
		initialState.setPropertyData("Element Activity Graph Type", 1, graphType);
		redraw();
	}
	
	/**
	 * The pixel offset at which the graph area starts, the same offset that redrawOnCycles and the
	 * range mapping add.
	 */
	public int getMarkerOffset() {
		return drawer.getElementOffset();
	}
}
