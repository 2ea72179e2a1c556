package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngine;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineMarker;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineSetup;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineToggles;
import com.alrarix.tools.utils.ui.chart.ChartEngine.DefaultColors;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineLabelProvider;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineListener;
import com.alrarix.tools.utils.ui.chart.model.IDataSet;
import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tracker;

/**
 * Chart Plotting Composite control
 * 
 */
public class ChartPlotter extends Canvas implements MouseListener, PaintListener, DisposeListener, ControlListener, Listener, IPlotChangeListener, IChartEngineLabelProvider, IChartEngineListener, DefaultColors, KeyListener, FocusListener, TraverseListener {
	/**
	 * Offscreen buffer the chart is drawn into before being copied to the control. It is null
	 * until the first paint and again after each resize, so it always matches the current client
	 * area.
	 */
	private Image fImage;
	private List fListenerList;
	private ArrayList fPlotList;
	private ChartEngine fEngine; // the engine that draw the graph
	private ChartEngineSetup fEngineSetup; // setup used to creates the engine
	private Color fSelectionColor;
	/**
	 * Each entry holds the data sets that were active before one zoom, one per plot, in plot-list
	 * order at the time of that zoom.
	 */
	private Stack fZoomStack;
	private NumberFormat fXDecimalFormat;
	private NumberFormat fYDecimalFormat;
	private boolean fDoubleClickZoomOut = false;
	private boolean fUseRuberband = false;
	private boolean fToggleCorrespondingPlot = false;
	private MenuItem fZoomOutMenuItem;

	private boolean fSelectionXOnly = true;

	private boolean fZoomOnSelection = true;

	/**
	 * While a scale is automatic, the matching fXMin/fXMax or fYMin/fYMax values are ignored by
	 * computePlotInfo.
	 */
	private boolean fYAutoScale = true;
	private boolean fXAutoScale = true;
	private double fXMin;
	private double fXMax;
	private double fYMin;
	private double fYMax;

	/**
	 * Plots take colors from this list in order. Some entries repeat, so two plots can end up with
	 * the same color.
	 */
	private RGB[] fRGBs = {
	DARK_BLUE,
	DARK_RED,
	MEDIUM_ORANGE,
	DARK_GREEN,
	MAGENTA,
	PINK,
	DARK_GRAY,
	PURPLE,
	DARK_ORANGE,
	SALMON_PINK,
	SKY_BLUE,
	BROWN,
	BURGUNDY,
	DARK_GREEN,
	SKY_BLUE,
	ARMY_GREEN,
	LIGHT_ORANGE,
	DARK_GREEN,
	LIGHT_RED,
	BLACK,
	};
	private int fRGBIndex;

	/**
	 * Constructor of the plotter
	 * 
	 * @param parent the SWT.Composite that will contains the plotter
	 * @param style style bits depending on the output of the plotter
	 */
	public ChartPlotter( Composite parent, int style ) {
		super( parent, style );
		setLayout( new FillLayout() );
		fPlotList = new ArrayList( 5 );
		fZoomStack = new Stack();
		fListenerList = new ArrayList();
		addListeners();
	}

	/**
	 * Adds an event listener to the Plotter
	 * 
	 * @param pListener the listener to be added
	 */
	public void addChartPlotterListener( IChartPlotterEventListener pListener ) {
		// A listener that is already registered is not added a second time.
		synchronized( fListenerList ) {
			if( !fListenerList.contains( pListener ) )
				fListenerList.add( pListener );
		}
	}

	/**
	 * Removes an event listener
	 * 
	 * @param pListener the listener to be removed
	 */
	public void removeChartPlotterListener( IChartPlotterEventListener pListener ) {
		synchronized( fListenerList ) {
			fListenerList.remove( pListener );
		}
	}

	/**
	 * Sets the title for the chart
	 * 
	 * @param pTitle the title
	 */
	public void setTitle( String pTitle ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.title = pTitle;
		redraw();
	}

	/**
	 * Sets the font for the chart title
	 * 
	 * @param pFontData the font data
	 */
	public void setTitleFont( FontData pFontData ) {
		ChartEngineSetup setup = getChartEngineSetup();
		if( setup.titleFont != null )
			setup.titleFont.dispose();
		// Whatever style pFontData has, the title font is always bold and 4 points larger than the
		// given height. The previous font belongs to the setup and is disposed here.
		Font font = new Font( getDisplay(), pFontData.getName(), pFontData.getHeight() + 4, SWT.BOLD );
		setup.titleFont = font;
		redraw();
	}

	/**
	 * Sets to make the title visible or not
	 * 
	 * @param pBoolean <code>true</code> make the title visible
	 */
	public void showTitle( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.title = pBoolean;
		redraw();
	}

	/**
	 * Sets the labels for the X axes
	 * 
	 * @param pLabel the label
	 */
	public void setXLabel( String pLabel ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.XLabel = pLabel;
		redraw();
	}

	/**
	 * Sets to make the X labels visible or not
	 * 
	 * @param pBoolean <code>true</code> make the X labels visible
	 */
	public void showXLabel( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.XLabel = pBoolean;
		redraw();
	}

	/**
	 * Sets the labels for the Y axes
	 * 
	 * @param pLabel the label
	 */
	public void setYLabel( String pLabel ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.YLabel = pLabel;
		redraw();
	}

	/**
	 * Sets to make the Y labels visible or not
	 * 
	 * @param pBoolean <code>true</code> make the Y labels visible
	 */
	public void showYLabel( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.YLabel = pBoolean;
		redraw();
	}

	/**
	 * Sets the font for the labels
	 * 
	 * @param pFontData the new font for the labels
	 */
	public void setLabelFont( FontData pFontData ) {
		ChartEngineSetup setup = getChartEngineSetup();
		if( setup.labelFont != null )
			setup.labelFont.dispose();
		// Label fonts get the same treatment: bold and 4 points larger. The default label font is
		// bold italic at the base height.
		Font font = new Font( getDisplay(), pFontData.getName(), pFontData.getHeight() + 4, SWT.BOLD );
		setup.labelFont = font;
		redraw();
	}

	/**
	 * Sets the background color for the chart
	 * 
	 * @param pRGB the background color
	 */
	public void setChartAreaBackgroundColor( RGB pRGB ) {
		ChartEngineSetup setup = getChartEngineSetup();
		if( setup.backgroundColor != null )
			setup.backgroundColor.dispose();
		Color color = new Color( getDisplay(), pRGB );
		setup.backgroundColor = color;
		redraw();
	}

	/**
	 * Sets the background color for the Plot
	 * 
	 * @param pRGB the new color for the background
	 */
	public void setPlotAreaBackgroundColor( RGB pRGB ) {
		ChartEngineSetup setup = getChartEngineSetup();
		if( setup.chartBackgroundColor != null )
			setup.chartBackgroundColor.dispose();
		Color color = new Color( getDisplay(), pRGB );
		setup.chartBackgroundColor = color;
		redraw();
	}

	/**
	 * Sets the color for the Origin indicator line
	 * 
	 * @param pRGB the color for the Origin line
	 */
	public void setPlotOriginColor( RGB pRGB ) {
		ChartEngineSetup setup = getChartEngineSetup();
		if( setup.originColor != null )
			setup.originColor.dispose();
		Color color = new Color( getDisplay(), pRGB );
		setup.originColor = color;
		redraw();
	}

	/**
	 * Set the selection color used for the selections and flag pole
	 * 
	 * @param color the new selection color
	 */
	synchronized public void setSelectionColor( RGB color ) {
		// Existing markers that use the previous selection color are switched to the new one.
		Color c = new Color( getDisplay(), color );
		ChartEngineMarker[] markers = getChartEngineSetup().markers;
		if( markers != null && fSelectionColor != null )
			for( int i = 0; i < markers.length; i++ )
				if( markers[i] != null && markers[i].color == fSelectionColor )
					markers[i].color = c;
		if( fSelectionColor != null )
			fSelectionColor.dispose();
		fSelectionColor = c;
	}

