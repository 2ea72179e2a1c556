/*
 * Tree content provider for the sample view: top-level rows are a component's function samples,
 * each expanding to its line samples. When useOther is set, functions whose share of the
 * profiler's total sample count falls below the threshold percentage are folded into one synthetic
 * "*** Other ***" row. That row's histogram count is the sum of the folded samples, which also
 * become its children. It is a single reused instance rebuilt on each getElements call, and it
 * answers component and parent queries with the provider's current input. Incoming events pass on
 * only IProfilerFunctionSample elements.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerSample;
import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;

import java.util.ArrayList;
import java.util.ListIterator;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class SamplesContentProvider extends AProfilerContentProvider implements ITreeContentProvider {
	/**
	 * Percentage cutoff, compared against hist count divided by the profiler total, times 100.
	 */
	private float     threshold;
	private boolean   useOther;

    public SamplesContentProvider(float threshold, boolean useOther) {
        super(IProfilerFunctionSample.class);
        this.threshold = threshold;
        this.useOther = useOther;
    }

    /**
     * Shared by every getElements call, so its members reflect only the latest call.
     */
    private otherSample other = new otherSample();
    public Object[] getElements(Object input) {
        ArrayList list = new ArrayList();
        IProfilerComponent profilerComponent = (IProfilerComponent) input;
        IProfilerFunctionSample[] elements = profilerComponent.getFunctionHistogram(this);
        if (useOther) {
            other.clear();
            for(int i=0;i < elements.length;i++) {
                IProfilerFunctionSample sample = elements[i];
                // Example: 30 hits out of 2000 in total is 1.5%; with a threshold of 2.0 that
                // function goes into Other, and with 1.0 it stays its own row.
                if(((float)sample.getHistCount()/sample.getComponent().getProfiler().getSampleCountTotal()*100.0)<threshold) {
                    other.add(sample);
                } else {
                    list.add(sample);
                }
            }
            // The Other row is appended last and only when something was folded; update runs first
            // so its count matches the current members.
            if (!other.isEmpty()) {
                other.update();
                list.add(other);
            }
            return list.toArray();
        }
        // Without useOther, the component's array is returned unchanged.
        return elements;
    }

    /*
     * (non-Javadoc)
     * @see ITreeContentProvider#hasChildren(Object)
     */
    public boolean hasChildren(Object element) {
        // Every function sample, including Other, reports children without checking how many line
        // samples it has.
        if(element instanceof IProfilerFunctionSample) 
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     * @see ITreeContentProvider#getChildren(Object)
     */
    public Object[] getChildren(Object parent) {
        if(parent instanceof IProfilerFunctionSample) {
            IProfilerFunctionSample sample = (IProfilerFunctionSample)parent;
            return sample.getLineSamples();
        }
        // A component as parent yields the same top-level rows as getElements, including the Other
        // grouping.
        if(parent instanceof IProfilerComponent) {
            return getElements(parent);
        }
        return new Object[0];
    }

    /*
     * (non-Javadoc)
     * @see ITreeContentProvider#getParent(Object)
     */
    public Object getParent(Object element) {
        // A sample's parent comes from the sample itself; for the Other row, this is the
        // provider's current input.
        if(element instanceof IProfilerSample) {
            IProfilerSample sample = (IProfilerSample)element;
            return sample.getParent();
        }
        return null;
    }

    /**
     * Synthetic function sample standing for all below-threshold functions; it has no real
     * location, returning an Addr32 of zero, line -1 and a null source file.
     */
    private class otherSample implements IProfilerFunctionSample {
        private int hist_count;
        private int call_count;
        private ArrayList samples = new ArrayList();
        private final IAddress otherAddress = new Addr32(0);
        
        public boolean contains(IProfilerFunctionSample sample) {
            return samples.contains(sample);
        }
        public void add(IProfilerFunctionSample sample) {
            samples.add(sample);
        }
        public void clear() {
            samples.clear();
        }
        public void remove(IProfilerFunctionSample sample) {
            samples.remove(sample);
        }
        public boolean isEmpty() {
            return samples.isEmpty();
        }
        /**
         * Must be called after the member list changes, since getHistCount returns this cached sum
         * rather than recomputing it.
         */
        void update() {
            hist_count = 0;
            for(ListIterator it = samples.listIterator();it.hasNext();) {
                IProfilerFunctionSample ele = (IProfilerFunctionSample)it.next();
                hist_count += ele.getHistCount();
            }
        }
        public IAddress getAddress() {
            return otherAddress;
        }

        public String getFunctionName() {
            return "*** Other ***";
        }

        public int getHistCount() {
            return hist_count;
        }

        public IProfilerSample[] getRawSamples() {
            return (IProfilerSample[])samples.toArray(new IProfilerSample[0]);
        }

        /**
         * Raw and line samples both return the folded function samples, which makes them the Other
         * row's tree children.
         */
        public IProfilerSample[] getLineSamples() {
            return (IProfilerSample[])samples.toArray(new IProfilerSample[0]);
        }

        public boolean isLineSample(IProfilerSample sample) {
            return true;
        }

        public IProfilerComponent getComponent() {
            return getInput();
        }

        public int getCallCount() {
            return call_count;
        }

        public IProfilerElement getParent() {
            return getInput();
        }

        /**
         * Incremental counts are zero and thread info is empty for the aggregate row.
         */
        public int getIncrementalHistCount() {
            return 0;
        }

        public int getIncrementalCallCount() {
            return 0;
        }

        public IProfiler getProfiler() {
            return getInput().getProfiler();
        }

        public IProfilerThreadInfo[] getThreadInfo() {
            return new IProfilerThreadInfo[0];
        }

        public int getSourceLine() {
        	return -1;
        }

        public IPath getSourceFile() {
        	return null;
        }
    };
}
