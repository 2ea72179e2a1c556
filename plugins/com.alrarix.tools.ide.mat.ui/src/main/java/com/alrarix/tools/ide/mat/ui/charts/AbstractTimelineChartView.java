/*
 * Shows a scrolling two-minute time window of a target data set as a chart, with a slider to move
 * the window and a toggle that locks it in place. createControl must run first: it builds the
 * plotter, slider and lock button and forgets any tracked element. On the first call for an
 * element, update builds the point sets through the subclass's createSets; on later calls it moves
 * or refreshes the x window. The slider position and fPlotter's x range share the base
 * firstUpdateTime, the time of the data set's first index, so slider positions are millisecond
 * offsets from it.
 */
package com.alrarix.tools.ide.mat.ui.charts;

import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IDataPoint;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineLabelProvider;
import com.alrarix.tools.utils.ui.chart.model.DataSet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Slider;

public abstract class AbstractTimelineChartView extends AbstractChartControl {
    
    /**
     * Formats x values as epoch milliseconds in HH:mm:ss using the default time zone, and y values
     * as whole numbers truncated toward zero, so 12.9 shows as 12.
     */
    public static class ChartLabelProvider implements IChartEngineLabelProvider {
        private static final SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");

        public String getXValueGridLabel( double value ) {
            return fmt.format( new Date((long)value ));
        }

        public String getXValueLabel( double value ) {
            return fmt.format( new Date((long)value ));
        }

        public String getYValueGridLabel( double value ) {
            return Long.toString((long) value);
        }

        public String getYValueLabel( double value ) {
            return Long.toString((long) value);
        }
    }
    
    protected ChartPlotter fPlotter;
    private Slider fTimeControl;
    /**
     * Set by the toggle button; while true, update leaves the x window, slider position and flag
     * pole where they are.
     */
    private boolean scrollLock = false;
    /**
     * Time of the data set's first index, the zero point for slider offsets.
     */
    private long firstUpdateTime;
    /**
     * Width of the visible window in milliseconds, two minutes.
     */
    private static final int GRAPH_WINDOWS_SIZE = 120000;
    
    /**
     * Point sets from createSets for every series; null until the first update for the current
     * element, which forces them to be rebuilt.
     */
    private ArrayList fPointsSetList;
    private ITargetDataElement fElement;

    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        // Two columns: the plotter spans both, then the slider fills the first column and the lock
        // button sits in the second.
        layout.numColumns = 2;
        comp.setLayout(layout);

        fPlotter = new ChartPlotter(comp, SWT.NULL);

        fPlotter.setNoPlotMessage("Select a process in target navigator");
        fPlotter.showLegend(true);
        fPlotter.showDataLabels(true);
        fPlotter.showXGridLabels(true);
        fPlotter.showXLabel(true);
        fPlotter.setZoomOnSelection(false);

        fPlotter.showXGrids(true);
        fPlotter.showYGrids(true);
        fPlotter.showYLabel(true);

        fPlotter.setXLabel("Time");
        
        
        