	/**
	 * Enables the double click on the Plotter to zoom out the previous zoom scale
	 * 
	 * @param pZoom <code>true</code> to enable this behavior. Default is <code>false</code>
	 */
	public void setDoubleClickZoomOut( boolean pZoom ) {
		fDoubleClickZoomOut = pZoom;
	}

	/**
	 * Enables zoom on the current selection when the selection is made
	 * 
	 * @param pZoom <code>true</code> to enable this behavior. Default is <code>true</code>
	 */
	public void setZoomOnSelection( boolean pZoom ) {
		fZoomOnSelection = pZoom;
	}

	/**
	 * Uses a rubber band tracker for the selection instead of the chart engine selection
	 * 
	 * @param pRubberBand
	 */
	public void useRubberBandSelection( boolean pRubberBand ) {
		// Every engine event handled in eventEmited stops reaching this plotter while rubber band
		// mode is on. That includes plot toggling, not only selection.
		fUseRuberband = pRubberBand;
		if( fUseRuberband ) {
			getChartEngine().removeListener( this );
		} else {
			getChartEngine().addListener( this );
		}
	}

	/**
	 * Toggles the pies corresponding plots when one of them is disabled or enabled.
	 * 
	 * @param pToggle <code>true</code> to enable this behavior. Default is <code>false</code>
	 */
	public void toggleCorrespondingPlots( boolean pToggle ) {
		fToggleCorrespondingPlot = pToggle;
	}

	/**
	 * Sets the format to use to display the Y labels and grids
	 * 
	 * @param pFormat the format to use
	 */
	public void setYFormat( NumberFormat pFormat ) {
		fYDecimalFormat = pFormat;
	}

	/**
	 * Sets the format to use to display the X labels and grids
	 * 
	 * @param pFormat the format to use
	 */
	public void setXFormat( NumberFormat pFormat ) {
		fXDecimalFormat = pFormat;
	}

	/**
	 * Sets the minimum of pixel per bar that should be display on the chart
	 * 
	 * @param pWidth the minimum pixel per bar size to display
	 * @see getMinimumWidth() 
	 */
	public void setMinimumWidth( int pWidth ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.minimumGraphWidth = pWidth;
		redraw();
	}

	/**
	 * Return the minimum of pixel per bar that should be display on the chart
	 * 
	 * @return pixel per bar size to display
	 * @see setMinimumWidth(int pWidth) 
	 */
	public int getMinimumWidth() {
		ChartEngineSetup setup = getChartEngineSetup();
		return setup.minimumGraphWidth;
	}

	/**
	 * Sets the minimum pixel Height for the chart area. This value will determine the number of Y grid divisions. A
	 * value of zero will reduce the size needed to calculated the divisions
	 * 
	 * @param pHeight the minimum pixel height for the chart area
	 * @see getMinimumHeight() 
	 */
	public void setMinimumHeight( int pHeight ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.minimumGraphHeight = pHeight;
		redraw();
	}

	/**
	 * Returns the minimum pixel height for the chart area
	 * 
	 * @return the minimum pixel height for the chart area
	 * @see setMinimumHeight(int pHeight) 
	 */
	public int getMinimumHeight() {
		ChartEngineSetup setup = getChartEngineSetup();
		return setup.minimumGraphHeight;
	}

	/**
	 * Sets to make the Y grids visible or not
	 * 
	 * @param pBoolean <code>true</code> make the Y grids visible
	 * @see showYExternalGridLabels(boolean pBoolean)
	 * @see showYInternalGridLabels(boolean pBoolean)
	 */
	public void showYGrids( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.YGrid = pBoolean;
		redraw();
	}

	/**
	 * Sets to make the Y grids labels visible inside the Chart Graph or not. This is allowed only when the Y external labels
	 * are not visible
	 * 
	 * @param pBoolean <code>true</code> to make the Y grids labels visible inside the Chart Graph
	 * @see showYExternalGridLabels(boolean pBoolean)
	 */
	public void showYInternalGridLabels( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.YInternalGridLabels = pBoolean;
		redraw();
	}

	/**
	 * Sets to make the Y grids labels visible inside the Chart Graph or not. This is allowed only when the Y external labels
	 * are not visible
	 * 
	 * @param pBoolean <code>true</code> to make the Y grids labels visible inside the Chart Graph
	 * @see showYInternalGridLabels(boolean pBoolean)
	 */
	public void showYInternalLabels( boolean pBoolean ) {
		showYInternalGridLabels( pBoolean );
	}

	/**
	 * Sets to make the Y grids labels visible outside the Chart graph or not.
	 * 
	 * @param pBoolean <code>true</code> to make the Y grids labels visible outside the Chart graph
	 * @see showYInternalGridLabels(boolean pBoolean)
	 */
	public void showYExternalGridLabels( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.YExternalGridLabels = pBoolean;
		redraw();
	}

	/**
	 * Sets to make the Y grids labels visible outside the Chart graph or not.
	 * 
	 * @param pBoolean <code>true</code> to make the Y grids labels visible outside the Chart graph
	 * @see showYExternalGridLabels(boolean pBoolean)
	 */
	public void showYExternalLabels( boolean pBoolean ) {
		this.showYExternalGridLabels( pBoolean );
	}

	/**
	 * Sets to make the X grids visible or not
	 * 
	 * @param pBoolean <code>true</code> to make the X grids visible
	 */
	public void showXGrids( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.XGrid = pBoolean;
		redraw();
	}

	/**
	 * Sets to make the X grids labels visible or not
	 * 
	 * @param pBoolean <code>true</code> to make the X grids labels visible
	 */
	public void showXGridLabels( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.XGridLabels = pBoolean;
		redraw();
	}

	/**
	 * Sets to make the X grids labels visible or not
	 * 
	 * @param pBoolean <code>true</code> to make the X grids labels visible
	 * @see showXGridLabels(boolean pBoolean)
	 */
	public void showXGridsLabels( boolean pBoolean ) {
		showXGridLabels( pBoolean );
	}

	/**
	 * Sets the color used to display the chart grids
	 * 
	 * @param pRGB the new grid color
	 */
	public void setGridColor( RGB pRGB ) {
		ChartEngineSetup setup = getChartEngineSetup();
		if( setup.gridColor != null )
			setup.gridColor.dispose();
		Color color = new Color( getDisplay(), pRGB );
		setup.gridColor = color;
		redraw();
	}

	/**
	 * Sets the chart margins in pixel
	 * 
	 * @param pTop number of pixels to reserve for the top margin
	 * @param pBottom number of pixels to reserve for the bottom margin
	 * @param pLeft number of pixels to reserve for the left margin
	 * @param pRight number of pixels to reserve for the right margin
	 */
	public void setMargins( int pTop, int pBottom, int pLeft, int pRight ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.TopMargin = pTop;
		setup.BottomMargin = pBottom;
		setup.LeftMargin = pLeft;
		setup.RightMargin = pRight;
		redraw();
	}

	/**
	 * Sets whether legends must be displayed or not
	 * 
	 * @param pBoolean <code>true</code> to display the legends
	 */
	public void showLegend( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.legend = pBoolean;
		redraw();
	}

	/**
	 * Sets whether data must have labels or not
	 * 
	 * @param pBoolean <code>true</code> to display the data labels
	 */
	public void showDataLabels( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.dataLabels = pBoolean;
		redraw();
	}

	/**
	 * Sets to make the plot Selection Markers labels visible or not
	 * 
	 * @param pBoolean <code>true</code> make the markers labels visible
	 */
	public void showSelectionLabels( boolean pBoolean ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.toggles.markerLabels = pBoolean;
		redraw();
	}

	/**
	 * Sets whether a selection only spans along the X axis, covering the whole Y range
	 * 
	 * @param xOnly
	 */
	public void setSelectionXOnly( boolean xOnly ) {
		fSelectionXOnly = xOnly;
	}

