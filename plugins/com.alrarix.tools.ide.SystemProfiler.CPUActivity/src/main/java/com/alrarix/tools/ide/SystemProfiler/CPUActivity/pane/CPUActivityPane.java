/*
 * Draws one chart line per processor, each showing 100 minus the usage cached for one thread of
 * process 1. init loads three property sets, maps each processor to the process-1 thread whose id
 * is that processor number, and builds one plot per processor. updateChartEngineSetup then fetches
 * the usage cache and pushes colours, visibility, chart type and divisions into the plots. When
 * the chart engine asks for a point, getValue turns the plot's thread into a percentage from the
 * cache slice at the middle of the asked range. Property changes rebuild the colours and repaint,
 * and toggling a plot stores its visibility back into the processor properties.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QLong;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ChartEnginePane;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineListener;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class CPUActivityPane extends ChartEnginePane implements IQPropertiesChangeListener, PaintListener, IChartEngineListener {

    /**
     * Read from the "Draw Overall" property on each updateProperties call.
     */
    protected boolean               drawOverall;

    // Properties
    protected SystemProfilerProperties colorsProperties     = null;

    /**
     * Supplies graph divisions, line thickness and the draw-overall flag.
     */
    protected SystemProfilerProperties otherProperties     = null;

    /**
     * Holds one entry per processor slot, read through getCPU(i) for colour and visibility.
     */
    protected CPUProperties         cpuProperties       = null;

    // Colors
    protected Color                 overallColor        = null;

    // Range Selection
    protected boolean               rangeSelectionActive= false;
    /**
     * Pixel bounds for the cpu plots, declared here for subclasses and helpers.
     */
    protected int topPixel, bottomPixel, totalPixels;

    /**
     * The base controls are created before init, since init reads the canvas through the chart
     * setup and the paint path relies on both.
     */
    public void createControls( Canvas canvas ) {
        super.createControls(canvas);
        init();

        getCanvas().addKeyListener(new KeyAdapter() {
            // Pressing 'p' while the canvas has focus calls printDisplay.
            public void keyPressed( KeyEvent e ) {
                switch( e.character ) {

                case 'p':
                    printDisplay();
                    break;
                }
            }
        });
    }

    /**
     * Plots with no thread yield 0; otherwise the value is 100 minus the summed usage. Chart types
     * 8 and 9 divide by the processor count, so with 4 processors a value of 80 becomes 20. Needs
     * cacheProvider from updateChartEngineSetup.
     */
    public double getValue( ChartEnginePlot plot, double start, double end ) {
        ITraceElement element = (ITraceElement)plot.getUserData();
        float value;
        if (element == null) {
            value = 0;
        } else {
            value = (float)100.0-getCPUUsage( element, (long)start, (long)end, -1 );
        }
        if (plot.getType() == 8 || plot.getType() == 9) {
            return value/paneInfo.getEventProvider().getCPUCount();
        }
        return value;
    }

    /**
     * Picks one cache slice from the middle of the range: start 1000 and end 3000 give cycle 2000.
     * Writing start + (end - start) / 2 keeps the sum from overflowing for large cycle counts. An
     * element with children sums every processor's usage over all children; a leaf element sums
     * its own cache entry instead.
     */
    protected float getCPUUsage( ITraceElement element, long startCycle, long endCycle, int cpu ) {
        int slice = cacheProvider.getSliceIndex((startCycle + ((endCycle - startCycle) / 2) ));
        float usage = 0;
        ITraceElement[] children = element.getChildren();
        if (children != null && children.length > 0) {
            // When the element is process 1, threads whose id is at most the processor count are
            // left out of the sum; every other child counts.
            for (int i = 0; i < children.length; i++) {
                // skip the per-CPU idle threads of process 1
                if (!(element instanceof TraceProcessElement) || ((TraceProcessElement)element).getPid() != 1 || (! (children[i] instanceof TraceThreadElement)) || (( (TraceThreadElement) children[i]).getThreadId() > paneInfo.getEventAccessor().getEventProvider().getCPUCount())) {
                    NeutrinoAbstractCacheProvider.element_cache ecache = cacheProvider.getElementCacheItem(children[i]);
                    NeutrinoUsageCache uc = (NeutrinoUsageCache)ecache.list.get(slice);
                    // The usage for each child is added across all processors, so the sum is not
                    // limited to one processor.
                    for (int j = 0; j < paneInfo.getEventProvider().getCPUCount(); j++) {
                        usage += uc.cpuUsage[j].usage;
                    }
                }
            }
        } else {
            NeutrinoAbstractCacheProvider.element_cache ecache = cacheProvider.getElementCacheItem(element);
            NeutrinoUsageCache uc = (NeutrinoUsageCache)ecache.list.get(slice);
            for (int j = 0; j < paneInfo.getEventProvider().getCPUCount(); j++) {
                usage += uc.cpuUsage[j].usage;
            }
        }
    return usage;
    }


    /**
     * Order matters: the property sets must exist before updateProperties reads them, and
     * cpuThreads must be filled before initChartEngineSetup sizes the plot array from it.
     */
    protected void init() {
        // properties listener
        try {
            colorsProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.CPUActivity.properties.PaneColors",paneInfo.getResource());
            colorsProperties.addPropertiesChangeListener(this);
            otherProperties  = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.CPUActivity.properties.Others",paneInfo.getResource());
            otherProperties.addPropertiesChangeListener(this);
            cpuProperties = (CPUProperties)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu",paneInfo.getResource());
            cpuProperties.addPropertiesChangeListener(this);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Type 1 gives each plot its own dimension in updateChartEngineSetup.
        chartType = 1;
        setGraphToggles();
        updateCpuThreads();

        updateProperties( );
        initChartEngineSetup();
    }

    protected void initChartEngineSetup() {
        //initial settings
        chartEngineSetup.YLabel = "Usage (%)";
        chartEngineSetup.YMin = 0;
        chartEngineSetup.YMax = 100;

        // One plot per CPU. The colour and visibility arrays hold 16 entries, so plot i reads
        // entry i % 16: with 32 CPUs, CPU 17 shares the settings of CPU 1.
        chartEngineSetup.plots = new ChartEnginePlot[cpuThreads.length];

        for (int i=0;i<cpuThreads.length;i++) {
            // Plot names are 1-based, so plot 0 is "CPU 1".
            String name = new StringBuffer( "CPU " ).append( i+1 ).toString();
            chartEngineSetup.plots[i] = new ChartEnginePlot( this, name, chartType, cpuColors[i % cpuColors.length], drawCPU[i % drawCPU.length], i );
            // The thread set here is what getValue reads back through getUserData; a null slot
            // plots as 0.
            chartEngineSetup.plots[i].setUserData(cpuThreads[i]);
        }
        // Fetches the cache and applies the current colours and chart type to the plots just made.
        updateChartEngineSetup();
    }
    
    
    /**
     * Passed to the event accessor when the usage cache is requested; its data is reset from
     * chartDivisions before each request.
     */
    QLong eventStryde = new QLong( 1L, 20L, Long.MAX_VALUE );
    
    protected void updateChartEngineSetup() {
        //init cache
        eventStryde.setData(1, chartDivisions);
        AbstractEventAccessor eventAccessor = paneInfo.getEventAccessor();
        cacheProvider =
                eventAccessor.getEventCache(
                        NeutrinoCPUUsageCacheProvider.class,
                        this.eventStryde, null, null );


        chartEngineSetup.backgroundColor = backgroundColor;
        chartEngineSetup.chartBackgroundColor = chartBackgroundColor;
        chartEngineSetup.foregroundColor = foregroundColor;
        chartEngineSetup.plotDivisions = chartDivisions;

        // Colours and visibility use the same i % 16 lookup as plot creation, so CPU 17 again
        // follows CPU 1.
        for (int i=0;i<cpuThreads.length;i++) {
            chartEngineSetup.plots[i].setColor(cpuColors[i % cpuColors.length]);
            chartEngineSetup.plots[i].setEnable(drawCPU[i % drawCPU.length]);
            chartEngineSetup.plots[i].setType(chartType);

            // Types 0, 4, 8, 12 and 19 set dimension -1, types 1 and 13 give plot i dimension i,
            // and types 5 and 9 put every plot in dimension 0. Any other type leaves the dimension
            // as it was.
            switch (chartType) {
            case 0:
            case 4:
            case 8:
            case 12:
            case 19:
                chartEngineSetup.plots[i].setDimension( -1 );
                break;

            case 1:
                chartEngineSetup.plots[i].setDimension( i );
                break;

            case 5:
                chartEngineSetup.plots[i].setDimension( 0 );
                break;

            case 9:
                chartEngineSetup.plots[i].setDimension( 0 );
                break;

            case 13:
                chartEngineSetup.plots[i].setDimension( i );
                break;
            }
        }
        setGraphToggles();
    }


    /**
     * Set by updateChartEngineSetup; getCPUUsage reads slices from it.
     */
    NeutrinoCPUUsageCacheProvider cacheProvider;
    /**
     * Indexed by processor number minus one; a slot stays null when process 1 has no thread with
     * that id.
     */
    ITraceElement[] cpuThreads = null;
    /**
     * Filled and replaced by updateProperties, and disposed here in dispose.
     */
    Color[] cpuColors = new Color[16];
    boolean[] drawCPU = new boolean[16];

    protected final static int CPU_COLOR_SIZE = 10;
    protected final static int CPU_COLOR_SPACING = 5;
    protected final static int CPU_NAME_SPACING = 10;


    protected final static String OVERALL_NAME = "overall";
    protected final static String CPU_NAME = "CPU ";

    /**
     * Also replaces chartEngineSetup.plots with an empty array of processor-count size, which
     * initChartEngineSetup fills in afterwards.
     */
    protected void updateCpuThreads() {
        ITraceElement[] elements = paneInfo.getEventProvider().getTraceElementManager().getTopLevelElements();
        int cpuCount = paneInfo.getEventProvider().getCPUCount();
        cpuThreads = new ITraceElement[ paneInfo.getEventProvider().getCPUCount() ];
        chartEngineSetup.plots = new ChartEnginePlot[ paneInfo.getEventProvider().getCPUCount() ];

        for (int j = 0; j < elements.length; j++ ) {
            if (elements[j] instanceof TraceProcessElement) {
                // Only process 1 is searched; a thread with id n up to the processor count goes to
                // slot n - 1, so thread 2 maps to CPU 2.
                if (((TraceProcessElement)elements[j]).getPid() == 1) {
                    ITraceElement[] children = elements[j].getChildren();
                    for (int k = 0; k < children.length; k++) {
                        if (children[k] instanceof TraceThreadElement) {
                            if (( (TraceThreadElement) children[k]).getThreadId() <= cpuCount) {
                                int cpu = ( (TraceThreadElement) children[k]).getThreadId() - 1;
                                cpuThreads[cpu] = children[k];
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any change to any of the three watched sets rebuilds all colours and repaints.
     */
    public void propertyChanged(QPropertiesChangeEvent event) {
        updateProperties();
        redraw();
    }

    /**
     * Frees the colours this pane allocates and unhooks the listeners; the listener removal needs
     * init to have loaded all three property sets.
     */
    public void dispose() {
        super.dispose();
        if (overallColor != null) {
            overallColor.dispose();
            overallColor = null;
        }
        if (cpuColors != null) {
            for (int i=0;i<cpuColors.length;i++) {
                if (cpuColors[i] != null) {
                    cpuColors[i].dispose();
                    cpuColors[i] = null;
                }
            }
        }
        colorsProperties.removePropertiesChangeListener( this );
        otherProperties.removePropertiesChangeListener( this );
        cpuProperties.removePropertiesChangeListener( this );
    }

    /**
     * Each colour is disposed before being replaced, since every call allocates new SWT colours
     * and the old ones would stay allocated otherwise.
     */
    private void updateProperties() {
        if (this.backgroundColor != null) {
            this.backgroundColor.dispose();
        }
        this.backgroundColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData( "Background" ));

        if (this.chartBackgroundColor != null) {
            this.chartBackgroundColor.dispose();
        }
        this.chartBackgroundColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData( "Chart Background" ));

        if (this.foregroundColor != null) {
            this.foregroundColor.dispose();
        }
        this.foregroundColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData( "Text" ));

        if (this.overallColor != null) {
            this.overallColor.dispose();
        }
        this.overallColor = new Color(Display.getDefault(),(RGB)colorsProperties.getPropertyData( "Overall" ));

        if (this.rangeSelectionColor != null) {
            this.rangeSelectionColor.dispose();
        }
        this.rangeSelectionColor = new Color(Display.getDefault(),(RGB)colorsProperties.getPropertyData( "Range Selection" ));

        if (this.rangeMarkersColor != null) {
            this.rangeMarkersColor.dispose();
        }
        this.rangeMarkersColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData( "Range Markers" ));

        if (this.overviewMarkersColor != null) {
            this.overviewMarkersColor.dispose();
        }
        this.overviewMarkersColor = new Color(Display.getDefault(), (RGB)colorsProperties.getPropertyData( "Overview Markers" ));

        if (this.overviewMarkersBlendedColor != null) {
            this.overviewMarkersBlendedColor.dispose();
        }
        // Each channel is the mean of the overview-marker and background channels; red 200 over
        // red 0 gives 100.
        this.overviewMarkersBlendedColor = new Color(
                Display.getDefault(),
                (this.overviewMarkersColor.getRGB().red + this.backgroundColor.getRGB().red ) / 2,
                (this.overviewMarkersColor.getRGB().green + this.backgroundColor.getRGB().green ) / 2,
                (this.overviewMarkersColor.getRGB().blue + this.backgroundColor.getRGB().blue ) / 2);

        // All 16 slots are refreshed whatever the real processor count is.
        for (int i = 0; i < cpuColors.length; ++i) {
            if (this.cpuColors[i] != null) {
                this.cpuColors[i].dispose();
            }
            this.cpuColors[i] = new Color(Display.getDefault(), (RGB)cpuProperties.getCPU(i).getPropertyData( "Color" ));
            this.drawCPU[i] = cpuProperties.getCPU(i).getPropertyDataBoolean( "Visible" );
        }

        // New divisions and thickness reach the plots on the next updateChartEngineSetup call.
        this.chartDivisions = otherProperties.getPropertyDataInt( "Graph divisions", 1);
        this.lineThickness =  otherProperties.getPropertyDataInt( "Line Thickness", 1);
        this.drawOverall = otherProperties.getPropertyDataBoolean( "Draw Overall",1);
    }

    private void redraw() {
        getCanvas().redraw();
    }

    /**
     * A -1 at either end only repaints; a real range rebuilds the setup and cache, retargets the
     * cycle converter, then repaints.
     */
    public void redrawOnCycles( long startCycle, long endCycle ) {
        if (startCycle == -1 || endCycle == -1) {
            getCanvas().redraw();
        } else {
            updateChartEngineSetup();
            paneInfo.getCyclesConvertor().setTargets(getCanvas(), paneInfo.getEventAccessor());

            int x1 = 0;
            // The width is x2 - x1 + 1, which equals the client width.
            int x2 = canvas.getClientArea().width - 1;
            // need full height of pane for cpu plots
            getCanvas().redraw(x1, 0, x2-x1+1, canvas.getClientArea().height, true);
        }
    }

    /**
     * Returns the array itself, so callers share the same slots.
     */
    protected ITraceElement[] getCpuThreads() {
        return cpuThreads;
    }

    protected boolean isChartSupported( int type ) {
        // Types 0, 4, 8, 12, 1, 13, 9 and 5 are accepted; every other type is refused.
        switch( type ) {
        case 0:
        case 4:
        case 8:
        case 12:
            return true;
        case 1:
        case 13:
        case 9:
        case 5:
            return true;
        }
        return false;
    }

    public ActionContributionItem[] getToolbarAdditions() {
        return null;
    }

    public boolean isSupported( int type ) {
        // Any type with the lowest bit set is taken here; the rest go to the base class.
        if( (type & 1) != 0 ) {
            return true;
        }
        return super.isSupported(type);
    }

    public void eventEmited( ChartEngineEvent event ) {
        // The base class handles the event first, then type 1 is handled here.
        super.eventEmited( event );

        switch( event.type ) {
        case 1:
            // plot visibility toggled: store it in the CPU properties
            ChartEnginePlot plot = (ChartEnginePlot)event.data;
            for( int i = 0; i < chartEngineSetup.plots.length; i++ ) {
                // Plot i takes its visibility from entry i % 16, so the new visibility is stored
                // under that CPU's properties.
                if( chartEngineSetup.plots[i].equals( plot ) == true ) {
                    cpuProperties.getCPU(i % drawCPU.length).setPropertyData("Visible",plot.isEnable());
                }
            }
            break;
        }
    }

    public String getYValueLabel( double value ) {
        // Appends a percent sign to the base label, so "50" becomes "50%".
        return new StringBuffer( String.valueOf( super.getYValueLabel( value ) ) ).append( '%' ).toString();
    }
}
