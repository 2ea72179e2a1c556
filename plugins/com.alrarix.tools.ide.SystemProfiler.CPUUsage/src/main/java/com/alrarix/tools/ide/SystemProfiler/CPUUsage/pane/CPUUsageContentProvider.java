/*
 * Tree content provider that turns the CPU usage cache provider given as viewer input into
 * PerUsage rows. In flat mode it makes one row per CPU-consuming trace element, and in tree mode
 * one row per top-level ancestor. getElements must run before getChildren, because it rebuilds the
 * set of consuming elements that getChildren filters on. Each PerUsage combines its element's
 * usage caches once, lazily, and converts cycle counts to nanoseconds through the provider's event
 * source for the label provider's columns.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CPUUsageContentProvider implements ITreeContentProvider {
	NeutrinoCPUUsageCacheProvider fCache;
	/**
	 * Filled by getElements; getChildren keeps only children that are in this set or that have
	 * children of their own.
	 */
	HashSet fConsumingElements;
	
	/**
	 * Bit flags tested against fFlags; the flat bit is checked first, so when both bits are set
	 * the flat layout wins.
	 */
	static int FLAG_PRESENT_FLAT = 0x01;
	static int FLAG_PRESENT_TREE = 0x02;
	public static class PerUsage {
		public ITraceElement fElement;
		/**
		 * Result of getCombinedUsage, built on first use and reused by every later time query on
		 * this row.
		 */
		NeutrinoUsageCache fCombinedCache;
		public NeutrinoCPUUsageCacheProvider fCacheProvider;
		public PerUsage(ITraceElement element, NeutrinoCPUUsageCacheProvider provider) {
			fElement = element;
			fCacheProvider = provider;			
		}
		protected ITraceEventProvider getTraceEventProvider() {
			return fCacheProvider.getEventAccessor().getEventProvider();
		}
		public ITraceElement getElement() {
			return fElement;
		}
		public long getWindowTime() {				
			// Converts the provider's total cycle count to nanoseconds; the label provider divides
			// by this to get percentages.
			return TraceUtil.cycle2ns(fCacheProvider.getEventAccessor().getTotalCycles(), getTraceEventProvider(), false);
		}
		public long getTotalTime() {
			NeutrinoUsageCache usage = getCombinedUsage();
			long total = 0;
			// Sums the cycle counts across every CPU slot of the combined usage, e.g. 300 and 700
			// cycles give 1000, then converts once.
			for (int i=0;i<usage.cpuUsage.length;i++) {
				total += usage.cpuUsage[i].cycles;
			}
			return TraceUtil.cycle2ns(total, getTraceEventProvider(), false);
		}
		public long getCPUTime(int cpuId) {
		    NeutrinoUsageCache usage = getCombinedUsage();
			NeutrinoUsageCache.CpuUsage perCPUUsage = usage.getCPUUsage(cpuId);
			// A CPU id with no usage entry yields 0 instead of a lookup failure; the priority and
			// partition queries below do the same.
			if (perCPUUsage != null) {
				return TraceUtil.cycle2ns(perCPUUsage.cycles, getTraceEventProvider(), false);
			}
			return 0;
		}
		public long getPriorityTime(int prio) {
		    NeutrinoUsageCache usage = getCombinedUsage();			
		    NeutrinoUsageCache.PriorityUsage perUsage = usage.getPriorityUsage(prio);
			if (perUsage != null) {
				return TraceUtil.cycle2ns(perUsage.cycles, getTraceEventProvider(), false);
			}
			return 0;
		}
		public long getPartitionTime(int ptn) {
		    NeutrinoUsageCache usage = getCombinedUsage();			
		    NeutrinoUsageCache.PartitionUsage perUsage = usage.getPartitionUsage(ptn);
			if (perUsage != null) {
				return TraceUtil.cycle2ns(perUsage.cycles, getTraceEventProvider(), false);
			}
			return 0;
		}
		public NeutrinoUsageCache getCombinedUsage() {
			if (fCombinedCache != null) return fCombinedCache; // already calculated	
			NeutrinoUsageCache[] cacheArray = fCacheProvider.getUsageCache(fElement);
			// With no cache, a new NeutrinoUsageCache constructed with 1 is kept, so callers still
			// get a non-null result.
			if (cacheArray == null || cacheArray.length == 0) {
				fCombinedCache = new NeutrinoUsageCache(1);
				return fCombinedCache;
			} else if (cacheArray.length == 1) {
				// A single cache is assigned directly from the array, so this row shares that
				// object with the provider.
				fCombinedCache = cacheArray[0];
				return fCombinedCache;
			}
			
			// Several caches are merged into a new cache sized from the first cache's CPU slot
			// count, adding each one in turn.
			fCombinedCache = new NeutrinoUsageCache(cacheArray[0].cpuUsage.length);
			for (int i=0;i<cacheArray.length;i++) {
				fCombinedCache.add(cacheArray[i]);
			}
			return fCombinedCache;
		}
	}
	int fFlags = FLAG_PRESENT_FLAT;
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// getElements reads fCache, so the viewer's input must be such a provider before elements
		// are requested.
		fCache = null;
		if (newInput instanceof NeutrinoCPUUsageCacheProvider) {
			fCache = (NeutrinoCPUUsageCacheProvider) newInput;
		} 
        if (fCache == null) {
            return;
        }
	}
	public void dispose() {}
	public Object[] getElements(Object inputElement) {		
		ITraceElement[] elements = fCache.getCPUConsumingElements();
		
		// A fresh set on each call, so getChildren filters against the latest consumption list.
		fConsumingElements = new HashSet();
		ArrayList filteredList = new ArrayList();
		for (int i=0;i<elements.length;i++) {
			fConsumingElements.add(elements[i]);
			if ((fFlags & FLAG_PRESENT_FLAT) != 0) {
				filteredList.add(new PerUsage(elements[i], fCache));
			} else if ((fFlags & FLAG_PRESENT_TREE)  != 0) {
				ITraceElement traceElement = elements[i];
				// Tree mode climbs to the root ancestor; e.g. two consuming elements under the
				// same root produce one row for that root, found by the linear equals scan below.
				while (traceElement.getParent() != null) {
					traceElement = traceElement.getParent();
				}				
				boolean bAlreadyAdded = false;
				for (int j=0;j<filteredList.size();j++) {
					PerUsage currentUsage = (PerUsage) filteredList.get(j);
					if (currentUsage.getElement().equals(traceElement)) {
						bAlreadyAdded = true;
						break;
					}
				}
				if (!bAlreadyAdded) {
					filteredList.add(new PerUsage(traceElement, fCache));
				}
			}			
		}
		// Each call makes new PerUsage objects, so matching rows across refreshes depends on
		// comparing their elements, as PerUsageElementComparer does.
		return (PerUsage[]) filteredList.toArray(new PerUsage[filteredList.size()]);	
	}
	public boolean hasChildren(Object element) {
		if ((fFlags & FLAG_PRESENT_FLAT) != 0) {
			return false;
		}
		if (!(element instanceof PerUsage)) {
		    return false;
		}
		// Reports children whenever the element has any, even if getChildren later filters them
		// all out.
		if (((PerUsage)element).getElement().getChildren().length > 0) {
			return true;
		}
		return false;		
	}
	public Object[] getChildren(Object parentElement) {
		if (!(parentElement instanceof PerUsage) ||
			(fFlags & FLAG_PRESENT_FLAT) != 0) {
			return new Object[0];
		}
		ITraceElement[] fullListOfChildren = ((PerUsage)parentElement).getElement().getChildren();
		ArrayList consumingChildren = new ArrayList();
		for (int i=0;i<fullListOfChildren.length;i++) {
			// A non-consuming child is kept if it has children, since consuming elements may sit
			// below it.
			if (fConsumingElements.contains(fullListOfChildren[i]) ||
				fullListOfChildren[i].getChildren().length > 0) {
				consumingChildren.add(new PerUsage(fullListOfChildren[i], fCache));
			}
		}
		return (PerUsage[]) consumingChildren.toArray(new PerUsage[consumingChildren.size()]);
	}
	public Object getParent(Object element) {
		// No parent is reported; callers that need a path upward get null.
		return null;
	}
}