	/**
	 * Gets the selection in model coordinates
	 * 
	 * @return an array of double [ x1, y1, x2, y2 ]. x1 is less or equals to x2. The range (x1,y1,x2,y2) represents the
	 *         selection area. The method returns <code>null</code> if no selection is made.
	 */
	public double[] getSelection() {
		// Only the first marker counts. The points are swapped as whole pairs to order them by X,
		// so y1 may still be greater than y2.
		ChartEngineSetup setup = getChartEngineSetup();
		ChartEngineMarker[] markers = setup.markers;
		if( markers != null && markers.length > 0 ) {
			double[] end = markers[0].end.clone();
			double[] start = markers[0].start.clone();
			if( start[0] <= end[0] )
				return new double[] { start[0], start[1], end[0], end[1] };
			else
				return new double[] { end[0], end[1], start[0], start[1] };
		}
		return null;
	}

	/**
	 * Sets the selection in model coordinates
	 * 
	 * @param coords - an array of double [ x1, y1, x2, y2 ]. x1 is less or equals to x2. The range (x1,y1,x2,y2) represents the
	 *        selection area.
	 */
	public void setSelection( double[] coords ) {
		// coords is expected to hold four values. In setSelections, a row of two values becomes
		// crossing lines and rows of any other length add no marker.
		setSelections( (Plot) null, new double[][] { coords });
	}

	/**
	 * Set the selection according to X value and Y value. This will be shown as a line on the chart
	 * 
	 * @param xValue - the X value (not in pixel)
	 * @param yValue - the Y value (not in pixel)
	 */
	public void setSelection( double xValue, double yValue ) {
		setSelection( null, xValue, yValue );
	}

	/**
	 * Set the selection according to X value and Y value. This will be shown as a line on the chart
	 * 
	 * @param plot - value according to this plot. Depending on the type, the value could be shifted.
	 * @param xValue - the X value (not in pixel)
	 * @param yValue - the Y value (not in pixel)
	 */
	public void setSelection( Plot plot, double xValue, double yValue ) {
		setSelections( plot, new double[][] { {
		xValue, yValue } });
	}

	/**
	 * Set the selection according to x1,y1 and x2,y2
	 * 
	 * @param x1 - the X1 value (not in pixel)
	 * @param y1 - the Y1 value (not in pixel)
	 * @param x2 - the X2 value (not in pixel)
	 * @param y2 - the Y2 value (not in pixel)
	 */
	public void setSelection( double x1, double y1, double x2, double y2 ) {
		setSelection( null, x1, y1, x2, y2 );
	}

	/**
	 * Set the selection according to x1,y1 and x2,y2
	 * 
	 * @param plot - value according to this plot. Depending on the type, the value could be shifted.
	 * @param x1 - the X1 value (not in pixel)
	 * @param y1 - the Y1 value (not in pixel)
	 * @param x2 - the X2 value (not in pixel)
	 * @param y2 - the Y2 value (not in pixel)
	 */
	public void setSelection( Plot plot, double x1, double y1, double x2, double y2 ) {
		setSelections( plot, new double[][] { {
		x1, y1, x2, y2 } });
	}

	protected void setSelection( ChartEngineMarker[] markers ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.markers = markers;
		asyncRefresh();
	}

	/**
	 * Clear all selections
	 */
	public void clearSelections() {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.markers = null;
		asyncRefresh();
	}

	/**
	 * Enables or disable the flag pole
	 * 
	 * @param pEnable
	 */
	public void enableFlagPole( boolean pEnable ) {
		getChartEngine().setFlagPoleEnable( pEnable );
	}

	/**
	 * Shows or not the flag pole label
	 * 
	 * @param pShow
	 */
	public void showFlagPoleLabels( boolean pShow ) {
		getChartEngine().showFlagPoleLabels( pShow );
	}

	/**
	 * Show the flag pole at a specific position on the chart
	 * 
	 * @param pValue
	 */
	public void showFlagPole( double pValue ) {
		ChartEngine engine = getChartEngine();
		// The position is ignored while the flag pole is disabled.
		if( engine.isFlagPoleEnable() ) {
			getChartEngine().setFlagPolePosition( pValue );
			asyncRefresh();
		}
	}

	/**
	 * This is the monitor that guards the plot list. Code holding it sees no concurrent add,
	 * remove or zoom.
	 */
	Object getPlotsLock() {
		return fPlotList;
	}

	/**
	 * Removes the plots provided in this plotter
	 * 
	 * @param pPlots the array of plots to remove
	 */
	public void remove( Plot[] pPlots ) {
		for( int i = 0; i < pPlots.length; i++ ) {
			Plot plot = pPlots[i];
			plot.removePlotChangeListener( this );
		}
		final Plot newPlots[];
		synchronized( fPlotList ) {
			fPlotList.removeAll( Arrays.asList( pPlots ) );
			newPlots = new Plot[fPlotList.size()];
			fPlotList.toArray( newPlots );
		}
		// The engine setup is only updated on the UI thread. The snapshot was taken under the
		// lock, so the runnable does not depend on later list changes.
		getDisplay().syncExec( new Runnable() {
			public void run() {
				synchronized( fPlotList ) {
					ChartEngineSetup setup = getChartEngineSetup();
					setup.plots = newPlots;
				}
				computePlotInfo();
				redraw();
			}
		} );
	}

	/**
	 * Remove all the plots in this plotter
	 */
	public void removeAll() {
		final Plot[] plots;
		synchronized( fPlotList ) {
			for( int i = 0; i < fPlotList.size(); i++ ) {
				Plot plot = ( Plot )fPlotList.get( i );
				plot.removePlotChangeListener( this );
			}
			fPlotList.clear();
			// Plots added from now on start again at the first palette color.
			fRGBIndex = 0;
			plots = new Plot[fPlotList.size()];
			fPlotList.toArray( plots );
		}
		// The plot lock is released before waiting here, so the UI thread can take it meanwhile.
		getDisplay().syncExec( new Runnable() {
			public void run() {
				ChartEngineSetup setup = getChartEngineSetup();
				setup.plots = plots;
				computePlotInfo();
				redraw();
			}
		} );
	}

	/**
	 * A range is accepted only if it is wider than one plot division. Example: X 0..100 with 20
	 * divisions gives a step of 5, so a span of 4 is refused. The MIN_VALUE test rejects a
	 * zero-width span.
	 */
	public boolean canZoomIn( double pXMin, double pXMax ) {
		ChartEngineSetup setup = getChartEngineSetup();
		double divisions = setup.plotDivisions <= 0 ? 1 : setup.plotDivisions;
		double width = setup.XMax - setup.XMin;
		double step = 1 * ( width / divisions );
		double diff = Math.abs( pXMax - pXMin );
		return ( diff > Double.MIN_VALUE ) && ( diff > step );
	}

	/**
	 * Zoom into the chart by taking only the part of the chart between the two values
	 * 
	 * @param pXMin the minimum X value
	 * @param pXMax the maximum X value
	 */
	public void zoomIn( double pXMin, double pXMax ) {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.markers = null;
		double divisions = setup.plotDivisions <= 0 ? 1 : setup.plotDivisions;
		if( canZoomIn( pXMin, pXMax ) ) {
			synchronized( fPlotList ) {
				IDataSet[] oldSet = new IDataSet[fPlotList.size()];
				// The array is pushed before it is filled. The stack keeps the same object, so it
				// ends up holding every plot's data set. Plots with no matching subset still get
				// an entry, so zoomOut can restore plots by position.
				fZoomStack.push( oldSet );
				for( int i = 0; i < oldSet.length; i++ ) {
					Plot plot = ( Plot )fPlotList.get( i );
					IDataSet dataSet = plot.getDataSet();
					oldSet[i] = dataSet;
					if( dataSet instanceof IPointSet ) {
						IPointSet pointSet = ( IPointSet )dataSet;
						IPointSet newSet = pointSet.subSetFromValue( pXMin, pXMax );
						if( newSet != null ) {
							// The subset reports its changes to the plot. zoomOut and clearZoom
							// detach the plot again before the set is dropped.
							newSet.addDataSetChangeListener( plot );
							plot.setDataSet( newSet );
						}
					} else if( dataSet instanceof IKeySet ) {
						IKeySet kvSet = ( IKeySet )dataSet;
						double width = setup.XMax - setup.XMin;
						double step = 1 * ( width / divisions );
						// The first value is discarded. One key spans width/size X units; for
						// example, a width of 10 with 5 keys gives 2.
						step = width / kvSet.size();

						double reminder = ( pXMin - setup.XMin ) % step;
						double num = ( pXMin - setup.XMin ) / step;
						int index1 = ( int )( num - reminder );
						reminder = ( pXMax - setup.XMin ) % step;
						num = ( pXMax - setup.XMin ) / step;
						int index2 = ( int )( num - reminder );

						IKeySet newSet = kvSet.subSetFromIndex( index1, index2 );
						if( newSet != null ) {
							newSet.addDataSetChangeListener( plot );
							plot.setDataSet( newSet );
						}
					}
				}
			}
		}
	}

