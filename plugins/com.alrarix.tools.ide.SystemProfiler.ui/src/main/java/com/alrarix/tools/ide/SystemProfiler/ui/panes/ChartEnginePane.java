/*
 * Abstract base for panes that draw a chart through ChartEngine on an SWT canvas. createControls
 * must run first: it builds the engine setup, fonts, engine and cursors, and registers the pane as
 * paint and resize listener. On each paint the pane reads the cycle window from PaneInfo, sets the
 * X axis, lets the subclass update the setup, rebuilds the markers, renders into a cached
 * offscreen image and copies the damaged region to the screen. Chart engine events and PaneInfo
 * change notifications lead to redraws, and marker drags write back into the time range selection.
 * dispose releases the colours, cursors, image, fonts and the engine.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.MenuUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.SwitchGraphTypeAction;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngine;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineMarker;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineSetup;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineLabelProvider;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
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

/**
 * Subclasses supply the plotted values, the supported chart types and the setup for the current
 * type; this class supplies labels, markers, cursors, menu entries, printing and drawing.
 */
public abstract class ChartEnginePane implements ISystemProfilerPane, IChartEngineLabelProvider, IChartEngineDataProvider, IChartEngineListener, IPaneInfoListener, PaintListener, ControlListener {
	protected Canvas canvas;
	/**
	 * Changed only through setGraphType, and only to a type the subclass accepts; type 19 hides
	 * grids, labels and markers in setGraphToggles.
	 */
	protected int chartType=1;
	protected int chartDivisions=50;
	protected int lineThickness=2;

	protected PaneInfo paneInfo;
	protected Color backgroundColor = null;
	protected Color chartBackgroundColor = null;
	protected Color foregroundColor = null;
	protected Color overallColor = null;
	protected Color rangeSelectionColor = null;
	protected Color rangeMarkersColor = null;
	protected Color overviewMarkersColor = null;
	protected Color overviewMarkersBlendedColor = null;
	protected PaletteData paletteData = null;
	protected Cursor waitCursor = null;
	protected Cursor diskReadCursor = null;
	protected Cursor rangeCursor = null;
	/**
	 * True only while cursor type 2 is set, so paintControl leaves the cursor alone during a range
	 * drag instead of resetting it.
	 */
	protected boolean rangeCursorActive = false;
	/**
	 * Offscreen buffer sized to the canvas client area; dropped on resize and recreated on the
	 * next paint.
	 */
	protected Image image = null;
	protected ChartEngine chartEngine = null;
	protected ChartEngineSetup chartEngineSetup = null;

	protected abstract void updateChartEngineSetup();
	protected abstract boolean isChartSupported(int charttype);
	
	public abstract double getValue(ChartEnginePlot plot, double x, double y);

	/**
	 * Must run before painting, printing or dispose, since they all dereference the engine, setup
	 * or canvas set here.
	 */
	public void createControls(Canvas l_canvas) {
		canvas = l_canvas;
		chartEngineSetup = new ChartEngineSetup(canvas);
		chartEngineSetup.labelProvider = this;
		getCanvas().addPaintListener(this);
		getCanvas().addControlListener(this);
		// All three fonts take the name of the canvas font's first FontData, at fixed sizes 12, 12
		// bold and 14 bold; they are disposed in dispose.
		chartEngineSetup.textFont = new Font(canvas.getDisplay(), canvas.getFont().getFontData()[0].getName(), 12, SWT.NORMAL);
		chartEngineSetup.labelFont = new Font(canvas.getDisplay(), canvas.getFont().getFontData()[0].getName(), 12, SWT.BOLD);
		chartEngineSetup.titleFont = new Font(canvas.getDisplay(), canvas.getFont().getFontData()[0].getName(), 14, SWT.BOLD);
		chartEngine = new ChartEngine(canvas, chartEngineSetup);
		chartEngine.addListener(this);
		paletteData = new PaletteData(0x0, 0x0, 0x0);		
		rangeCursor = new Cursor(canvas.getDisplay(), 9);
		waitCursor = new Cursor(canvas.getDisplay(), SWT.CURSOR_WAIT);
		// The disk-read cursor is built from the plugin's DISK_READ registry image, with its
		// hotspot at the top-left corner.
		diskReadCursor = new Cursor(canvas.getDisplay(), SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("DISK_READ").getImageData(), 0, 0);
	}
	
