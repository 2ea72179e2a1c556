/*
 * Plots per-CPU activity over the visible trace range on an SWT canvas. An anonymous
 * SystemProfilerGraphDrawer does the drawing, and its getValue turns each pixel span into a
 * percentage taken from the running-time cache. setPaneInfo must come before createControls, which
 * loads the colour, CPU and other property sets, builds the drawer, cursors and CPU thread table,
 * and registers the canvas listeners. Painting keeps a data image that is rebuilt only when
 * missing or damaged, and a combined image that is refilled on every paint with background, range
 * selection and markers before the data image is laid over it. Mouse drags set the shared time
 * range selection, and the status bar shows per-CPU figures for it while the canvas has focus.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoRunningCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ActionsManager;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.BookmarkAction;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.RangeSelectionEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerGraphDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;
import com.alrarix.tools.utils.TimeFmt;

import java.text.NumberFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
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

/**
 * Listens both to property changes and to pane info changes, and is its own paint listener, so
 * every repaint path ends in paintControl.
 */
public class CPUActivityPane implements ISystemProfilerPane, IQPropertiesChangeListener, IPaneInfoListener, PaintListener
	{

	/* properties */
	protected int sampleFrequency;
	/**
	 * Line thickness, sample frequency and overall-visibility come from the "Others" property set
	 * in updateProperties, defaulting to 1 when unset.
	 */
	protected int lineThickness;
	protected boolean drawOverall;
	/**
	 * Per-CPU visibility, refilled by updateProperties and read by setupDrawer and
	 * updateStatusBar; a click on a CPU element toggles the matching CPU property rather than this
	 * array directly.
	 */
	protected boolean drawCPU[] = null;
	protected Color cpuColors[] = null;
	/**
	 * Channel-wise average of the range selection and range marker colours, used where a marker
	 * overlaps the selection; (255,0,0) and (0,0,255) give (127,0,127) with integer division.
	 */
	protected Color blendedColor = null;
	protected SystemProfilerProperties colorsProperties = null;
	protected SystemProfilerProperties otherProperties = null;
	protected CPUProperties cpuProperties = null;
	/**
	 * Holds the saved graph type, read once in createControls and written back by setGraphType.
	 */
	protected SystemProfilerProperties initialState;

	/* main gui controls */
	protected Canvas canvas = null;

	/* colors */
	protected Color backgroundColor = null;
	protected Color foregroundColor = null;
	protected Color graphColor = null;
	protected Color rangeSelectionColor = null;
	protected Color rangeMarkersColor = null;
	/**
	 * Colour of palette pixel 4, the same pixel value marked transparent in the data image; the
	 * drawer paints its background in this colour so those pixels let the combined image show
	 * through.
	 */
	protected Color transparentColor = null;
	/**
	 * Shared by both off-screen images when they are created in createImage.
	 */
	protected PaletteData paletteData = null;

	/* main info */
	protected PaneInfo paneInfo = null;

	/* images */
	protected Image dataImage = null;
	/**
	 * Scratch image rebuilt on every paint: background, selection and markers, then the data image
	 * over them, then copied to the screen.
	 */
	protected Image combinedImage = null;
	/**
	 * Set by redraw so the next paint refills the existing data image instead of reusing its old
	 * graph.
	 */
	protected boolean imageDamaged = false;

	/**
	 * True between a left-button press in the graph area and its release, or until the pointer
	 * leaves the graph area.
	 */
	protected boolean rangeSelectionActive =  false;	 

	/* drawing area */
	protected static final int TOP_MARGIN = 		2;
	/**
	 * Used as the top edge instead of TOP_MARGIN when there is more than one CPU, leaving room
	 * above the graph.
	 */
	protected static final int LEGEND_MARGIN =		25;
	protected static final int BOTTOM_MARGIN = 	2;
	/**
	 * Vertical drawing bounds computed by updatePixelsLimits; totalPixels is always a multiple of
	 * CPU_COLOR_SIZE.
	 */
	protected int topPixel;
	protected int bottomPixel;
	protected int totalPixels;
	
	/* cache provider */
	NeutrinoRunningCacheProvider cacheProvider;	
	
	/* other data */
	ITraceElement cpuThreads[] = null;
	/**
	 * Top-level interrupt elements, sized by getNumberOfInterrupts before updateInterrupts fills
	 * them in order.
	 */
	ITraceElement interrupts[] = null;

	/* cursors */
	protected Cursor rangeCursor = null;
	/**
	 * All cursors are created in createControls and disposed in dispose; setCursor chooses among
	 * them by number.
	 */
	protected Cursor waitCursor = null;
	protected Cursor diskReadCursor = null;
	protected Cursor redrawCursor = null;

	/* drawer */
	protected SystemProfilerGraphDrawer drawer;
	
	/* flags */
	protected static final int DATA_IMAGE=1;
	protected static final int COMBINED_IMAGE=2;
	/**
	 * Both flags together, value 3.
	 */
	protected static final int ALL_IMAGE=(DATA_IMAGE|COMBINED_IMAGE);
		
	/* others */
	protected static final int CPU_COLOR_SIZE = 10;
	protected static final int CPU_COLOR_SPACING = 5;
	protected static final int CPU_NAME_SPACING = 10;
	/**
	 * Label prefixes for the status bar and drawer elements, giving names such as "cpu 1".
	 */
	protected static final String OVERALL_NAME = "overall";
	protected static final String CPU_NAME = "cpu ";

    private static final String METHOD_NAME_cpuSelection = "setMouseRangeEvent";
    private static final Class[] METHOD_PARAMETERS_cpuSelection = new Class[] {MouseEvent.class};

    /**
     * Names and parameter types passed to ProfilingManager.getMethodId so that entry and exit
     * records for paintControl, createImage and fillImage resolve to the same id.
     */
    private static final String METHOD_NAME_paintControl = "paintControl";
    private static final Class[] METHOD_PARAMETERS_paintControl = new Class[] {PaintEvent.class};

    private static final String METHOD_NAME_createImage = "createImage";
    private static final Class[] METHOD_PARAMETERS_createImage = new Class[] {int.class};

    private static final String METHOD_NAME_fillImage = "fillImage";

	/**
	 * Basic constructor.
	 */
	public CPUActivityPane()
		{
		super();
		// Both arrays hold 8 slots. updateProperties always fills all 8, and CPU i reads slot
		// i % 8, so with 16 CPUs CPU 9 shares the settings of CPU 1.
		drawCPU = new boolean[8];
		cpuColors = new Color[8];
		}

	/*
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#createControls(org.eclipse.swt.widgets.Canvas)
	 */
	public void createControls(Canvas _canvas)
		{
		// Every step below reads paneInfo, so setPaneInfo must already have been called.
		canvas = _canvas;
		try
			{
			// Registering on three of the four property sets means a change to colours, CPU
			// settings or other options reaches propertyChanged; initialState is only read here
			// and written by setGraphType.
			colorsProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.CPUActivity.properties.PaneColors",paneInfo.getResource());
			colorsProperties.addPropertiesChangeListener(this);
			otherProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.CPUActivity.properties.Others",paneInfo.getResource());
			otherProperties.addPropertiesChangeListener(this);
			cpuProperties = (CPUProperties)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu",paneInfo.getResource());
			cpuProperties.addPropertiesChangeListener(this);
			initialState = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState",paneInfo.getResource());
			}
		catch(CoreException e)
			{
			e.printStackTrace();
			}
		// getValue returns the plotted percentage for one CPU over a pixel span, converting the
		// span to cycles and subtracting the running time of that CPU's pid-1 thread.
		drawer = new SystemProfilerGraphDrawer(){
			public float getValue(int element, int start, int end)
				{
				float value;
				// Example with 4 CPUs where the pid-1 thread runs 250 of 1000 cycles on its CPU:
				// getCPUUsage gives 25/4 = 6.25, so graph types 4, 5 and 6 plot 25 - 6.25 = 18.75
				// (a share of the whole machine) and every other type plots 100 - 6.25*4 = 75.
				if(drawer.getGraphType() == 6 || drawer.getGraphType() == 4 || drawer.getGraphType() == 5)
					{
					value = (float)(100.0/paneInfo.getEventProvider().getCPUCount())-getCPUUsage(cpuThreads[element],paneInfo.getCyclesConvertor().pixel2cycle(start),paneInfo.getCyclesConvertor().pixel2cycle(end),element);
					}
				else
					{
					value = 100.0f-getCPUUsage(cpuThreads[element],paneInfo.getCyclesConvertor().pixel2cycle(start),paneInfo.getCyclesConvertor().pixel2cycle(end),element)*paneInfo.getEventProvider().getCPUCount();
					}
				return value;
				}
			};
		// Starts with the graph type saved by setGraphType, or 1 when none was saved.
		drawer.setGraphType(initialState.getPropertyDataInt("CPU Activity Graph Type",1));
		rangeCursor = new Cursor(Display.getDefault(),SWT.CURSOR_SIZEWE);
		waitCursor = new Cursor(Display.getDefault(),SWT.CURSOR_WAIT);
		// Image cursors use hotspot (0,0).
		diskReadCursor = new Cursor(Display.getDefault(),SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor("DISK_READ").getImageData(),0,0);
		redrawCursor = new Cursor(Display.getDefault(),SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor("REDRAW").getImageData(),0,0);
		updatePixelsLimits();
		// One slot per CPU, filled by updateCpuThreads; slots for CPUs without a matching thread
		// stay null.
		cpuThreads = new ITraceElement[paneInfo.getEventProvider().getCPUCount()];
		interrupts = new ITraceElement[getNumberOfInterrupts()];
		updateCpuThreads();
		updateInterrupts();
		// Needs cpuColors and drawCPU from the constructor and the property sets loaded above.
		updateProperties();
		paletteData = new PaletteData(0,0,0);
		transparentColor = new Color(Display.getDefault(),paletteData.getRGB(4));
		canvas.addControlListener(new ControlListener()
			{
			public void controlMoved(ControlEvent e)
				{
				}

			// A resize recomputes the vertical limits and drops both images, so the next paint
			// recreates them at the new client size.
			public void controlResized(ControlEvent e)
				{
				updatePixelsLimits();
				if(dataImage!=null)
					{
					dataImage.dispose();
					dataImage=null;
					}
				if(combinedImage!=null)
					{
					combinedImage.dispose();
					combinedImage=null;
					}
				}
			});
		canvas.addKeyListener(new KeyAdapter(){

			public void keyPressed(KeyEvent e)
				{				
				// Digits 1 to 3 drive the profiling manager; 'p' prints the current combined
				// image.
				switch(e.character)
					{
				case '1' :
					ProfilingManager.getProfilingManager().toggle();
					break;
				case '2' :
					ProfilingManager.getProfilingManager().clear();
					break;
				case '3' :
					ProfilingManager.getProfilingManager().print();
					break;
				case 'p' :
					printDisplay();
					break;
					}				
				}
			});
		canvas.addMouseListener(new MouseListener()
			{
			public void mouseDoubleClick(MouseEvent e)
				{
				}

			public void mouseDown(MouseEvent e)
				{
				// Clicks are ignored until the first paint has built the data image.
				if(dataImage==null) return;
				// forceFocus also refreshes the status bar when the pane gains focus.
				forceFocus();
				// Only the left button inside the client area is handled.
				if ( e.button != 1 || e.x < 0 || e.x > canvas.getClientArea().width  || e.y < 0 || e.y > canvas.getClientArea().height) return;
				setupDrawer();
				int value;
				// elementSelection returns -1 when the click is not on a drawer element, otherwise
				// the element index, which is used as a CPU index.
				if((value=drawer.elementSelection(e))==-1)
					{
					// Clicks left of the element offset or inside the bottom offset strip are
					// outside the graph and start nothing.
					if(e.x<drawer.getElementOffset() || e.y>canvas.getClientArea().height-drawer.getElementOffset()) return;
					// stateMask must equal SWT.SHIFT exactly, so Shift plus another modifier
					// starts a new selection instead of moving the end of the existing one.
					if(e.stateMask == SWT.SHIFT && paneInfo.getTimeRangeSelection().isSelection())
						{
						mouseEndRangeEvent(e);
						rangeSelectionActive=true;										
						}
					else
						{
						mouseStartRangeEvent(e);
						rangeSelectionActive = true;
						}
					setCursor(2);
					}
				else
					{
					// Toggling the CPU property fires propertyChanged, which rebuilds drawCPU and
					// repaints, so the click itself needs no redraw.
					cpuProperties.getCPU(value % drawCPU.length).setPropertyData("Visible", !drawCPU[value % drawCPU.length]);
					}
				}

			public void mouseUp(MouseEvent e)
				{
				if(dataImage==null) return;
				if ( e.button != 1 || e.x < 0 || e.x > canvas.getClientArea().width  || e.y < 0 || e.y > canvas.getClientArea().height) return;
				// Releasing the button fixes the selection end at the release point and restores
				// the default cursor.
				if(rangeSelectionActive)
					{	
					mouseEndRangeEvent(e);
					rangeSelectionActive=false;					
					setCursor(0);
					}
				}
			});
		canvas.addMouseMoveListener(new MouseMoveListener()
			{
			public void mouseMove(MouseEvent e)
				{
				setupDrawer();
				// Move events report button 0 during a drag; leaving the graph area ends the drag
				// but keeps whatever selection end was last set.
				if ( e.button != 0 || e.x < drawer.getElementOffset() || e.x > canvas.getClientArea().width  || e.y < 0 || e.y > canvas.getClientArea().height-drawer.getElementOffset())
					{
					if(rangeSelectionActive)
						{
						rangeSelectionActive=false;
						setCursor(0);
						}
					return;
					}			
				if(rangeSelectionActive)
					{	
					// While dragging, each move snaps the selection end to the event under the
					// pointer.
					mouseEndRangeEvent(e);
					}
				}
			});
		canvas.addMouseTrackListener(new MouseTrackListener()
			{
			public void mouseEnter(MouseEvent e)
				{
				}

			public void mouseExit(MouseEvent e)
				{
				}

			public void mouseHover(MouseEvent e)
				{
				}
			});
		// The paint listener is added last, once the drawer, colours and thread table exist.
		canvas.addPaintListener(this);
		}

	public void printDisplay()
	{
		Display.getDefault();
		// printerData is null when the dialog is cancelled, and then nothing is printed.
		PrintDialog		printDialog = new PrintDialog(Display.getCurrent().getActiveShell());

		PrinterData printerData = printDialog.open();
		if (printerData != null) {
			Printer printer = new Printer(printerData);
			printer.startJob("System Profiler");

			GC gc = new GC(printer);

			// Margins are one inch on the left and half an inch on top in printer dots, each
			// shifted by the trim offset from computeTrim of an empty area.
			Rectangle rect = printer.computeTrim(0, 0, 0, 0);
			Point dpi = printer.getDPI();
			int leftMargin = dpi.x + rect.x;
			int topMargin = dpi.y / 2 + rect.y;

			// The image is scaled uniformly to fit inside the margins on both sides; for example,
			// 3600 free dots across and a 900-pixel image give a width scale of 4, and the smaller
			// of the width and height scales is used.
			float scale = Math.min((float)(printer.getClientArea().width - 2 * leftMargin) / (float)combinedImage.getBounds().width,
 			                       (float)(printer.getClientArea().height - 2 * topMargin) / (float)combinedImage.getBounds().height);

			int width = (int)(((float)combinedImage.getBounds().width * (float)scale));
			int height = (int)(((float)combinedImage.getBounds().height * (float)scale));

			printer.startPage();
			String header="QSS System Profiler";
			gc.drawText(header, leftMargin, topMargin);
			// Each header line moves topMargin down by its text height, doubled after the first
			// and fourth lines for spacing.
			topMargin += gc.textExtent(header).y * 2;
			header = "File name : "+getPaneInfo().getResource().getName();
			gc.drawText(header, leftMargin, topMargin);
			topMargin += gc.textExtent(header).y;
			header = "From "+TimeFmt.toString(paneInfo.getEventAccessor().getStartTime(),true)
								+" to "+TimeFmt.toString(paneInfo.getEventAccessor().getEndTime(),true);
			gc.drawText(header, leftMargin, topMargin);
			topMargin += gc.textExtent(header).y;
			header = "Index "+paneInfo.getEventAccessor().getStartIndex()
							+" to "+paneInfo.getEventAccessor().getEndIndex();
			gc.drawText(header, leftMargin, topMargin);
			topMargin += gc.textExtent(header).y * 2;
			header = getPaneInfo().getPaneName();
			gc.drawText(header, leftMargin, topMargin);
			topMargin += gc.textExtent(header).y;
			
			// The whole combined image is drawn at the scaled size below the headers and framed
			// with a rectangle.
			gc.drawImage(combinedImage, combinedImage.getBounds().x, combinedImage.getBounds().y, 
			                       combinedImage.getBounds().width, combinedImage.getBounds().height, 
			                       leftMargin, topMargin, width, height);
			


			gc.drawRectangle(leftMargin, topMargin, width, height);
			printer.endPage();


			gc.dispose();
			printer.endJob();
			try { synchronized (printer) { printer.wait(1); } } catch (InterruptedException e) { }
			printer.dispose();
		}
	}
	
	
	/**
	 * Counts the top-level elements that are interrupts; zero gives an empty interrupts array.
	 */
	private int getNumberOfInterrupts()
		{
		ITraceElement elements[] = paneInfo.getEventProvider().getTraceElementManager().getTopLevelElements();
		int counter = 0;
		for(int i=0;i<elements.length;i++)
			{
			if(elements[i] instanceof TraceInterruptElement)
				{
				counter++;
				}
			}
		return counter;
		}
	
    /**
	 * main painter
	 */
	public void paintControl(PaintEvent e) 
		{
        if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_paintControl, METHOD_PARAMETERS_paintControl));
        }
		long dataChange=0;
		long canvasChange=0;
		boolean haveIdle = false;
		// With no drag in progress the cursor is cleared (type 4 falls to setCursor's default
		// branch) and cleared again at the end; during a drag the range cursor is left in place.
		if(!rangeSelectionActive)
			{
			setCursor(4);
			haveIdle =true;
			}
		// The cycle converter is pointed at this canvas and the current accessor before any
		// pixel/cycle conversion below.
		paneInfo.getCyclesConvertor().setTargets(getCanvas(),paneInfo.getEventAccessor());
		setupDrawer();
		// A missing data image is created and filled; an existing one is refilled only when redraw
		// marked it damaged, otherwise the cached graph is reused.
		if(dataImage==null)
			{
			createImage(DATA_IMAGE);
			dataChange|=DATA_IMAGE;
			}
		else if(imageDamaged)
			{
			fillImage();
			canvasChange|=DATA_IMAGE;
			}
		if(combinedImage==null)
			{
			createImage(COMBINED_IMAGE);
			dataChange|=COMBINED_IMAGE;
			}
		// Cleared here so partial repaints from redrawOnCycles reuse the graph without refilling
		// it.
		imageDamaged=false;
		// The combined image is redrawn from scratch on every paint so selection and marker
		// changes show without rebuilding the graph.
		GC gc = new GC(combinedImage);  
		gc.setBackground(backgroundColor);
		gc.fillRectangle(canvas.getClientArea().x, canvas.getClientArea().y, canvas.getClientArea().width, canvas.getClientArea().height);
		// Graph type 6 shows no range selection or markers, in line with isSupported returning
		// false for it.
		if(drawer.getGraphType() != 6)
			{
			if(paneInfo.getTimeRangeSelection().isSelection())
				{	
				drawer.drawRangeSelection(gc);
				}
			drawRangeMarkers(gc);
			}
		// Only the damaged region is copied; transparent pixels of the data image let the
		// selection and markers beneath show through.
		gc.drawImage(dataImage,e.x,e.y,e.width,e.height,e.x,e.y,e.width,e.height);
		gc.dispose();
		e.gc.drawImage(combinedImage,e.x,e.y,e.width,e.height,e.x,e.y,e.width,e.height);
		canvasChange|=COMBINED_IMAGE;
		// The status bar reflects this pane only while its canvas has focus.
		if(canvas.isFocusControl())
			{
			updateStatusBar();
			}
		if (haveIdle)
			{
			setCursor(0);
			}
        if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_paintControl, METHOD_PARAMETERS_paintControl));
        }
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getCanvas()
	 */
	public Canvas getCanvas()
		{
		return canvas;
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#setPaneInfo(com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo)
	 */
	public void setPaneInfo(PaneInfo info)
		{
		// Detaching from the previous PaneInfo keeps one pane from receiving events from two
		// sources.
		if(paneInfo!=null)paneInfo.removeListener(this);
		paneInfo=info;
		paneInfo.addListener(this);
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getPaneInfo()
	 */
	public PaneInfo getPaneInfo()
		{
		return paneInfo;
		}

	/**
	 * creates the data image (and fills it) or the combined image
	 */
	public void createImage(int image)
		{
        if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_createImage, METHOD_PARAMETERS_createImage));
        }
		// The flags are tested with else-if, so passing ALL_IMAGE builds only the data image and
		// the combined image is created on a later call.
		if((image&DATA_IMAGE)>0)
			{
			AbstractEventAccessor acc = paneInfo.getEventAccessor();
            // The cache provider must be refreshed before fillImage, because the drawer's getValue
            // reaches getCPUUsage, which reads it.
            cacheProvider = (NeutrinoRunningCacheProvider)acc.getEventCache(NeutrinoRunningCacheProvider.class, new Integer(1),null,null);
			if(dataImage!=null) dataImage.dispose();
			ImageData data=new ImageData(canvas.getClientArea().width,canvas.getClientArea().height,Display.getDefault().getDepth(),paletteData);
			// Matches the pixel value of transparentColor, the drawer's background colour.
			data.transparentPixel = 4;
			dataImage=new Image(Display.getDefault(),data);
			fillImage();
			}
		else if((image&COMBINED_IMAGE)>0)
			{
			if(combinedImage!=null) combinedImage.dispose();
			ImageData data=new ImageData(canvas.getClientArea().width,canvas.getClientArea().height,Display.getDefault().getDepth(),paletteData);
			combinedImage=new Image(Display.getDefault(),data);
			}		
        if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_createImage, METHOD_PARAMETERS_createImage));
        }
		}	
	
	public void fillImage()
	{
        if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_fillImage));
        }
		// Draws into the existing data image, so createImage must have run and setupDrawer must
		// have been called, as paintControl does.
		GC datagc = new GC(dataImage);
	    drawer.drawGraph(datagc);
	    datagc.dispose();
        if (ProfilingManager.getProfilingManager().isProfiling()) {
			ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_fillImage));
        }
	}	
	
	/**
	 * initialises the main drawer with the most up to date values
	 * this has to be re-called before every use
	 */
	protected void setupDrawer()
		{
		drawer.setSystemProfilerPane(this);
		// Values are percentages on a 0 to 100 scale, shown with a "%" suffix.
		drawer.setMaxValue(100);
		drawer.setLineThickness(lineThickness);
		drawer.setBackgrondColor(transparentColor);
		drawer.setforegrondColor(foregroundColor);
		drawer.setTotalElements(cpuThreads.length);
		drawer.setFrequency(sampleFrequency);
		drawer.setSuffix("%");
		paneInfo.getCyclesConvertor().setTargets(getCanvas(),paneInfo.getEventAccessor());
		// The selection is passed to the drawer in pixel columns so it can shade it; without a
		// selection the drawer's selection is reset.
		if(paneInfo.getTimeRangeSelection().isSelection())
			{
			drawer.setSelection(paneInfo.getCyclesConvertor().cycle2pixel(paneInfo.getTimeRangeSelection().getStartCycle()),
			 	paneInfo.getCyclesConvertor().cycle2pixel(paneInfo.getTimeRangeSelection().getEndCycle()),rangeSelectionColor);
			}
		else
			{
			drawer.resetReslection();
			}
		for(int i=0;i<cpuThreads.length;i++)
			{
			// Names are 1-based ("cpu 1" for index 0), and colour and visibility wrap every 8
			// CPUs.
			drawer.setElement(i,CPU_NAME+(i+1),cpuColors[i % cpuColors.length],drawCPU[i % drawCPU.length]);
			}
		}

	/**
	 * sets the threads for CPU 1-n
	 */
	protected void updateCpuThreads()
		{
		// Threads of process pid 1 whose thread ID is at most the CPU count go to slot ID-1; with
		// 4 CPUs, thread 3 fills slot 2 and thread 5 is skipped.
		ITraceElement elements[] = paneInfo.getEventProvider().getTraceElementManager().getTopLevelElements();
		int cpuCount =  paneInfo.getEventProvider().getCPUCount();
		for(int i=0;i<elements.length;i++)
			{
			if(elements[i] instanceof TraceProcessElement && ((TraceProcessElement)elements[i]).getPid()==1)
				{
				ITraceElement children[] = elements[i].getChildren();
				for(int j=0;j<children.length;j++)
					{
					if(children[j] instanceof TraceThreadElement && ((TraceThreadElement)children[j]).getThreadId()<=cpuCount)
						{
						cpuThreads[((TraceThreadElement)children[j]).getThreadId()-1]=children[j];
						}
					}
				}
			}
		}

	/**
	 * gets all the interrupts
	 */
	protected void updateInterrupts()
		{
		// Fills interrupts in top-level order; the array was sized by the same test in
		// getNumberOfInterrupts.
		ITraceElement elements[] = paneInfo.getEventProvider().getTraceElementManager().getTopLevelElements();
		int index=0;
		for(int i=0;i<elements.length;i++)
			{
			if(elements[i] instanceof TraceInterruptElement)
				{
				interrupts[index++]=elements[i];
				}
			}
		}

	/**
	 * draws the range markers, blending the part that overlaps the range selection
	 */
	public void drawRangeMarkers(GC gc)
		{
		IMarker markers[] = paneInfo.getRangeMarkers();
		// -1 marks no selection, so every marker is then drawn whole in the marker colour.
		long startSelection=-1;
		long endSelection=-1;
		if(paneInfo.getTimeRangeSelection().isSelection())
			{
			startSelection=paneInfo.getTimeRangeSelection().getStartCycle();
			endSelection=paneInfo.getTimeRangeSelection().getEndCycle();
			}
		if(gc==null || markers==null)return;
		for(int i=0;i<markers.length;i++)
			{
			try
				{
				// Marker start and end cycles are stored as hexadecimal strings.
				long startCycle=Long.parseLong((String)markers[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"),16);
				long endCycle=Long.parseLong((String)markers[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"),16);
				// For a marker 100..400 and a selection 200..300, 100..200 and 300..400 are drawn
				// in the marker colour and the overlap 200..300 in the blended colour.
				if(startSelection!=-1 && endSelection!=-1 && startCycle<endSelection && endCycle>startSelection)
					{
					if(startCycle < startSelection && endCycle > startSelection)
						{
						drawer.drawRangeMarker(gc,paneInfo.getCyclesConvertor().cycle2pixel(startCycle),
							paneInfo.getCyclesConvertor().cycle2pixel(startSelection),rangeMarkersColor);
						}
					if(startCycle < endSelection && endCycle > endSelection)
						{
						drawer.drawRangeMarker(gc,paneInfo.getCyclesConvertor().cycle2pixel(endSelection),
							paneInfo.getCyclesConvertor().cycle2pixel(endCycle),rangeMarkersColor);
						}
					drawer.drawRangeMarker(gc,paneInfo.getCyclesConvertor().cycle2pixel(Math.max(startCycle,startSelection)),
					 	paneInfo.getCyclesConvertor().cycle2pixel(Math.min(endCycle,endSelection)),blendedColor);
					}
				else
					{
					drawer.drawRangeMarker(gc,paneInfo.getCyclesConvertor().cycle2pixel(startCycle),
					 	paneInfo.getCyclesConvertor().cycle2pixel(endCycle),rangeMarkersColor);
					}
				}
			catch(NumberFormatException e)
				{
				//this can occur if the marker does not belong to our plugin
				}
			catch(CoreException e)
				{
				//ignore
				}
			}
		}

	/**
	 * Updates the status Bar with the appropriate information
	 */
	protected void updateStatusBar()
		{
		float overall = 0;
		float values[] = new float[cpuThreads.length];
		if(paneInfo.getTimeRangeSelection().isSelection())
			{
			long startSelection=paneInfo.getTimeRangeSelection().getStartCycle();
			long endSelection;
			NumberFormat formater = NumberFormat.getInstance();
			formater.setMaximumFractionDigits(2);
			// A point selection is widened to one cycle so calculateUsage divides by a non-zero
			// range.
			if ( paneInfo.getTimeRangeSelection().isRangeSelection() )
				{
				endSelection = paneInfo.getTimeRangeSelection().getEndCycle();
				}
			else
				{
				endSelection = startSelection+1;
				}
			for(int i=0;i<values.length;i++)
				{
				// Graph types 4, 5 and 6 give per-CPU shares of the whole machine, so overall is
				// their sum; other types give per-CPU percentages, so overall is their average:
				// with 2 CPUs at 60 and 40 that is 50.
				if(drawer.getGraphType() == 6 || drawer.getGraphType() == 4 || drawer.getGraphType() == 5)
					{
					values[i] = (float)(100.0/paneInfo.getEventProvider().getCPUCount())-getCPUUsage(cpuThreads[i],
						startSelection,endSelection,i);
					overall+=values[i];
					}
				else
					{
					values[i] = 100.0f-getCPUUsage(cpuThreads[i],startSelection,endSelection,i)*paneInfo.getEventProvider().getCPUCount();
					overall += ((float)(values[i]/((float)cpuThreads.length)));
					}
				}
			StringBuffer buffer = new StringBuffer("");
			buffer.append("Activity :");
			if(drawOverall)
				{
				buffer.append(" "+OVERALL_NAME+" ("+formater.format(overall)+"%)");
				}
			// Per-CPU figures appear only with more than one CPU, and only for CPUs marked
			// visible.
			if(values.length>1)
				{
				for(int i=0;i<values.length;i++)
					{
					if(drawCPU[i % drawCPU.length])
						{
						buffer.append(" "+CPU_NAME+(i+1)+" ("+formater.format(values[i])+"%)");
						}
					}
				}
			SystemProfilerEditor.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().setMessage(buffer.toString());
			}
		else
			{
			// Without a selection the status line message is cleared.
			SystemProfilerEditor.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().setMessage(null);
			}
		}

	/**
	 * returns the CPU usage by a thread in the given range
	 */
	protected float getCPUUsage(ITraceElement element,long startCycle,long endCycle,int cpu)
		{
		float usage=0;
		ITraceElement children[] = element.getChildren();
		// A thread with children sums the cached running time of each child; with no cached list,
		// an initial state of 1 counts as running for the whole range.
		if(children!=null && children.length>0)
			{
			for(int i=0;i<children.length;i++)
				{
				NeutrinoRunningCacheProvider.element_cache ecache = (NeutrinoRunningCacheProvider.element_cache)cacheProvider.getElementCacheItem(children[i]);
				if(ecache!=null && ecache.list!=null)
					{
					usage+=calculateUsage(ecache,startCycle,endCycle,cpu);
					}
				else
					{
					// Both branches give a full share of 100 divided by the CPU count, 25 with 4
					// CPUs.
					if(cpu!=-1 && getPaneInfo().getEventAccessor().getInitialState(element) == 1 && 
						getPaneInfo().getEventAccessor().getInitialCPU(element) == cpu)
						{
						usage = (float)(100.0/paneInfo.getEventProvider().getCPUCount());
						}
					else if(getPaneInfo().getEventAccessor().getInitialState(element) == 1)
						{
						usage = (float)(100.0/paneInfo.getEventProvider().getCPUCount());
						}
					}
				}
			}
		else
			{
			// A childless element uses its own cache entry, with the same initial-state fallback.
			NeutrinoRunningCacheProvider.element_cache ecache = (NeutrinoRunningCacheProvider.element_cache)cacheProvider.getElementCacheItem(element);
			if(ecache!=null && ecache.list!=null)
				{
				usage=calculateUsage(ecache,startCycle,endCycle,cpu);
				}
			else
				{
				if(cpu!=-1 && getPaneInfo().getEventAccessor().getInitialState(element) == 1 && 
					getPaneInfo().getEventAccessor().getInitialCPU(element) == cpu)
					{
					usage = (float)(100.0/paneInfo.getEventProvider().getCPUCount());
					}
				else if(getPaneInfo().getEventAccessor().getInitialState(element) == 1)
					{
					usage = (float)(100.0/paneInfo.getEventProvider().getCPUCount());
					}
				}
			}
		return(usage);
		}

	/**
	 * returns the percentage of the range spent running (on the given cpu, or any if -1), divided by the CPU count
	 */
	protected float calculateUsage(NeutrinoRunningCacheProvider.element_cache ecache,long startCycle,long endCycle,int cpu)
		{
		float usage=0;
		long totalTime=0;
		// The running intervals are scanned in two passes that expect the list ordered by cycle:
		// skip intervals ending before the range, then add the clipped overlap of each one up to
		// the range end.
		int i=0;		
		//look for 1st matching point, if it exists
		for(i=0;i<ecache.list.size();i++)
			{
			NeutrinoRunningCacheProvider.running_cache rc = (NeutrinoRunningCacheProvider.running_cache)ecache.list.get(i);
			if(rc.end_cycle >= startCycle)
				{
				break;
				}
			}
		// No interval ends at or after startCycle, so nothing overlaps the range.
		if(i==ecache.list.size()) //everything is below what we are asking for
			{
			return(0);
			}
		//now process relevant events
		for(int j=i;j<ecache.list.size();j++)
			{
			NeutrinoRunningCacheProvider.running_cache rc = (NeutrinoRunningCacheProvider.running_cache)ecache.list.get(j);
			// Intervals starting at or after the range end cannot overlap it.
			if(rc.start_cycle >= endCycle) break;
			if(cpu!=-1)
				{
				// With a specific CPU, only intervals whose event header names that CPU are
				// counted.
				if(TraceCodes.getCPU(rc.header) == cpu)
					{
					totalTime += Math.min(rc.end_cycle,endCycle)-Math.max(rc.start_cycle,startCycle);
					}
				}
			else
				{
				//count all the time
				totalTime += Math.min(rc.end_cycle,endCycle)-Math.max(rc.start_cycle,startCycle);
				}
			// An interval reaching the range end covers the rest of it, so later ones are not
			// needed.
			if(rc.end_cycle >= endCycle) break;
			}
		// Range [100,200) with matching intervals [50,120] and [150,300] adds 20 + 50 = 70 cycles,
		// which is 70%; with 2 CPUs the next line gives 35.
		usage=(float)(((float)totalTime/(float)(endCycle-startCycle))*100.0);
		usage/=paneInfo.getEventProvider().getCPUCount();
		return(usage);
		}

	/**
	 * sets the range selection start
	 */
	protected void mouseStartRangeEvent(MouseEvent e)
		{
		// The pixel maps to cycle start + (x - offset) * cyclesPerPixel; with start 5000, offset
		// 30, x 130 and 1000 cycles per pixel that is 105000, and the selection start snaps
		// forward to the first event there that passes the filter.
		if(!isSupported(1)) return;
		TraceEvent event = paneInfo.getEventProvider().getEventByCycle(
			(long)(paneInfo.getEventAccessor().getStartCycle()+(e.x-drawer.getElementOffset())*paneInfo.getCyclesConvertor().getCyclesPerPixel()));
		// If no filtered event exists before the accessor's end index, the selection stays as it
		// was.
		for(long i=event.event_index;i<paneInfo.getEventAccessor().getEndIndex();i++)
			{
			event = paneInfo.getEventProvider().getEventByIndex(i);
			if(paneInfo.getFilter().select(event.owner))
				{
				paneInfo.getTimeRangeSelection().setFirstCycle(event.cycle);
				return;
				}
			}
		}

	/**
	 * sets the range selection end
	 */
	protected void mouseEndRangeEvent(MouseEvent e)
		{
		// Same mapping and forward snap as mouseStartRangeEvent, but it moves the selection end.
		if(!isSupported(1)) return;
		TraceEvent event = paneInfo.getEventProvider().getEventByCycle(
			(long)(paneInfo.getEventAccessor().getStartCycle()+(e.x-drawer.getElementOffset())*paneInfo.getCyclesConvertor().getCyclesPerPixel()));
		for(long i=event.event_index;i<paneInfo.getEventAccessor().getEndIndex();i++)
			{
			event = paneInfo.getEventProvider().getEventByIndex(i);
			if(paneInfo.getFilter().select(event.owner))
				{
				paneInfo.getTimeRangeSelection().setLastCycle(event.cycle);
				return;
				}
			}
		}

	/**
	 * adds the bookmark action and the graph type menu
	 */
	public void fillMenu(IMenuManager menuMgr)
		{
		// Bookmarking is offered only while a selection exists.
		if(getPaneInfo().getTimeRangeSelection().isSelection())
			{
            Action action = ActionsManager.getAction(BookmarkAction.class,"com.alrarix.tools.ide.SystemProfiler.ui.action.Bookmark");
			menuMgr.add(action);
			}
		IMenuManager graph = SystemProfilerEditor.createMenuPath(menuMgr,"Graph Type");
		for(int i=0;i<SystemProfilerGraphDrawer.graphTypes.length;i++)
			{
			Action action = new SwitchGraphTypeAction(SystemProfilerGraphDrawer.graphNames[i],SystemProfilerGraphDrawer.graphTypes[i]);
			// The entry for the current graph type is disabled so it cannot be chosen again.
			if(drawer.getGraphType() == SystemProfilerGraphDrawer.graphTypes[i])
				{
				action.setEnabled(false);
				}
			graph.add(action);
			}
		}
	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener#propertyChanged(com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent)
	 */
	public void propertyChanged(QPropertiesChangeEvent e)
		{
		// Rebuilds colours and flags, then marks the data image damaged and repaints.
		updateProperties();
		redraw();
		}

	/**
	 * redraws the parts of the pane affected by the pane info change
	 */
	public void infoChanged(PaneInfoEvent e)
		{
		// Bits 4 and 0x100 repaint everything; for bit 0x20 (a range selection change) only graph
		// type 1 needs a full redraw.
		if((e.type & 4) > 0)
			{
			redraw();
			}
		else if((e.type & 0x20) > 0)
			{
			if(drawer.getGraphType() == 1)
				{
				redraw(); //if regular need to redraw everything
				}
			else
				{
				// Repainting only the old and new selection columns leaves the data image
				// undamaged, so the cached graph is reused.
				RangeSelectionEvent rse = (RangeSelectionEvent)e.subEvent;
				redrawOnCycles(rse.oldStartCycle, rse.oldEndCycle);
				redrawOnCycles(getPaneInfo().getTimeRangeSelection().getStartCycle(), getPaneInfo().getTimeRangeSelection().getEndCycle());
				}
			}
		else if((e.type & 0x100) > 0)
			{
			redraw();
			}
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getRangeSelectionColor()
	 */
	public Color getRangeSelectionColor()
		{
		return rangeSelectionColor;
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getRangeMarkersColor()
	 */
	public Color getRangeMarkersColor()
		{
		return rangeMarkersColor;
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getSearchMarkersColor()
	 */
	public Color getSearchMarkersColor()
		{
		return null;
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getBackgroundColor()
	 */
	public Color getBackgroundColor()
		{
		return backgroundColor;
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getForegroundColor()
	 */
	public Color getForegroundColor()
		{
		return foregroundColor;
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#dispose()
	 */
	public void dispose()
		{		
		// Each resource is nulled after disposal, so a later call skips it.
		if(backgroundColor!=null) {backgroundColor.dispose();backgroundColor=null;}
		if(foregroundColor!=null) {foregroundColor.dispose();foregroundColor=null;}
		if(graphColor!=null) {graphColor.dispose();graphColor=null;}
		if(rangeSelectionColor!=null) {rangeSelectionColor.dispose();rangeSelectionColor=null;}
		if(rangeMarkersColor!=null) {rangeMarkersColor.dispose();rangeMarkersColor=null;}
		if(transparentColor!=null) {transparentColor.dispose();transparentColor=null;}
		if(blendedColor!=null) {blendedColor.dispose();blendedColor=null;}
		if(cpuColors!=null)
			{
			for(int i=0;i<cpuColors.length;i++)
				{
				if(cpuColors[i]!=null)
					{
					cpuColors[i].dispose();
					cpuColors[i]=null;
					}
				}
			}
		if(dataImage!=null) {dataImage.dispose();dataImage=null;}

		if(combinedImage!=null) {combinedImage.dispose();combinedImage=null;}
		if(paneInfo!=null) paneInfo.removeListener(this);
		colorsProperties.removePropertiesChangeListener(this);
		otherProperties.removePropertiesChangeListener(this);
		cpuProperties.removePropertiesChangeListener(this);
		if(rangeCursor!=null){rangeCursor.dispose();rangeCursor=null;}
		if(waitCursor!=null){waitCursor.dispose();waitCursor=null;}
		if(diskReadCursor!=null){diskReadCursor.dispose();diskReadCursor=null;}
		if(redrawCursor!=null){redrawCursor.dispose();redrawCursor=null;}
		}

	public int getTotalVisibleElements()
		{
		return 0;
		}

	/**
	 * Updates the properties
	 */
	private void updateProperties()
		{
		// Each colour is disposed before its replacement is made, so repeated property changes do
		// not accumulate colours.
		if(backgroundColor!=null)backgroundColor.dispose();
		backgroundColor = new Color(Display.getDefault(),(RGB)colorsProperties.getPropertyData("Background"));

		if(foregroundColor!=null)foregroundColor.dispose();
		foregroundColor = new Color(Display.getDefault(),(RGB)colorsProperties.getPropertyData("Text"));

		if(graphColor!=null)graphColor.dispose();
		graphColor = new Color(Display.getDefault(),(RGB)colorsProperties.getPropertyData("Graph"));

		if(rangeSelectionColor!=null)rangeSelectionColor.dispose();
		rangeSelectionColor = new Color(Display.getDefault(),(RGB)colorsProperties.getPropertyData("Range Selection"));

		if(rangeMarkersColor!=null)rangeMarkersColor.dispose();
		rangeMarkersColor = new Color(Display.getDefault(),(RGB)colorsProperties.getPropertyData("Range Markers"));
		// All 8 slots are refreshed whatever the CPU count, matching the 8-element arrays.
		for(int i=0;i<8;i++)
			{
			if(cpuColors[i]!=null)cpuColors[i].dispose();
			cpuColors[i] = new Color(Display.getDefault(),
				(RGB)cpuProperties.getCPU(i).getPropertyData("Color")); 
			drawCPU[i] = cpuProperties.getCPU(i).getPropertyDataBoolean("Visible");
			}
			
		if(blendedColor !=null) blendedColor.dispose();
		blendedColor = new Color(Display.getDefault(),
			(rangeSelectionColor.getRGB().red + rangeMarkersColor.getRGB().red)/2,
			(rangeSelectionColor.getRGB().green + rangeMarkersColor.getRGB().green)/2,
			(rangeSelectionColor.getRGB().blue + rangeMarkersColor.getRGB().blue)/2);	
		// Each option falls back to 1 when unset.
		sampleFrequency = otherProperties.getPropertyDataInt("Frequency",1);
		lineThickness = otherProperties.getPropertyDataInt("Line Thickness",1);
		drawOverall = otherProperties.getPropertyDataBoolean("Draw Overall",1);	
		// The vertical limits are recomputed on every property change.
		updatePixelsLimits();
		}

	/**
	 * marks the data image as damaged and redraws the whole canvas
	 */
	private void redraw()
		{
		// canvas.redraw only schedules a paint, so setting the flag afterwards is still seen by
		// paintControl.
		canvas.redraw();
		imageDamaged = true;
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#redrawOnCycles(long, long)
	 */
	public void redrawOnCycles(long startCycle, long endCycle)
		{
		// A -1 bound means no range, so the whole canvas is repainted.
		if(startCycle != -1 && endCycle != -1)
			{
			setupDrawer();
			paneInfo.getCyclesConvertor().setTargets(getCanvas(),paneInfo.getEventAccessor());
			int x1 = getPaneInfo().getCyclesConvertor().cycle2pixel(startCycle)+drawer.getElementOffset();
			int x2 = getPaneInfo().getCyclesConvertor().cycle2pixel(endCycle)+drawer.getElementOffset();
			// Pixel columns are shifted by the element offset; cycle pixels 40 and 60 with offset
			// 30 repaint x 70, 21 columns wide, the full canvas height.
			canvas.redraw(x1, 0, x2-x1+1, canvas.getClientArea().height, true);
			}
		else
			{
			canvas.redraw();
			}
		}

	/**
	 * computes the vertical drawing area, leaving room for the legend when there are several CPUs
	 */
	private void updatePixelsLimits()
		{
		// With more than one CPU and a 200-pixel-high canvas: (200 - 25 - 2) / 10 * 10 = 170, top
		// 25, bottom 195; with one CPU, (200 - 4) / 10 * 10 = 190, top 2, bottom 192.
		if(paneInfo.getEventProvider().getCPUCount()>1)
			{
			totalPixels = ((canvas.getClientArea().height - LEGEND_MARGIN - BOTTOM_MARGIN) / CPU_COLOR_SIZE) * CPU_COLOR_SIZE;
			topPixel=LEGEND_MARGIN;
			}
		else
			{
			totalPixels = ((canvas.getClientArea().height - TOP_MARGIN - BOTTOM_MARGIN) / CPU_COLOR_SIZE) * CPU_COLOR_SIZE;
			topPixel=TOP_MARGIN;
			}
		bottomPixel=totalPixels+topPixel;
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#addFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void addFocusListener(FocusListener focusListener)
		{
		canvas.addFocusListener(focusListener);
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#removeFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void removeFocusListener(FocusListener focusListener)
		{
		canvas.removeFocusListener(focusListener);
		}

	/*
	 *(non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#isFocusControl()
	 */
	public boolean isFocusControl()
		{		
		return canvas.isFocusControl();
		}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#forceFocus()
	 */
	public boolean forceFocus()
		{
		// The status bar is updated only after the first data image has set the cache provider,
		// since its figures read that cache.
		if(isFocusControl()) return true;
		if(cacheProvider!=null)
			{
			updateStatusBar();
			}
		return canvas.forceFocus();
		}	
	
	public void setCursor(int type)
		{
		// 0 clears the cursor, 1 shows wait, 2 shows the range cursor, 3 shows the disk-read
		// image; other values clear it.
		switch(type)
			{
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

	/**
	 * the requested features are supported for every graph type but 6
	 */
	public boolean isSupported(int requestedFeature)
		{
		// Feature bits 1 and 2 are each supported for any graph type but 6; a request of 3 with
		// type 1 gives true, with type 6 false, and 0 always gives false.
		if((requestedFeature & 1) != 0 && drawer.getGraphType() != 6)
			{
			return true;
			}
		if((requestedFeature & 2) != 0 && drawer.getGraphType() != 6)
			{
			return true;
			}
		else
			{
			return false;
			}
		}

	public int getMarkerOffset()
		{
		// Markers use the same horizontal offset as the drawer's elements.
		return drawer.getElementOffset();
		}	
	
	public void setGraphType(int type)
		{
		// The type is saved in initialState so the next createControls starts with it, and the
		// data image is marked damaged so the new graph is drawn.
		drawer.setGraphType(type);
		((QInteger)initialState.getPropertyData("CPU Activity Graph Type")).setData(1,type);
		redraw();
		}
	}