	public boolean canZoomOut() {
		return !fZoomStack.isEmpty();
	}

	/**
	 * Zoom out the chart using the previous zoom min and max values. This works like the forward and back button in a
	 * browser.
	 */
	public void zoomOut() {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.markers = null;
		synchronized( fPlotList ) {
			if( canZoomOut() ) {
				IDataSet[] oldSet = ( IDataSet[] )fZoomStack.pop();
				// Old sets are restored by index, so this only works if the plot count has not
				// changed since the zoom. Otherwise the entry is popped and discarded.
				if( oldSet.length == fPlotList.size() ) {
					for( int i = 0; i < fPlotList.size(); i++ ) {
						Plot plot = ( Plot )fPlotList.get( i );
						IDataSet ds = plot.getDataSet();
						if( ds != null )
							ds.removeDataSetChangeListener( plot );
						plot.setDataSet( oldSet[i] );
					}
				}
			}
		}
	}

	/**
	 * Clears all the zoom out state and get back to the initial zoom setting
	 */
	public void clearZoom() {
		ChartEngineSetup setup = getChartEngineSetup();
		setup.markers = null;
		synchronized( fPlotList ) {
			// Levels are restored newest first. The last one restored is the oldest, which is the
			// data from before any zoom.
			while( !fZoomStack.isEmpty() ) {
				IDataSet[] oldSet = ( IDataSet[] )fZoomStack.pop();
				if( oldSet.length == fPlotList.size() ) {
					for( int i = 0; i < fPlotList.size(); i++ ) {
						Plot plot = ( Plot )fPlotList.get( i );
						IDataSet ds = plot.getDataSet();
						if( ds != null )
							ds.removeDataSetChangeListener( plot );
						plot.setDataSet( oldSet[i] );
					}
				}
			}
		}
	}

	/**
	 * Returns the plots associated with the plotter
	 * 
	 * @return the array of plots
	 */
	public Plot[] getPlots() {
		Plot[] plots;
		synchronized( fPlotList ) {
			plots = new Plot[fPlotList.size()];
			fPlotList.toArray( plots );
		}
		return plots;
	}

	/**
	 * Set a message to disaplay on the whole Chart graph when no plots will be shown
	 * 
	 * @param message The the message to display
	 */
	public void setNoPlotMessage( String message ) {
		getChartEngine().setNoPlotMessage( message );
	}

	/**
	 * Sets the current selection minimum and maximum value for the X axis. Set both values equal to enable auto scaling.
	 * 
	 * @param xmin min value for X
	 * @param xmax max value for X
	 */
	public void setXMinMax( double xmin, double xmax ) {
		// Passing the current pair again returns early and keeps the selection. Equal values, such
		// as (0, 0), switch back to auto scaling.
		if( fXMin == xmin && fXMax == xmax ) return;
		fXAutoScale = ( xmin == xmax );
		fXMin = xmin;
		fXMax = xmax;
		clearSelections();
		asyncRefresh();
	}

	public double getCurrentXMin() {
		ChartEngineSetup setup = getChartEngineSetup();
		return setup.XMin;
	}

	public double getCurrentXMax() {
		ChartEngineSetup setup = getChartEngineSetup();
		return setup.XMax;
	}

	/**
	 * Sets the current selection minimum and maximum value for the Y axis. Set both values equal to enable auto scaling.
	 * 
	 * @param ymin min value for Y
	 * @param ymax max value for Y
	 */
	public void setYMinMax( double ymin, double ymax ) {
		if( fYMin == ymin && fYMax == ymax ) return;
		fYAutoScale = ( ymin == ymax );
		fYMin = ymin;
		fYMax = ymax;
		clearSelections();
		asyncRefresh();
	}

	public double getCurrentYMin() {
		ChartEngineSetup setup = getChartEngineSetup();
		return setup.YMin;
	}

	public double getCurrentYMax() {
		ChartEngineSetup setup = getChartEngineSetup();
		return setup.YMax;
	}

	public String getYValueGridLabel( double value ) {
		return getYValueLabel( value );
	}

	/**
	 * The default format is created on first use and keeps at most two decimals. For example,
	 * 3.14159 becomes "3.14".
	 */
	public String getYValueLabel( double value ) {
		if( fYDecimalFormat == null )
			fYDecimalFormat = new DecimalFormat( "#.##" );
		return fYDecimalFormat.format( value );
	}

	public String getXValueGridLabel( double value ) {
		return getXValueLabel( value );
	}

	/**
	 * The first plot that holds a key set decides the label. It shows the key at the computed
	 * index, or "" when there is none. Numbers are formatted only if no plot holds a key set.
	 */
	public String getXValueLabel( double value ) {
		ChartEngineSetup setup = getChartEngineSetup();
		double width = setup.XMax - setup.XMin;
		synchronized( fPlotList ) {
			for( int i = 0; i < fPlotList.size(); i++ ) {
				IDataSet dataSet = ( ( Plot )fPlotList.get( i ) ).getDataSet();
				if( dataSet instanceof IKeySet ) {
					IKeySet keyValueSet = ( IKeySet )dataSet;
					double step = width / keyValueSet.size();
					double reminder = ( value - setup.XMin ) % step;
					double num = ( value - setup.XMin ) / step;
					int index = ( int )( num - reminder );
					Comparable k = keyValueSet.getKey( index );
					if( k != null)
						return k.toString();
					else
						return "";
						
				}
			}
		}
		if( fXDecimalFormat == null )
			fXDecimalFormat = new DecimalFormat( "#.##" );
		return fXDecimalFormat.format( value );
	}

	/**
	 * The popup is created on first request. The Show listener rebuilds the Zoom Out item each
	 * time the menu opens.
	 */
	public Menu getMenu() {
		Menu menu = super.getMenu();
		if( menu == null ) {
			menu = new Menu( getShell() , SWT.POP_UP );
			menu.addListener( SWT.Show, this );
			setMenu( menu );
		}
		return menu;
	}

	/**
	 * Neither branch redraws, and zoomOut does nothing when the zoom stack is empty.
	 */
	public void mouseDoubleClick( MouseEvent e ) {
		ChartEngineSetup setup = getChartEngineSetup();
		if( fDoubleClickZoomOut ) {
			setup.markers = null;
			zoomOut();
		} else {
			ChartEngine engine = getChartEngine();
			if( setup.markers != null || engine.isFlagPoleEnable() )
				setup.markers = null;
		}
	}

	public void mouseDown( MouseEvent e ) {
		if( fUseRuberband ) {
			// Tracker.open() runs until the drag ends, and the tracker is disposed right after it
			// returns. Move events carry display coordinates, so the size is measured from the
			// anchor converted with toDisplay.
			final Tracker tracker = new Tracker( this, SWT.NONE );
			final Point point = new Point( e.x, e.y );
			tracker.setStippled( true );
			tracker.setRectangles( new Rectangle[] { new Rectangle( point.x, point.y, 0, 0 ) } );
			tracker.addListener( SWT.Move, new Listener() {
				public void handleEvent( final Event event ) {
					final Point pt2 = toDisplay( point.x, point.y );
					getDisplay().syncExec( new Runnable() {
						public void run() {
							tracker.setRectangles( new Rectangle[] { new Rectangle( point.x, point.y, event.x - pt2.x, event.y - pt2.y ) } );
						}
					} );
				}
			} );
			tracker.open();
			tracker.dispose();
		}

	}

