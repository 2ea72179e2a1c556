/*
 * Exposes the time indices of a target data set as chart points whose x is the index time in
 * milliseconds and whose y is zero. A full set starts at the first index and has an open end, so
 * its size follows the data set as it grows. subSetFromValue builds a bounded set for an x range,
 * widened by one index on each side. Its iterator walks the indices forward through getNextIndex.
 */
package com.alrarix.tools.ide.mat.ui.charts;

import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.utils.ui.chart.model.DataSet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;
import com.alrarix.tools.utils.ui.chart.model.Point2D;

import java.util.Iterator;

public class TimelinePointsSet extends DataSet implements IPointSet {

    private final int seriesNumber;
    private final ITargetDataSet dataSet;
    private final IRefreshIndex fStartIndex;
    private final IRefreshIndex fLastIndex;
    private double xMin;
    private double xMax;
    private double yMax;
    private double yMin;
    

    /**
     * Steps one index outward on each side; where no neighbour exists, it falls back to the data
     * set's first or last index.
     */
    protected TimelinePointsSet(ITargetDataSet dataSet, int seriesNumber, IRefreshIndex startIndex, IRefreshIndex lastIndex) {
        super();
        this.dataSet = dataSet;
        this.seriesNumber = seriesNumber;
        startIndex = dataSet.getPreviousIndex(startIndex);
        lastIndex = dataSet.getNextIndex(lastIndex);
        // give us a little extra data
        this.fStartIndex = startIndex == null ? dataSet.getFirstIndex() : startIndex ;
        this.fLastIndex = lastIndex == null ? dataSet.getLastIndex() : lastIndex ;

    }
    
    public TimelinePointsSet(ITargetDataSet dataSet, int seriesNumber) {
        super();
        this.dataSet = dataSet;
        this.seriesNumber = seriesNumber;
        this.fStartIndex = dataSet.getFirstIndex();
        // A null end means the set has no fixed end; size reads the data set's current last index
        // instead.
        this.fLastIndex = null;
    }

    
    /**
     * Always returns the origin.
     */
    public Point2D getPointAtIndex( int index ) {
        return new Point2D(0.0,0.0);
    }

    public Iterator iterator() {
        return new PointInterator();
    }
     
    public class PointInterator implements Iterator {

        /**
         * NOW marks an iterator that has not started; the first hasNext moves it to fStartIndex,
         * so hasNext must be called before the first next.
         */
        private IRefreshIndex lastIndex = RefreshIndex.NOW;

        public boolean hasNext() {
            if (lastIndex == RefreshIndex.NOW) {
                lastIndex = fStartIndex;
                if (fStartIndex != null)
                    return true;
                return false;
            }
            // Iteration continues while the cursor is at or before the end index and data exists
            // there.
            if ( lastIndex != null && lastIndex.compareTo( fLastIndex )<= 0) {
                if ( dataSet.getData(lastIndex) != null )
                    return true;
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        public Object next() {
            if (lastIndex == null)
            {
                // restart from the first index once past the end
                lastIndex = dataSet.getFirstIndex();
            }
            
            Point2D point = new Point2D( lastIndex.getTime(), 0.0);
            lastIndex = dataSet.getNextIndex(lastIndex);
            return point;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
        
    }

    public int size() {
        // number of points between the start index and the last index
        IRefreshIndex lastIndex = fLastIndex == null ? dataSet
                .getLastIndex() : fLastIndex;
        return dataSet
        .getNumPointsBetween(fStartIndex, lastIndex);
    }

    /**
     * The bounds are truncated to whole milliseconds before they become indices.
     */
    public IPointSet subSetFromValue( double min, double max ) {
        return new TimelinePointsSet(dataSet, seriesNumber, new RefreshIndex((long) min),new RefreshIndex((long) max));
    }
    
    /**
     * Both range getters call checkMinMax before reading the stored extremes, so an override of
     * checkMinMax can refresh them.
     */
    public Point2D getMaxRange() {
        checkMinMax();
        return new Point2D(xMax, yMax);
    }

    protected void checkMinMax() {
    }

    public Point2D getMinRange() {
        checkMinMax();
        return new Point2D(xMin, yMin);
    }

    public Point2D getPoint( double x ) {
        return new Point2D(x, 0.);
    }
    
}