        fPlotter.setChartAreaBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB());
        fPlotter.getChartEngineSetup().labelProvider = new ChartLabelProvider();
        
        
        
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalSpan = 2;
        fPlotter.setLayoutData(gd);
        fPlotter.getChartEngine().enableSelection(false);
        
        
        
        fTimeControl = new Slider (comp, SWT.HORIZONTAL );
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        fTimeControl.setLayoutData(gd);
        // Slider values are milliseconds: arrows step one second, a page step and the thumb each
        // cover one window, and update raises the maximum as data arrives.
        fTimeControl.setIncrement(1000);
        fTimeControl.setPageIncrement(GRAPH_WINDOWS_SIZE);
        fTimeControl.setMaximum(GRAPH_WINDOWS_SIZE);
        fTimeControl.setThumb(GRAPH_WINDOWS_SIZE);
        fTimeControl.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // SWT caps the selection at maximum minus thumb, so the rightmost offset is
                // lastUpdate - firstUpdateTime - 120000, giving a window that ends at lastUpdate +
                // 1000, the same range update shows when following live data.
                long firstUpdate = fTimeControl.getSelection() + firstUpdateTime;
                long lastUpdate = firstUpdate + GRAPH_WINDOWS_SIZE;
                fPlotter.setXMinMax( firstUpdate, lastUpdate + 1000 );
                adjustYScale();
            }
        } );
        
        Button scrollLockButton = new Button(comp, SWT.TOGGLE);
        gd = new GridData();
        scrollLockButton.setLayoutData(gd);
        URL url = MATUIPlugin.getDefault().getBundle().getEntry("icons/scroll_lock.gif");
        ImageDescriptor desc = ImageDescriptor.createFromURL(url);
        // The image is an OS resource created here, so it is released when the button is disposed.
        final Image scrollLockImage = desc.createImage();
        scrollLockButton.setImage(scrollLockImage);
        scrollLockButton.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                scrollLockImage.dispose();
            }
        });
        scrollLockButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                scrollLock  = ((Button) e.widget).getSelection();
            }
            
        });
        
        // Forgetting the element makes the next update clear the plotter and rebuild the point
        // sets.
        fElement = null;
        setControl(comp);
    }


    public AbstractTimelineChartView( String title ) {
        super(title);
    }
    
    /**
     * Rescales y to the data inside the current x window: each set is cut to that range, and the
     * largest maximum and smallest minimum are kept. Both start at 0, so the axis always includes
     * zero. Example: a visible peak of 45 becomes 49.5, then 49.5 - (9.5 - 10) = 50; a result of
     * exactly 50 goes to 60.
     */
    protected void adjustYScale() {
        double yMax = 0;
        double yMin = 0;
        // Nothing to scale before update has built the point sets.
        if (fPointsSetList == null)
            return;
        for (int i = 0 ; i < fPointsSetList.size() ; i++ ) {
            IPointSet pointSet = (IPointSet) fPointsSetList.get(i);
            // determine the new y scale
            pointSet = pointSet.subSetFromValue(fPlotter.getCurrentXMin(), fPlotter.getCurrentXMax());
            yMax = Math.max(pointSet.getMaxRange().getY(),yMax);
            yMin = Math.min(pointSet.getMinRange().getY(),yMin);
        }
        // add 10% headroom and round up to the next multiple of 10
        double newyMax = yMax + (yMax*0.1);
        yMax = newyMax - (newyMax%10-10);
        fPlotter.setYMinMax(yMin, yMax );

    }

    
    
    /**
     * create the point sets for the seriesNumber
     */
    protected abstract TimelinePointsSet[] createSets(ITargetDataSet dataSet, int seriesNumber);

    /**
     * Applies the plot type to every plot currently in the plotter, skipping null slots.
     */
    protected void changeChartType( int type ) {
        Plot[] plots = fPlotter.getPlots();
        for (int i = 0; i < plots.length; i++) {
            if ( plots[i] != null )
                plots[i].setType( type );
        }
    }



    /**
     * A null element or a different element clears the plotter and the point sets; a null element
     * then stops here.
     */
    public void update( ITargetDataElement element ) {
        if ( fElement == null || ! fElement.equals(element)) {
            fPlotter.removeAll();
            fElement = element;
            fPointsSetList = null;
        }
        if ( fElement == null )
            return;
        ITargetDataSet dataSet = element.getDataSet( getDataKey() );
        
        firstUpdateTime = dataSet
                .getFirstIndex().getTime();
        long lastUpdate = dataSet.getLastIndex().getTime();
        // Fetches the last window of points; the window start is then pinned 10 ms before the
        // earliest point returned.
        long firstUpdate = lastUpdate - GRAPH_WINDOWS_SIZE;
        IDataPoint[] points = dataSet.getDataPoints(new RefreshIndex(
                firstUpdate), dataSet.getLastIndex());
        firstUpdate = points[0].getIndex().getTime() - 10;
        
        // The && binds tighter than ||, so the window is anchored at the first point and runs
        // 120000 ms forward when all the data shares one time, or when the data starts inside the
        // last window and more than one point came back. Otherwise it ends at the latest time.
        // Example: data from 0 to 300000 fails both tests, so the window is 180000 to 300000 and
        // the x range is 180000 to 301000.
        if ((firstUpdateTime == lastUpdate)
                || (firstUpdateTime > 
                    (lastUpdate - GRAPH_WINDOWS_SIZE))
               && (points.length > 1)) {
            lastUpdate = firstUpdate + GRAPH_WINDOWS_SIZE;           
        } else {
            firstUpdate = lastUpdate - GRAPH_WINDOWS_SIZE;
        }

        // Current position under the procMallocBinStats key, marked by the flag pole below.
        long currentIndex = element.getCurrentIndex(IDataKeyList.procMallocBinStats).getTime();
        // The first update for this element builds sets for each series and sets the x range.
        if (fPointsSetList == null) {
            fPointsSetList = new ArrayList();
            for (int i = 0 ; i < getSeriesNumber() ; i++) {
                fPointsSetList.addAll(Arrays.asList(createSets( dataSet, i )));
            }
            fPlotter.setXMinMax(
                    firstUpdate, lastUpdate + 1000) ;            
        } else if (fPlotter.getCurrentXMin() == firstUpdate
                && (fPlotter.getCurrentXMax() == (lastUpdate + 10))) {
            for (int i = 0 ; i < fPointsSetList.size() ; i++) {
                ((DataSet) fPointsSetList.get(i)).fireChangeEvent();
            }
        } else if ( !scrollLock )
            fPlotter.setXMinMax(firstUpdate, lastUpdate + 1000);

        adjustYScale();
        
        // Offsets are millisecond counts cast to int, exact up to Integer.MAX_VALUE ms, about 24.8
        // days after the first index.
        fTimeControl.setMaximum((int) (lastUpdate - firstUpdateTime));
        if ( !scrollLock ) {
            // A selection past maximum minus thumb lands on the rightmost slider position, which
            // matches the live window.
            fTimeControl.setSelection( (int) (lastUpdate - firstUpdateTime) );
            fPlotter.showFlagPole(currentIndex);
        }
        
        // The redraw is queued rather than done inline.
        fPlotter.asyncRefresh();

    }


    /**
     * Number of series; update calls createSets once for each value from 0 to this count minus
     * one.
     */
    public int getSeriesNumber () {
        return 2;
    }


    /**
     * Key used in update to fetch the data set from the element.
     */
    public abstract DataKey getDataKey();

}