	public void mouseUp( MouseEvent e ) {
	}

	public void paintControl( PaintEvent pEvent ) {
		// invoke painting here
		refreshChart();
	}

	/**
	 * Only changes from plots currently in this plotter cause a refresh. Matching uses equals.
	 */
	public void plotChanged( PlotChangeEvent pEvent ) {
		boolean doRefresh = false;
		Plot source = pEvent.getPlot();
		synchronized( fPlotList ) {
			for( int i = 0; i < fPlotList.size(); i++ ) {
				Plot plot = ( Plot )fPlotList.get( i );
				if( plot.equals( source ) ) {
					doRefresh = true;
					break;
				}
			}
		}
		if( doRefresh )
			asyncRefresh();
	}

	public void controlMoved( ControlEvent e ) {
	}

	/**
	 * Axis ranges depend on the client width. The buffer is dropped so that the next refresh
	 * allocates one at the new size.
	 */
	public void controlResized( ControlEvent pEvent ) {
		computePlotInfo();
		if( fImage != null ) {
			fImage.dispose();
			fImage = null;
		}
	}

	public void handleEvent( Event pEvent ) {
		switch( pEvent.type ) {
		// The item is disposed and recreated on every show, so it is present only while there is
		// zoom history.
		case SWT.Show: {
			if( fZoomOutMenuItem != null ) {
				fZoomOutMenuItem.dispose();
				fZoomOutMenuItem = null;
			}
			if( !fZoomStack.isEmpty() ) {
				fZoomOutMenuItem = new MenuItem( getMenu(), SWT.PUSH );
				fZoomOutMenuItem.addSelectionListener( new SelectionAdapter() {
					public void widgetSelected( SelectionEvent e ) {
						zoomOut();
					}
				} );
				fZoomOutMenuItem.setText( "ZoomOut" );
				fZoomOutMenuItem.setEnabled( !fZoomStack.isEmpty() );
				fZoomOutMenuItem.setEnabled( !fZoomStack.isEmpty() );
			}
		}
		}
	}

	/**
	 * The plotter owns its plots and disposes them. It also disposes every color and font held in
	 * the engine setup.
	 */
	public void widgetDisposed( DisposeEvent pEvent ) {
		synchronized( fPlotList ) {
			if( !fPlotList.isEmpty() ) {
				for( int i = 0; i < fPlotList.size(); i++ ) {
					Plot oldPlot = ( Plot )fPlotList.get( i );
					oldPlot.dispose();
					oldPlot.removePlotChangeListener( this );
				}
				fPlotList.clear();
			}
		}
		// This is the same monitor used by getChartEngineSetup and getChartEngine, so neither can
		// run halfway through the teardown.
		synchronized( this ) {
			if( fEngineSetup != null ) {
				if( fEngineSetup.backgroundColor != null )
					fEngineSetup.backgroundColor.dispose();
				if( fEngineSetup.chartBackgroundColor != null )
					fEngineSetup.chartBackgroundColor.dispose();
				if( fEngineSetup.foregroundColor != null )
					fEngineSetup.foregroundColor.dispose();
				if( fEngineSetup.gridColor != null )
					fEngineSetup.gridColor.dispose();
				if( fEngineSetup.textFont != null )
					fEngineSetup.textFont.dispose();
				if( fEngineSetup.labelFont != null )
					fEngineSetup.labelFont.dispose();
				if( fEngineSetup.titleFont != null )
					fEngineSetup.titleFont.dispose();
				if( fEngineSetup.originColor != null )
					fEngineSetup.originColor.dispose();
				fEngineSetup.labelProvider = null;
				fEngineSetup = null;
				if( fEngine != null )
					fEngine.dispose();
				fEngine = null;
			}
			if( fSelectionColor != null ) {
				fSelectionColor.dispose();
				fSelectionColor = null;
			}
			fZoomStack.clear();
			if( fZoomOutMenuItem != null )
				fZoomOutMenuItem.dispose();
			if( fImage != null )
				fImage.dispose();
		}
	}

	public void eventEmited( ChartEngineEvent pEvent ) {
		switch( pEvent.type ) {
		case 1: { // a plot was clicked: toggle it
			ChartEnginePlot plot = ( ChartEnginePlot )pEvent.data;
			int type = plot.getType();
			plot.setEnable( !plot.isEnable() );
			if( fToggleCorrespondingPlot ) {
				// Plots of these types are toggled in pairs; findCorrespondingPlot picks the
				// partner.
				if( type == 10 || type == 11 || type == 15 || type == 16 ) {
					ChartEnginePlot cPlot = findCorrespondingPlot( plot );
					if( cPlot != null ) {
						cPlot.setEnable( plot.isEnable() );
					}
				}
			}
			asyncRefresh();
			break;
		}
		case 2: { // selection started
			ChartEngineSetup setup = getChartEngineSetup();
			// The three markers are the selection itself, a vertical line at the start X across
			// the Y range, and a horizontal line at the start Y across the X range.
			ChartEngineMarker marker0 = new ChartEngineMarker( ( ( ChartEngineMarker )pEvent.data ) );
			marker0.color = getSelectionColor();
			ChartEngineMarker marker1 = new ChartEngineMarker( marker0.start[0], setup.YMin, marker0.start[0], setup.YMax, getSelectionColor() );
			ChartEngineMarker marker2 = new ChartEngineMarker( setup.XMin, marker0.start[1], setup.XMax, marker0.start[1], getSelectionColor() );
			ChartEngineMarker[] markers = {
			marker0, marker1, marker2, };
			setSelection( markers );
			break;
		}
		case 4: { // selection being dragged
			ChartEngineMarker marker = ( ChartEngineMarker )pEvent.data;
			ChartEngineSetup setup = getChartEngineSetup();
			if( setup.markers != null && setup.markers.length > 0 ) {
				// Only the first marker follows the drag. In X-only mode its Y span is forced to
				// the full Y range.
				if( fSelectionXOnly ) {
					setup.markers[0].start[1] = setup.YMin;
					setup.markers[0].end[0] = marker.end[0];
					setup.markers[0].end[1] = setup.YMax;
				} else {
					setup.markers[0].end[0] = marker.end[0];
					setup.markers[0].end[1] = marker.end[1];
				}
			}
			asyncRefresh();
			break;
		}
		case 8: { // selection finished
			ChartEngineMarker marker = ( ChartEngineMarker )pEvent.data;
			// Listeners always get min/max-ordered coordinates, whatever direction the drag went.
			double[] coord = new double[] { Math.min( marker.start[0], marker.end[0] ), Math.min( marker.start[1], marker.end[1] ),
					Math.max( marker.start[0], marker.end[0] ), Math.max( marker.start[1], marker.end[1] ) };
			fireSelectionEvent( coord );
			if( fZoomOnSelection )
				zoomIn( marker.start[0], marker.end[0] );
			break;
		}
		
		case 16: // flag pole
			if( pEvent.data instanceof String ) {
				ChartEngine engine = getChartEngine();
				boolean enabled = engine.isFlagPoleEnable();
				// Only the "MouseDown" string flips the enabled state. Other strings keep it, but
				// the position is still updated.
				if( "MouseDown".equals( pEvent.data ) ) {
					enabled = !enabled;
				}
				engine.setFlagPoleEnable( enabled );
				engine.setFlagPolePosition( pEvent.x );
				asyncRefresh();
			}
			break;
		}
	}

	/**
	 * This is true while a refresh runnable is queued and not yet started.
	 */
	boolean fPending = false;

	/**
	 * Coalesces refresh requests so that at most one runnable is queued at a time. getDisplay
	 * throws SWTException once the widget is disposed, and that case is treated as nothing to
	 * refresh.
	 */
	public void asyncRefresh() {
		try {
			final Display display = getDisplay();
			if( !display.isDisposed() && fPending == false ) {
				fPending = true;
				display.asyncExec( new Runnable() {
					public void run() {
						// The flag is cleared before refreshing, so a change made during
						// computePlotInfo queues another refresh instead of being lost.
						fPending = false;
						// The widget may have been disposed between queuing and running.
						if( !isDisposed() ) {
							computePlotInfo();
							refreshChart();
						}
					}
				} );
			}
		} catch( SWTException e ) {
		}
	}