	public void setMenu(Menu menu) {
		canvas.setMenu(menu);
	}
	
	/**
	 * Adds one SwitchGraphTypeAction under the Graph Type submenu for each chart type the subclass
	 * supports; the current type's action is checked and disabled so it cannot be chosen again.
	 */
	public void fillMenu(IMenuManager menuMgr) {
		IMenuManager graphMenu = MenuUtil.findMenuUsingPath(menuMgr, "com.alrarix.tools.ide.SystemProfiler.ui.panes.chart.graphtype", "Graph Type", true);
		for (int i=0; i<ChartEnginePlot.chartTypes.length; i++) {
			if (isChartSupported(ChartEnginePlot.chartTypes[i])) {
				Action action = new SwitchGraphTypeAction(ChartEnginePlot.chartNames[i], ChartEnginePlot.chartTypes[i]);
				if (chartType == ChartEnginePlot.chartTypes[i]) {
					action.setEnabled(false);
					action.setChecked(true);
				}
				graphMenu.add(action);
			}
		}			
	}
	
	/**
	 * Detaches from the previous PaneInfo before attaching, so the pane listens to at most one;
	 * info must be non-null because addListener is called on it.
	 */
	public void setPaneInfo(PaneInfo info) {
		if (paneInfo != null) {
			paneInfo.removeListener(this);
		}
		paneInfo = info;
		paneInfo.addListener(this);
	}
	
	public PaneInfo getPaneInfo() {
		return paneInfo;
	}
	
	public boolean isSupported(int charttype) {
		switch (charttype) {
			case 128 :
				return true;
			default:
				return false;
		}
	}
	
	public Color getSearchMarkersColor() {
		return null;
	}
	
	public Color getRangeMarkersColor() {
		return rangeMarkersColor;
	}

