package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;

public class NeutrinoStatisticsCacheProvider extends NeutrinoAbstractCacheProvider {
	ITraceElement[] elements;
	protected int totalSlices;  // number of stride-sized slices in the cached range
	
	public void cacheEvent(TraceEvent event) {
		// Both range bounds are inclusive.
		if (event.getCycle() < fCachedStartCycle || event.getCycle() > fCachedEndCycle)
			return;
		if (event.getOwner() != null) {
			updateElement(event.getOwner(), event);
		}
	}

	public void startCaching(long startCycle, long endCycle) {
		fCachedStartCycle = startCycle;
		fCachedEndCycle = endCycle;
		elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		// set #slices for this caching
		setTotalSlices();
		// one statistics entry per slice for each element, reused when the size matches
		for (int i = 0; i < elements.length; i++) {
			// A list is reused only when its size equals totalSlices. Otherwise it is rebuilt.
			if (getElementCache(elements[i]).list == null ||
				getElementCache(elements[i]).list.size() != totalSlices) {
				ArrayList lst = new ArrayList(totalSlices);
				getElementCache(elements[i]).list = lst;
				for (int j = 0; j < totalSlices; j++)
					lst.add(new NeutrinoStatisticsCache());
			}
			else {
				ArrayList lst = getElementCache(elements[i]).list;
				for (int j = 0; j < lst.size(); j++)
					((NeutrinoStatisticsCache)lst.get(j)).clear();
			}
		}	// for elements
	}

	private void setTotalSlices() {
		// With a range from 1000 to 3500 and a stride of 1000, this gives 3 slices, the last one
		// partial. A range shorter than one stride still gets 1.
		totalSlices = (int)((fCachedEndCycle - fCachedStartCycle + fEventCycleStride - 1)  / fEventCycleStride);
		if (totalSlices <= 0)
			totalSlices = 1;
	}
	public int getSliceIndex(long cycle) {
		// Cycles at or beyond either edge clamp to the first or last slice.
		if (cycle <= fCachedStartCycle) return 0;
		if (cycle >= fCachedEndCycle) return totalSlices - 1;
		return (int)((cycle - fCachedStartCycle) / fEventCycleStride);
	}
	public long getSliceStartCycle(int index) {
		return fCachedStartCycle + index * fEventCycleStride;
	}
	public long getSliceEndCycle(int index) {
		// The last slice is cut off at the range end instead of spanning a full stride.
		return Math.min(getSliceStartCycle(index) + fEventCycleStride, fCachedEndCycle);
	}

	private void updateElement(ITraceElement element, TraceEvent event) {
		// it is assume that always updateElement(event.getOwner())
		int startSlice = getSliceIndex(event.getCycle());
		NeutrinoStatisticsCache sc = (NeutrinoStatisticsCache)getElementCache(element).list.get(startSlice);
		sc.add(event);
	}

	public boolean autoReloadSupported() {
		return false;
	}
}