	/**
	 * This must run on the UI thread, because it creates a GC on the control.
	 */
	public void syncRefresh() {
		try {
			computePlotInfo();
			refreshChart();
		} catch( SWTException swtee ) {
		}
	}

	/**
	 * The chart is drawn into the buffer and then copied in one drawImage. A zero-size client area
	 * skips painting until a real size exists.
	 */
	protected void refreshChart() {
		if( !isVisible() )
			return;
		Rectangle rect = getClientArea();
		if( fImage == null ) {
			if( rect.width <= 0 || rect.height <= 0 )
				return;
			fImage = new Image( getDisplay(), rect.width, rect.height );
		}
		GC gcImage;
		GC gc;
		gcImage = new GC( fImage );
		getChartEngine().drawGraph( gcImage );
		gcImage.dispose();
		gc = new GC( this );
		gc.drawImage( fImage, rect.x, rect.y );
		gc.dispose();
	}

	/**
	 * Returns the chart engine setup of this plotter. If the setup return by this method are modified, the modified
	 * elements must be disposed if no longer needed.
	 * 
	 * @return the engine setup
	 */
	synchronized public ChartEngineSetup getChartEngineSetup() {
		// Defaults are built on first use. The setup owns its colors and fonts; setters dispose
		// the old resource before replacing it, and widgetDisposed releases the rest.
		if( fEngineSetup == null ) {
			fEngineSetup = new ChartEngineSetup( this );
			fEngineSetup.backgroundColor = new Color( getDisplay(), WHITE );
			Color c = getForeground();
			// The foreground is copied into a new Color, so disposing the setup never disposes the
			// widget's own color.
			fEngineSetup.foregroundColor = new Color( getDisplay(), c.getRGB() );
			fEngineSetup.chartBackgroundColor = new Color( getDisplay(), LIGHT_GRAY );
			fEngineSetup.originColor = new Color( getDisplay(), WHITE );
			fEngineSetup.originLineStyle = SWT.LINE_DASHDOTDOT;
			fEngineSetup.originLineWidth = 2;
			fEngineSetup.gridColor = new Color( getDisplay(), WHITE );
			Font font = getFont();
			FontData fd = font.getFontData()[0];
			// Only the first FontData of the widget font is used. The title is 5 points larger and
			// bold.
			Font titleFont = new Font( getDisplay(), fd.getName(), fd.getHeight() + 5, SWT.BOLD );
			fEngineSetup.titleFont = titleFont;
			Font labelFont = new Font( getDisplay(), fd.getName(), fd.getHeight(), SWT.BOLD | SWT.ITALIC );
			fEngineSetup.labelFont = labelFont;
			Font textFont = new Font( getDisplay(), fd.getName(), fd.getHeight(), SWT.ITALIC );
			fEngineSetup.textFont = textFont;
			fEngineSetup.labelProvider = this;
			fEngineSetup.legendType = 1;
			fEngineSetup.TopMargin = 8;
			fEngineSetup.BottomMargin = 10;
			fEngineSetup.RightMargin = 10;
			fEngineSetup.LeftMargin = 8;
			String empty = new String();
			fEngineSetup.plots = new Plot[0];
			fEngineSetup.plotDivisions = 1;
			fEngineSetup.XGridDivisions = 1;
			fEngineSetup.toggles = new ChartEngineToggles();
			fEngineSetup.toggles.YInternalGridLabels=false;
			fEngineSetup.toggles.legend = true;
			fEngineSetup.title = empty;
			fEngineSetup.XLabel = empty;
			fEngineSetup.YLabel = empty;
		}
		return fEngineSetup;
	}

	/**
	 * Returns the chart engine used by this plotter
	 * 
	 * @return the engine
	 */
	synchronized public ChartEngine getChartEngine() {
		if( fEngine == null ) {
			ChartEngineSetup setup = getChartEngineSetup();
			fEngine = new ChartEngine( this, setup );
			// The plotter listens to its engine from the start. useRubberBandSelection removes or
			// re-adds this listener.
			fEngine.addListener( this );
		}
		return fEngine;
	}

	/**
	 * Cycles through the palette and wraps to the first entry after the last. Each call returns a
	 * new Color that the plotter does not keep.
	 */
	synchronized protected Color getNewColor() {
		if( fRGBIndex >= fRGBs.length )
			fRGBIndex = 0;
		int index = fRGBIndex;
		fRGBIndex++;
		return new Color( getDisplay(), fRGBs[index] );
	}

	synchronized protected Color getSelectionColor() {
		if(fSelectionColor==null){			
			fSelectionColor=new Color( getDisplay(), new RGB( 200, 240, 255 ) );
		}
		return fSelectionColor;
	}

	/**
	 * This is a snapshot, so listeners may add or remove themselves while an event is being
	 * dispatched.
	 */
	protected IChartPlotterEventListener[] getListeners() {
		IChartPlotterEventListener[] listeners;
		synchronized( fListenerList ) {
			listeners = new IChartPlotterEventListener[fListenerList.size()];
			fListenerList.toArray( listeners );
		}
		return listeners;
	}

	/**
	 * Fires a selection event with the selected coordinates
	 * 
	 * @param pArray
	 */
	protected void fireSelectionEvent( double[] pArray ) {
		fireEvent( new ChartPlotterEvent( this, 2, pArray ) );
	}

	/**
	 * Fire a zoom event
	 * 
	 * @param pCoordinates the area to zoom into
	 */
	protected void fireZoomEvent( double pCoordinates[] ) {
		fireEvent( new ChartPlotterEvent( this, 1, pCoordinates ) );
	}

	protected void fireEvent( final ChartPlotterEvent pEvent ) {
		IChartPlotterEventListener[] listeners = getListeners();
		for( int i = 0; i < listeners.length; i++ ) {
			final IChartPlotterEventListener listener = listeners[i];
			// SafeRunner catches whatever a listener throws, so the remaining listeners are still
			// notified.
			SafeRunner.run( new ISafeRunnable() {
				public void run() throws Exception {
					listener.chartPlotterChanged( pEvent );
				}

				public void handleException( Throwable exception ) {
				}
			} );
		}
	}

	void addPlot( Plot pPlot ) {
		final Plot plots[];
		synchronized( fPlotList ) {
			// The listener is registered under the lock, so plotChanged can only see this plot
			// after it is in the list.
			pPlot.addPlotChangeListener( this );
			fPlotList.add( pPlot );
			plots = new Plot[fPlotList.size()];
			fPlotList.toArray( plots );
		}
		getDisplay().syncExec( new Runnable() {
			public void run() {
				ChartEngineSetup setup = getChartEngineSetup();
				setup.plots = plots;
				computePlotInfo();
			}
		} );
	}

	void addPlots( Plot[] pPlots ) {
		final Plot newPlots[];
		synchronized( fPlotList ) {
			for( int i = 0; i < pPlots.length; i++ ) {
				pPlots[i].addPlotChangeListener( this );
				fPlotList.add( pPlots[i] );
			}
			newPlots = new Plot[fPlotList.size()];
			fPlotList.toArray( newPlots );
		}
		getDisplay().syncExec( new Runnable() {
			public void run() {
				ChartEngineSetup setup = getChartEngineSetup();
				setup.plots = newPlots;
				computePlotInfo();
			}
		} );
	}