	public Color getRangeSelectionColor() {
		return rangeSelectionColor;
	}

	
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	
	public Color getForegroundColor() {
		return foregroundColor;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void addFocusListener(FocusListener listener) {
		getCanvas().addFocusListener(listener);
	}	
	
	public void removeFocusListener(FocusListener listener) {
		getCanvas().removeFocusListener(listener);
	}	
	
	public boolean isFocusControl() {
		return getCanvas().isFocusControl();
	}
	
	/**
	 * Returns true without a focus request when the canvas already has focus.
	 */
	public boolean forceFocus() {
		if (isFocusControl()) {
			return true;
		}
		else {
			return getCanvas().forceFocus();
		}
	}

	/**
	 * Dereferences chartEngineSetup and chartEngine unconditionally, so createControls must have
	 * run before this.
	 */
	public void dispose() {
		if (paneInfo != null) {
			paneInfo.removeListener(this);
		}
		if (backgroundColor != null) {
			backgroundColor.dispose();
			backgroundColor = null;
		}
		if (chartBackgroundColor != null) {
			chartBackgroundColor.dispose();
			chartBackgroundColor = null;
		}
		if (foregroundColor != null) {
			foregroundColor.dispose();
			foregroundColor = null;
		}
		if (overallColor != null) {
			overallColor.dispose();
			overallColor = null;
		}
		if (rangeSelectionColor != null) {
			rangeSelectionColor.dispose();
			rangeSelectionColor = null;
		}
		if (rangeMarkersColor != null) {
			rangeMarkersColor.dispose();
			rangeMarkersColor = null;
		}
		if (overviewMarkersColor != null) {
			overviewMarkersColor.dispose();
			overviewMarkersColor = null;
		}
		if (overviewMarkersBlendedColor != null) {
			overviewMarkersBlendedColor.dispose();
			overviewMarkersBlendedColor = null;
		}
		if (image != null) {
			image.dispose();
			image = null;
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
		if (chartEngineSetup.textFont != null) {
			chartEngineSetup.textFont.dispose();
		}
		if (chartEngineSetup.labelFont != null) {
			chartEngineSetup.labelFont.dispose();
		}
		if (chartEngineSetup.titleFont != null) {
			chartEngineSetup.titleFont.dispose();
		}
		chartEngine.dispose();
	}

	
	public int getTotalVisibleElements() {
		return 0;
	}
	
	public int getMarkerOffset() {
		return 0;
	}

	/**
	 * Prints the last rendered offscreen image, so a paint must have happened since the last
	 * resize or image is null.
	 */
	public void printDisplay() {
		PrintDialog dialog = new PrintDialog(Display.getCurrent().getActiveShell());
		PrinterData printerData = dialog.open();
		if (printerData != null) {
			Printer printer = new Printer(printerData);
			printer.startJob("System Profiler");
			GC gc = new GC(printer);
			Rectangle trim = printer.computeTrim(0, 0, 0, 0);
			Point dpi = printer.getDPI();
			// The left margin is one inch (dpi.x) and the top margin half an inch, both shifted by
			// the printer trim.
			int left = dpi.x + trim.x;
			int top = dpi.y /2 + trim.y;
			// The smaller ratio keeps the aspect ratio inside the margins: with 4000x6000
			// available and an 800x600 image, min(5, 10) gives 5, so the image prints at
			// 4000x3000.
			float factor = Math.min(
						  ((float)printer.getClientArea().width - (2*left)) / image.getBounds().width,
						  ((float)printer.getClientArea().height - (2*top)) / image.getBounds().height);
			int width = (int) (image.getBounds().width * factor);
			int height= (int) (image.getBounds().height * factor);			

			printer.startPage();
			 String text = "QSS System Profiler";
			gc.drawText(text, left, top);
			// Each header line moves top down by its text height; the title and index lines move
			// it by twice that, leaving a blank line.
			top += gc.textExtent(text).y * 2;
			text = "File name : " + getPaneInfo().getResource().getName();
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y;
			text = "From " + TimeFmt.toString(paneInfo.getEventAccessor().getStartTime(), true) + " to " + TimeFmt.toString(paneInfo.getEventAccessor().getEndTime(), true);
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y;
			text = "Index " + paneInfo.getEventAccessor().getStartIndex() + " to " + paneInfo.getEventAccessor().getEndIndex();
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y * 2;
			text = getPaneInfo().getPaneName();
			gc.drawText(text, left, top);
			top += gc.textExtent(text).y;
			// The image is scaled into width x height below the header and then framed with a
			// rectangle.
			gc.drawImage(image, image.getBounds().x, image.getBounds().y, image.getBounds().width, image.getBounds().height, left, top, width, height);
			gc.drawRectangle(left, top, width, height);
			printer.endPage();
			gc.dispose();					
			printer.endJob();
			/* wait a bit so the job is really done */
			try {
				synchronized (printer) {
					printer.wait(1);
				}
			} catch (InterruptedException e) {}
			printer.dispose();				
		}
	}
	
	/**
	 * Codes: 0 is the default cursor, 1 wait, 2 range (which sets rangeCursorActive), and 3 disk
	 * read; any other code, such as 4 from paintControl, restores the default cursor without
	 * changing rangeCursorActive.
	 */
	public void setCursor(int cursorType) {
		switch (cursorType) {
			case 0:
				getCanvas().setCursor(null);
				rangeCursorActive = false;
				break;
			case 1:
				getCanvas().setCursor(waitCursor);
				rangeCursorActive = false;
				break;
			case 2:
				getCanvas().setCursor(rangeCursor);	
				rangeCursorActive = true;
				break;
			case 3:
				getCanvas().setCursor(diskReadCursor);
				rangeCursorActive = false;
				break;
			default	:
				getCanvas().setCursor(null);
				break;
		}
	}
	
	/**
	 * The area argument is not used; the whole canvas is redrawn, and the call returns quietly
	 * when the canvas is missing or disposed.
	 */
	public void redraw(int area) {
		Canvas canvas = getCanvas();
		if (canvas == null || canvas.isDisposed()) {
			return;
		}
		else {
			canvas.redraw();
		}
	}

	/**
	 * An unsupported type is ignored and the current type and display stay unchanged.
	 */
	public void setGraphType(int newChartType) {
		if (isChartSupported(newChartType)) {
			chartType = newChartType;
			getCanvas().redraw();
		}
	}

	protected void setGraphToggles() {
		if (chartType == 19) {
			chartEngineSetup.toggles.XGrid = false;
			chartEngineSetup.toggles.XGridLabels = false;
			chartEngineSetup.toggles.YLabel = false;
			chartEngineSetup.toggles.YGrid = false;
			chartEngineSetup.toggles.YInternalGridLabels = false;
			chartEngineSetup.toggles.YExternalGridLabels = false;
			chartEngineSetup.toggles.markers = false;
		}
		else {
			chartEngineSetup.toggles.XGrid = true;
			// In non-19 types the X grid labels are hidden whenever bit 2 of the pane mode is set.
			if ((getPaneInfo().getMode() & 2) != 0) {
				chartEngineSetup.toggles.XGridLabels = false;
			}
			else {
				chartEngineSetup.toggles.XGridLabels = true;
			}
			chartEngineSetup.toggles.YLabel = true;
			chartEngineSetup.toggles.YGrid = true;
			chartEngineSetup.toggles.YInternalGridLabels = false;
			chartEngineSetup.toggles.YExternalGridLabels = true;
			chartEngineSetup.toggles.markers = true;
		}
	}
	
	public int getGraphType() {
		return chartType;
	}
	
	/**
	 * Type 1 toggles a plot's visibility, 4 and 8 copy the marker's range into the selection, and
	 * 16 shows the flag pole at the event's x; unknown types return without a redraw, while
	 * handled ones fall through to the redraw at the end.
	 */
	public void eventEmited(ChartEngineEvent event) {
		switch(event.type) {
		case 1:
			ChartEnginePlot plot = (ChartEnginePlot) event.data;
			plot.setEnable(!plot.isEnable());
			break;
		case 2:
			// No break here, so after the range cursor is set, type 2 also updates the selection
			// like 4 and 8.
			setCursor(2);
		case 4:
		case 8:
			ChartEngineMarker marker = (ChartEngineMarker) event.data;
			// The marker's first start and end coordinates are cycle values as doubles, truncated
			// to long.
			getPaneInfo().getTimeRangeSelection().setSelection((long) marker.start[0], (long) marker.end[0]);
			if (event.type == 8) {
				setCursor(0);
			}
			break;
		case 16:
			chartEngine.setFlagPoleEnable(true);
			chartEngine.setFlagPolePosition(event.x);
			break;
		default: return;
		}
		getCanvas().redraw();
	}

	public void infoChanged(PaneInfoEvent e) {
		// For bit 0x800 the setup and markers are rebuilt even when the canvas is disposed; only
		// the redraw below checks the canvas.
		if ((e.type & 0x800) > 0) {
			updateChartEngineSetup();
			updateChartEngineMarkers();
		}
		Canvas canvas = getCanvas();
		if (canvas == null || canvas.isDisposed()) {
			return;
		}
		else {
			// Any of bits 0x4, 0x20, 0x100 or 0x800 gives exactly one redraw; other bits cause no
			// repaint.
			if ((e.type & 0x4) > 0) {
				canvas.redraw();
			}
			else if ((e.type & 0x20) > 0) {
				canvas.redraw();
			}
			else if ((e.type & 0x100) > 0) {
				canvas.redraw();
			}
			else if ((e.type & 0x800) > 0) {
				canvas.redraw();
			}
		}
	}

	public void controlMoved(ControlEvent e) {
		return;
	}

	/**
	 * Disposing the image here makes paintControl allocate a new one at the new client size.
	 */
	public void controlResized(ControlEvent e) {
		// force a clean up of the image if the UI is resized
		if (image != null) {
			image.dispose();
			image = null;
		}
		return;
	}

	/**
	 * The X range, label and grid are recomputed from PaneInfo on every paint, so the chart always
	 * reflects the window as it is at paint time.
	 */
	public void paintControl(PaintEvent e) {
		if (!rangeCursorActive) {
			setCursor(4);
		}
		getPaneInfo().getCyclesConvertor().setTargets(getCanvas(), getPaneInfo().getEventAccessor());
		chartEngineSetup.XLabel = TimeFmt.toString(TraceUtil.cycle2ns(getPaneInfo().getStartCycle(), getPaneInfo().getEventProvider(), true), true) + " to " + TimeFmt.toString(TraceUtil.cycle2ns(getPaneInfo().getEndCycle(), getPaneInfo().getEventProvider(), true), true);
		chartEngineSetup.XMin = getPaneInfo().getEventAccessor().getStartCycle();
		chartEngineSetup.XMax = getPaneInfo().getEventAccessor().getEndCycle();
		int width = getCanvas().getClientArea().width;
		// Grid divisions by client width: above 450 px gives 10, 301 to 450 gives 5, and 300 or
		// less gives 3; for example, 400 px gives 5.
		if (width > 450) {
			chartEngineSetup.XGridDivisions = 10;
		}
		else if (width > 300) {
			chartEngineSetup.XGridDivisions = 5;
		}
		else {
			chartEngineSetup.XGridDivisions = 3;
		}			
		updateChartEngineSetup();
		// Markers are built after the subclass updates the setup, and they take their height from
		// chartEngineSetup.YMax as it stands at that point.
		updateChartEngineMarkers();
		if (image == null) {
			ImageData imageData = new ImageData(getCanvas().getClientArea().width, getCanvas().getClientArea().height, getCanvas().getDisplay().getDepth(), paletteData);
			image = new Image (getCanvas().getDisplay(), imageData);
		}
		// The whole chart is redrawn into the image on each paint, but only the damaged rectangle
		// of the paint event is copied to the screen.
		GC gc = new GC(image);
		chartEngine.drawGraph(gc);
		gc.dispose();
		e.gc.drawImage(image, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
		if (!rangeCursorActive) {
			setCursor(4);
		}
		return;
	}
	
	/**
	 * In mode 6 there is one marker slot per stack of the split-panes container; otherwise there
	 * is a single marker for the time range selection, or none when nothing is selected.
	 */
	protected void updateChartEngineMarkers() {
		if (getPaneInfo().getMode() == 6) {
			SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
			SystemProfilerEditorUIModel uiModel = SystemProfilerEditorUIModel.getUIModel(editor);
			SplitedPanesContainer container = uiModel != null ? uiModel.getSplitedPanesContainer() : null;
			// Without an editor model or container, total is 0 and the markers become an empty
			// array rather than null.
			int total = container == null ? 0 : container.getTotalStack();
			chartEngineSetup.markers = new ChartEngineMarker[total];
			for (int i=0; i<total; i++) {
				chartEngineSetup.markers[i] = null;
				long start = container.getStack(i).getPaneInfo().getStartCycle();
				long end = container.getStack(i).getPaneInfo().getEndCycle();
				// Stacks fully outside the window leave a null slot; overlapping ones are clipped,
				// so with window 1000 to 2000, stack 500 to 1500 gives a marker from 1000 to 1500.
				if (end < getPaneInfo().getEventAccessor().getStartCycle() || start > getPaneInfo().getEventAccessor().getEndCycle()) {
					continue;
				}
				else if (container.getStack(i).equals(container.getActiveStack())) {
					chartEngineSetup.markers[i] = new ChartEngineMarker(
							Math.max(start, getPaneInfo().getEventAccessor().getStartCycle()) , 0,
							Math.min(end, getPaneInfo().getEventAccessor().getEndCycle()),
							chartEngineSetup.YMax,
							overviewMarkersColor);
				}
				else {
					chartEngineSetup.markers[i] = new ChartEngineMarker(
							Math.max(start, getPaneInfo().getEventAccessor().getStartCycle()) , 0,
							Math.min(end, getPaneInfo().getEventAccessor().getEndCycle()),
							chartEngineSetup.YMax,
							overviewMarkersBlendedColor);
				}
			}
		}
		else if (getPaneInfo().getTimeRangeSelection().isSelection()) {
			chartEngineSetup.markers = new ChartEngineMarker[1];			
			chartEngineSetup.markers[0] = new ChartEngineMarker(
					getPaneInfo().getTimeRangeSelection().getStartCycle() , 0,
					getPaneInfo().getTimeRangeSelection().getEndCycle(),
					chartEngineSetup.YMax,
					rangeSelectionColor);
		}
		else {
			chartEngineSetup.markers = null;
		}
	}

	/**
	 * X values are cycle counts, converted to nanoseconds through the event provider before
	 * formatting.
	 */
	public String getXValueLabel(double x) {
		return TimeFmt.toString(TraceUtil.cycle2ns((long)x, getPaneInfo().getEventProvider(), true), true);
	}
	
	public String getXValueGridLabel(double x) {
		return getXValueLabel(x);
	}

	/**
	 * Truncates toward zero to two decimals: 3.14159 becomes 314 and then 3.14, and -1.239 becomes
	 * -1.23.
	 */
	public String getYValueLabel(double y) {
		return Double.toString((int)(y*100)/100.0);
	}
			 
	/**
	 * Grid labels drop the fraction entirely, so 7.9 is shown as 7.
	 */
	public String getYValueGridLabel(double y) {
		return Integer.toString((int)y);
	}			 
}
