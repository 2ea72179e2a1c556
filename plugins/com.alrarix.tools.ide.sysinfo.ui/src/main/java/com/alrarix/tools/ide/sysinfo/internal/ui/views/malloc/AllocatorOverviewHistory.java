/*
 * Keeps a rolling graph of one process's allocator memory in kilobytes, drawn as used, overhead
 * and free series of up to 20 points each. createControl must run before update, because update
 * redraws the canvas that createControl builds. Each update walks the refresh indexes of six
 * allocator data sets, from the last index read up to the newest, and adds a point for each
 * changed sample. The shown process, the first and last indexes read, and the last used and free
 * totals persist between calls, so later calls only add new samples.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.swt.GraphCanvas;
import com.alrarix.tools.swt.IGraphCanvasAxisLabelProvider;
import com.alrarix.tools.swt.IntegerGraphData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class AllocatorOverviewHistory extends AbstractSysViewBlock
{
	private GraphCanvas       memgraph;
	private IntegerGraphData  gdalloc = new IntegerGraphData("Used", SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.AllocColor"));
	private IntegerGraphData  gdfree;
	private IntegerGraphData  gdovh;
	private ITargetDataElement currentProcess;
	private long              last_free;
	private long              last_alloc;
	private IRefreshIndex     lastIndex;
	private IRefreshIndex     firstIndex;
	
	/**
	 * These are the block and small pool counters read for each sample; getNextIndex and
	 * getStartIndex scan all six of them to choose indexes.
	 */
	private final static DataKey[] keys = {IDataKeyList.procMallocBlockAlloc,
											IDataKeyList.procMallocBlockFree,
											IDataKeyList.procMallocBlockOverhead,
											IDataKeyList.procMallocSmallAlloc,
											IDataKeyList.procMallocSmallFree,
											IDataKeyList.procMallocSmallOverhead};
	
	public AllocatorOverviewHistory()
	{
		// A wrap limit of 20 per series matches the 20 segments and the "20" axis label set in
		// createControl.
		gdalloc.setDataWrapLimit(20);
		gdfree      = new IntegerGraphData("Free",     SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.FreeColor"));
		gdfree.setDataWrapLimit(20);
		gdovh       = new IntegerGraphData("Overhead", SysInfoView.getColor("com.alrarix.tools.ide.sysinfo.ui.malloc.OverheadColor"));
		gdovh.setDataWrapLimit(20);
	}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		
		memgraph = new GraphCanvas(composite, SWT.BORDER);		 
		memgraph.setAxisLabelProvider(new IGraphCanvasAxisLabelProvider() {
			public String getXAxisLabel(){return "Samples";}
			public String getXAxisMinLabel(){return "0";}
			public String getXAxisMaxLabel(){return "20";}
			public String getYAxisLabel(){return null;}
			public String getYAxisMinLabel(){return "   0";}
			public String getYAxisMaxLabel(){return null;}
			public String getTitle(){return "Allocator Overview History";}
		});
		memgraph.setGraphStyle(GraphCanvas.GRAPH_STYLE_COMPOSITE);
		memgraph.addGraphData(gdalloc);
		memgraph.addGraphData(gdovh);
		memgraph.addGraphData(gdfree);
		memgraph.setSegments(20);
		
		setControl(composite);
	}
	
	public void update(ITargetDataElement element)
	{
		ITargetDataSet secondaryPool = null;
		boolean hasChanged = false;
		IRefreshIndex newLastIndex;
		
		if(element != null)
			secondaryPool = element.getDataSet(IDataKeyList.procMallocSmallAlloc);
		
		// The small allocation data set decides whether allocator data exists; without it, or with
		// no element, the graph is emptied.
		if(secondaryPool == null)
		{
			gdalloc.clear();
			gdfree.clear();
			gdovh.clear();
			memgraph.redraw();
			return;
		}
		
		newLastIndex = null;
		// A next index can only be looked up once a process is already held, because getNextIndex
		// reads the data sets of currentProcess.
		if(currentProcess != null)
			newLastIndex = getNextIndex(lastIndex);
		
		// History restarts on the first call, when another process is shown, when the earliest
		// stored sample is later than firstIndex so older samples were dropped, or when no newer
		// sample is available.
		if(!element.equals(currentProcess) || firstIndex == null || firstIndex.compareTo(getStartIndex()) < 0 || newLastIndex == null)
		{
			gdalloc.clear();
			gdfree.clear();
			gdovh.clear();
			last_free    = 0;
			last_alloc   = 0;
			// currentProcess must be set before getStartIndex runs, because that method reads the
			// data sets of currentProcess.
			currentProcess = element;
			firstIndex = getStartIndex();
			newLastIndex = lastIndex = getStartIndex();
		}
		else
			newLastIndex = getNextIndex(lastIndex);
		
		
		long total_free;
		long total_alloc;
		long total_overhead;
		// After a restart both indexes equal the start index, so the "<=" lets the first sample be
		// read too. Each pass moves to newLastIndex first and reads there, so the newest is read.
		while((newLastIndex != null) && (lastIndex != null) && (lastIndex.compareTo(newLastIndex) <= 0))
		{			
			lastIndex = newLastIndex;
			// Block and small pool values are summed and then divided by 1024 with integer
			// division; for example, 3072 free block bytes plus 1024 free small bytes give 4.
			total_free     = (ProcessHelper.getLong(IDataKeyList.procMallocBlockFree, element, lastIndex) + ProcessHelper.getLong(IDataKeyList.procMallocSmallFree, element, lastIndex)) / 1024;
			total_overhead = (ProcessHelper.getLong(IDataKeyList.procMallocBlockOverhead, element, lastIndex) + ProcessHelper.getLong(IDataKeyList.procMallocSmallOverhead, element, lastIndex)) / 1024;
			total_alloc    = (ProcessHelper.getLong(IDataKeyList.procMallocBlockAlloc, element, lastIndex) + ProcessHelper.getLong(IDataKeyList.procMallocSmallAlloc, element, lastIndex)) / 1024;
			
			// A sample adds nothing when used memory is zero or when used and free match the last
			// point; a change in overhead alone does not add a point.
			if(total_alloc != 0)
			{
				if(last_alloc != total_alloc || last_free != total_free)
				{
					last_alloc = total_alloc;
					last_free  = total_free;
					// Time and values are narrowed to int for the graph, so any long above the int
					// range loses its high bits.
					gdalloc.addNextDataPoint((int)lastIndex.getTime(), (int)last_alloc);
					gdfree.addNextDataPoint((int)lastIndex.getTime(), (int)last_free);
					gdovh.addNextDataPoint((int)lastIndex.getTime(), (int)total_overhead);
					hasChanged = true;
				}
			}
			newLastIndex = getNextIndex(lastIndex);
		}
		// The canvas is redrawn only when at least one point was added.
		if(hasChanged)
			memgraph.redraw();
	}
	
	private IRefreshIndex getNextIndex(IRefreshIndex lastIndex)
	{
		ITargetDataSet dataSet;
		IRefreshIndex index;
		IRefreshIndex newLastIndex = null;
		long closest = Long.MAX_VALUE;
		
		for(int i = 0; i < keys.length; i++)
		{
			dataSet = currentProcess.getDataSet(keys[i]);
			index = dataSet.getNextIndex(lastIndex);
			
			// A candidate counts only if it exists and does not pass the current index of its data
			// set. Among candidates, the one with the lowest compareTo result against lastIndex is
			// kept. The method returns null when no data set yields a candidate, which ends the
			// loop in update.
			if((index != null) && (lastIndex.compareTo(index) < closest) && (index.compareTo(currentProcess.getCurrentIndex(keys[i])) <= 0))
			{
				newLastIndex = index;
				closest = lastIndex.compareTo(index);
			}
		}		
		return newLastIndex;
	}
	
	// Earliest first index over all allocator data sets of the current process
	private IRefreshIndex getStartIndex()
	{
		IRefreshIndex index;
		ITargetDataSet dataSet;
		// Starting from a RefreshIndex of Long.MAX_VALUE, any smaller first index replaces it; if
		// none is smaller, that starting value is returned.
		IRefreshIndex start = new RefreshIndex(Long.MAX_VALUE);
		for(int i = 0; i < keys.length; i++)
		{
			dataSet = currentProcess.getDataSet(keys[i]);
			index = dataSet.getFirstIndex();
			if(start.compareTo(index) > 0)
				start = index;
		}
		return start;
	}
}