	/**
	 * Recomputes the axis ranges and division counts from the enabled plots. With no plots it
	 * returns and leaves the previous setup values in place.
	 */
	private void computePlotInfo() {
		synchronized( fPlotList ) {
			if( fPlotList.isEmpty() ) {
				return;
			}

			ChartEngineSetup setup = getChartEngineSetup();
			int numberOfDivisions = 1;
			int plotsCount = 0;
			for( int i = 0; i < fPlotList.size(); i++ ) {
				Plot plot = ( Plot )fPlotList.get( i );
				if( plot.isEnable() )
					plotsCount++;
			}

			// These arrays are sized by enabled plots. The later loop advances i only for enabled
			// plots, so slots line up.
			double[] xMins = new double[plotsCount];
			double[] xMaxs = new double[plotsCount];
			double[] yMins = new double[plotsCount];
			double[] yMaxs = new double[plotsCount];
			// This is the sum of the maxima of all stacked plots. Each stacked plot uses the total
			// as its Y max; for example, stacked maxima of 3 and 5 give 8 for both.
			double yMaxHistoryGram = 0;
			boolean stackedChart = false;
			for( int i = 0; i < fPlotList.size(); i++ ) {
				Plot plot = ( Plot )fPlotList.get( i );
				if( plot.isEnable() ) {
					boolean stacked = isStackedType( plot );
					stackedChart |= stacked;
					if( stacked ) {
						IDataSet dataSet = plot.getDataSet();
						if( dataSet instanceof IKeySet ) {
							IKeySet kvSet = ( IKeySet )dataSet;
							yMaxHistoryGram += kvSet.getMaxValue();
						} else if( dataSet instanceof IPointSet ) {
							yMaxHistoryGram += ( ( IPointSet )dataSet ).getMaxRange().getY();
						}
					}

				}
			}

			int width = getClientArea().width;
			width = adjustWidthArea( width );
			// The width is clamped to 1 so the division math below never divides by zero or goes
			// negative. Example: a client width of 20 minus 5 and the default margins of 8 and 10
			// gives -3, which becomes 1.
			width = Math.max( width, 1 );
			int i = 0;
			for( int j=0; j<fPlotList.size(); j++ ) {
				Plot plot=(Plot) fPlotList.get(j);
				if( plot.isEnable() ) {
					IDataSet dataSet = plot.getDataSet();
					if( dataSet instanceof IKeySet ) {
						IKeySet kvSet = ( IKeySet )dataSet;
						int size = kvSet.size();
						size = size <= 0 ? 1 : size;
						xMins[i] = 0;
						yMins[i] = 0;
						xMaxs[i] = size;
						if( isStackedType( plot ) ) {
							yMaxs[i] = yMaxHistoryGram;
						} else {
							yMaxs[i] = kvSet.getMaxValue();
						}
						numberOfDivisions = Math.max( numberOfDivisions, size );
						setup.XGridDivisions = numberOfDivisions;
					} else if( dataSet instanceof IPointSet ) {
						IPointSet point2DSet = ( IPointSet )dataSet;
						
						// With a fixed X range, this plot's xMins/xMaxs stay 0. They are unused
						// because fXMin/fXMax are applied later. The subset only limits how many
						// points count toward divisions.
						if( !fXAutoScale ) {
							//  since we are using a sub set
							//  we will reduce the number of divisions
							IPointSet subSet = point2DSet.subSetFromValue( fXMin, fXMax );
							if( subSet != null )
								point2DSet = subSet;
						} else {
							xMins[i] = point2DSet.getMinRange().getX();
							xMaxs[i] = point2DSet.getMaxRange().getX();
						}
						// With a fixed Y range, yMins/yMaxs stay 0 and are unused.
						if( fYAutoScale ) {
							yMins[i] = point2DSet.getMinRange().getY();
							if( isStackedType( plot ) ) {
								yMaxs[i] = yMaxHistoryGram;
							} else {
								yMaxs[i] = point2DSet.getMaxRange().getY();
							}
						}
						int size = point2DSet.size();
						size = size <= 0 ? 1 : size;
						// There are never more divisions than usable pixels.
						int divs = Math.min( width, size );
						numberOfDivisions = Math.max( numberOfDivisions, divs );
						if( isBarChartType( plot.getType() ) ) {
							int widthBar;
							// Divisions are reduced until each bar keeps at least one pixel after
							// its 2-pixel gap. Example: width 100 with 40 divisions and i = 0
							// stops at 33, since 100/33 - 2 = 1.
							do {
								widthBar = ( width / ( numberOfDivisions * ( i + 1 ) ) ) - 2;
								if( widthBar <= 0 )
									numberOfDivisions--;
							} while( numberOfDivisions != 0 && widthBar <= 0 );
							// The loop can reach 0, so the count is restored to at least 1.
							numberOfDivisions = Math.max( numberOfDivisions, 1 );
						}
						// A point-set plot sets the X grid from the width alone, replacing any
						// count a key-set plot set earlier.
						setup.XGridDivisions = getXDivisions( width );
					}
					i++;
				}
			}
			
			setup.plotDivisions = numberOfDivisions;
			if( fXAutoScale ) {
				Arrays.sort( xMins );
				Arrays.sort( xMaxs );
				if( xMins.length > 0 ) setup.XMin = xMins[0];
				if( xMaxs.length > 0 ) setup.XMax = xMaxs[xMaxs.length - 1];
				// A zero-width X range is widened by the larger of 5% of |XMax| and 10. For
				// example, 400..400 becomes 400..420, and 0..0 becomes 0..10.
				if( setup.XMin == setup.XMax ) {
					double corr = Math.max( Math.abs( setup.XMax ) * .05, 10 );
					setup.XMax += corr;
				}
			} else {
				setup.XMin = fXMin;
				setup.XMax = fXMax;
			}

			if( fYAutoScale ) {
				Arrays.sort( yMins );
				Arrays.sort( yMaxs );
				if( yMins.length > 0 ) 	setup.YMin = yMins[0];
				if( yMaxs.length > 0 ) 	setup.YMax = yMaxs[yMaxs.length - 1];
				// A flat Y range is anchored at zero. A positive value v gives 0..v, and any other
				// value gives v..0.
				if( setup.YMin == setup.YMax ) {
					if( setup.YMax > 0 ) {
						setup.YMin = 0;
					} else {
						setup.YMax = 0;
					}
				}
				// ok here is the deal with the minimum of Y, we need to display correctly both negative and positive
				// values of Y, this means that if they are positive
				// and negative values we need to keep then centered.
				// But a chart of values of all ( or almnost ) positive ones will start their Y axis at 0.
				if( !stackedChart ) {
					// Padding is the larger of 5% of the height and 1. It is not allowed to push a
					// non-negative minimum below 0, or a non-positive maximum above 0. Example:
					// 2..102 becomes 0..107, and -50..50 becomes -55..55.
					double height = setup.YMax - setup.YMin;
					double corr = Math.max( height * .05, 1 );
					if( ( setup.YMin - corr < 0 ) && ( setup.YMin >= 0 ) ) {
						setup.YMin = 0;
					} else {
						setup.YMin -= corr;
					}
					if( ( setup.YMax <= 0 ) && ( setup.YMax + corr > 0 ) ) {
						setup.YMax = 0;
					} else {
						setup.YMax += corr;
					}
					// All-zero data ends up as 0..0 after padding; this gives it the range 0..1.
					if( setup.YMin == setup.YMax ) if( setup.YMax == 0 ) setup.YMax = 1;
				}
			} else {
				setup.YMin = fYMin;
				setup.YMax = fYMax;
			}
		}
	}

	private boolean isStackedType( Plot plot ) {
		int type = plot.getType();
		return isStackedType( type );
	}

	/**
	 * Plots of these types are stacked: their Y maxima are added together in computePlotInfo.
	 */
	private boolean isStackedType( int type ) {
		boolean stacked = ( type == 21 ) || ( type == 22 ) || ( type == 8 )
				|| ( type == 9 ) || ( type == 19 ) || ( type == 20 );
		return stacked;
	}

	/**
	 * Plots with the same type and dimension are paired in list order: the first with the second,
	 * the third with the fourth, and so on. An even count of such plots before this one means the
	 * partner comes after it; an odd count means it comes before. The plot is matched by identity.
	 */
	private ChartEnginePlot findCorrespondingPlot( ChartEnginePlot plot ) {
		int type = plot.getType();
		int dim = plot.getDimension();
		synchronized( fPlotList ) {
			// look for the index of this plot
			int index = 0;
			for( index = 0; index < fPlotList.size(); index++ ) {
				Plot p = ( Plot )fPlotList.get( index );
				if( p == plot ) break;
			}
			if( index < fPlotList.size() ) {
				// compute the number of pies before this plot with the same type and dimension
				// to adjust the number
				int number = 0;
				for( int i = 0; i < index; i++ ) {
					Plot p = ( Plot )fPlotList.get( i );
					if( p.getType() == type && p.getDimension() == dim ) number++;
				}
				if( number % 2 == 0 ) {
					index++;
					for( ; index < fPlotList.size(); index++ ) {
						Plot p = ( Plot )fPlotList.get( index );
						if( p.getType() == type && p.getDimension() == dim ) return p;
					}
				} else {
					index--;
					for( ; index >= 0; index-- ) {
						Plot p = ( Plot )fPlotList.get( index );
						if( p.getType() == type && p.getDimension() == dim ) return p;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Thresholds in pixels: above 50 gives 10, above 25 gives 5, above 20 gives 3, and otherwise
	 * 2. For example, 60 gives 10 and 22 gives 3.
	 */
	protected int getXDivisions( int pWidth ) {
		int totalWidth = pWidth;
		int x = 5;
		if( x * 20 < totalWidth )
			return 10;
		if( x * 10 < totalWidth )
			return 10;
		if( x * 5 < totalWidth )
			return 5;
		if( x * 4 < totalWidth )
			return 3;
		return 2;
	}

	/**
	 * Takes 5 pixels plus the left and right margins off the width. With the default margins, that
	 * is 23 pixels.
	 */
	int adjustWidthArea( int pWidth ) {
		ChartEngineSetup setup = getChartEngineSetup();
		pWidth -= 5;
		pWidth -= setup.LeftMargin;
		pWidth -= setup.RightMargin;
		return pWidth;
	}

	/**
	 * These types share the width between bars, so computePlotInfo limits their division count.
	 */
	boolean isBarChartType( int pType ) {
		switch( pType ) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			return true;
		}
		return false;
	}

	private void setSelections( Plot plot, double[][] points ) {
		if( points != null ) {
			double barWidth = 1;
			int type = 0;
			if( plot != null ) {
				type = plot.getType();
			}
			// With no plot, or a plot of type 4 or 5, the X of a two-value point is in bar units.
			// It is scaled by the X range per plot division; for example, X 0..100 with 20
			// divisions turns x = 3 into 15.
			if( type == 0 || type == 4 || type == 5 ) {
				ChartEngineSetup setup = getChartEngineSetup();
				barWidth = ( setup.XMax - setup.XMin ) / setup.plotDivisions / 1;
				if( barWidth <= 0 ) barWidth = 1;
			}
			ChartEngineMarker[] newMarkers = new ChartEngineMarker[points.length];
			int j = 0;
			for( int i = 0; i < points.length; i++ ) {
				if( points[i] != null ) {
					if( points[i].length == 2 ) {
						ChartEngineSetup setup = getChartEngineSetup();
						double p1 = points[i][0] * barWidth;
						double p2 = points[i][0] * barWidth;
						ChartEngineMarker marker1 = new ChartEngineMarker( p1, setup.YMin, p2, setup.YMax, getSelectionColor() );
						p1 = points[i][1];
						p2 = points[i][1];
						ChartEngineMarker marker2 = new ChartEngineMarker( setup.XMin, p1, setup.XMax, p2, getSelectionColor() );
						ChartEngineMarker[] oldMarkers = newMarkers;
						newMarkers = new ChartEngineMarker[oldMarkers.length + 1];
						System.arraycopy( oldMarkers, 0, newMarkers, 0, oldMarkers.length );
						newMarkers[j++] = marker1;
						newMarkers[j++] = marker2;
					} else if( points[i].length == 4 ) {
						ChartEngineMarker marker = new ChartEngineMarker( points[i][0], points[i][1], points[i][2], points[i][3], getSelectionColor() );
						newMarkers[j++] = marker;
					}
				}
			}
			setSelection( newMarkers );
		} else {
			clearSelections();
		}
	}

	private void addListeners() {
		addMouseListener( this );
		addPaintListener( this );
		addDisposeListener( this );
		addControlListener( this );
		addKeyListener( this );
		addFocusListener( this );
		addTraverseListener( this );
	}

	public boolean setFocus() {
		return super.setFocus();
	}

	/**
	 * 's' selects a zero-width line at X = 0 across the Y range. 'u' clears all selections and
	 * disables the flag pole. The two key codes move the first marker by a tenth of the visible X
	 * range, in opposite directions; for example, X 0..200 moves it by 20.
	 */
	public void keyPressed( KeyEvent event ) {
		if( event.character == 's' ){
			setSelection( 0.0, getChartEngineSetup().YMin, 0.0, getChartEngineSetup().YMax );
		} else if( event.character == 'u' ){
			clearSelections();
			ChartEngine engine = getChartEngine();
			engine.setFlagPoleEnable( false );
		} else if( event.keyCode == 16777220 || event.keyCode == 16777219 ) {
			ChartEngineMarker[] markers = getChartEngineSetup().markers;
			if(markers==null) return;
			double increment = ( getCurrentXMax() - getCurrentXMin() ) / 10;
			if( event.keyCode == 16777219 )increment = -increment;
			ChartEngineMarker marker = null;
			if( markers.length > 0 ){
				marker=markers[0];
			}
			if( marker != null ) {
				// A point marker is first stretched to the full Y range so that moving it shows a
				// vertical band.
				if( marker.start[0] == marker.end[0] && marker.start[1] == marker.end[1] ){
					marker.start[1]=getCurrentYMin();
					marker.end[1]=getCurrentYMax();
				}
				// When exactly MOD2 is held, only the end moves, resizing the selection instead of
				// shifting it. Both ends stay inside the current X range.
				if( event.stateMask != SWT.MOD2 ) {
					marker.start[0] += increment;
					marker.start[0] = Math.min( marker.start[0],getCurrentXMax() );
					marker.start[0] = Math.max( marker.start[0], getCurrentXMin() );
				}
				marker.end[0] += increment;
				marker.end[0] = Math.min( marker.end[0], getCurrentXMax() );
				marker.end[0] = Math.max( marker.end[0], getCurrentXMin() );
				asyncRefresh();
			}
		}
	}

	/**
	 * A selection event is fired for each marker with a non-zero Y span. Horizontal line markers,
	 * whose start and end Y are equal, are skipped.
	 */
	public void keyReleased( KeyEvent event ) {
		if( event.keyCode == 16777220 || event.keyCode == 16777219 || event.character=='s' || event.character=='u' ) {
			ChartEngineMarker[] markers = getChartEngineSetup().markers;
			if(markers==null) return;
			for( int i = 0; i < markers.length; i++ ) {
				ChartEngineMarker marker=markers[i];
				if(marker.start[1]!=marker.end[1]){
					double[] coord = new double[] { Math.min( marker.start[0], marker.end[0] ), Math.min( marker.start[1], marker.end[1] ),
							Math.max( marker.start[0], marker.end[0] ), Math.max( marker.start[1], marker.end[1] ) };
					fireSelectionEvent( coord );
				}
			}
		}

	}

	public void focusGained( FocusEvent e ) {
		asyncRefresh();
	}

	public void focusLost( FocusEvent e ) {
		asyncRefresh();
	}

	/**
	 * These traversals are allowed so that keyboard focus can leave the canvas. All other details
	 * keep their default handling.
	 */
	public void keyTraversed( TraverseEvent e ) {
		switch( e.detail ) {
		case SWT.TRAVERSE_ESCAPE:
		case SWT.TRAVERSE_RETURN:
		case SWT.TRAVERSE_TAB_PREVIOUS:
		case SWT.TRAVERSE_TAB_NEXT:
		case SWT.TRAVERSE_PAGE_PREVIOUS:
		case SWT.TRAVERSE_PAGE_NEXT:
			e.doit = true;
			break;
		}
	}
}
