/*
 * Plots a process's malloc heap as a history graph of used, free and overhead kilobytes, with one
 * point per refresh sample. createControl builds the GraphCanvas that the three IntegerGraphData
 * series feed. Each update call walks forward from lastIndex through the samples of the six malloc
 * data keys, using getNextIndex and getStartIndex to choose indices. At each sample it appends
 * points and tracks the largest total heap for the Y axis label. createControl must run before
 * update, since update redraws memgraph.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.sysinfo.ui.ISysInfoUIConstants;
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
import com.alrarix.tools.utils.SizeFmt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class OverviewHistory extends AbstractMallocViewBlock {

	/**
	 * These are the data sets a process must have before anything is drawn; update checks that
	 * every one is present before the index helpers dereference them.
	 */
	private static final DataKey[] keys = 
	{ 
		IDataKeyList.procMallocBlockAlloc, 
		IDataKeyList.procMallocBlockFree,
		IDataKeyList.procMallocBlockOverhead,
		IDataKeyList.procMallocSmallAlloc,
		IDataKeyList.procMallocSmallFree,
		IDataKeyList.procMallocSmallOverhead,
	};
	/**
	 * Newest sample already read; the next update resumes after it, and the total getters read
	 * their values at it.
	 */
	private IRefreshIndex lastIndex;
	/**
	 * Start index taken at the last reset; once the data sets' earliest sample moves past it, the
	 * history is rebuilt.
	 */
	private IRefreshIndex firstIndex;
	private ITargetDataElement currentProcess;
	private GraphCanvas memgraph;
	private IntegerGraphData gdalloc;
	private IntegerGraphData gdfree;
	private IntegerGraphData gdovh;
	
	/**
	 * Last plotted values in kilobytes, compared so that samples where neither changed add no
	 * point.
	 */
	private long last_alloc;
	private long last_free;
	/**
	 * Largest total heap in bytes since the last reset, shown as the Y axis maximum.
	 */
	private long max_total_heap;
	
	public OverviewHistory() {
		super("Overview History"); //$NON-NLS-1$
		max_total_heap = 0;

		gdalloc 	= new IntegerGraphData("Used",SysInfoView.getColor(ISysInfoUIConstants.MALLOC_ALLOC_COLOR)); //$NON-NLS-1$
		// Each series keeps 20 points, matching setSegments(20) and the "20" X axis maximum label.
		gdalloc.setDataWrapLimit(20);
		gdfree 		= new IntegerGraphData("Free",SysInfoView.getColor(ISysInfoUIConstants.MALLOC_FREE_COLOR)); //$NON-NLS-1$
		gdfree.setDataWrapLimit(20);
		gdovh 		= new IntegerGraphData("Overhead",SysInfoView.getColor(ISysInfoUIConstants.MALLOC_OVERHEAD_COLOR)); //$NON-NLS-1$
		gdovh.setDataWrapLimit(20);
	}
	
	@Override
	public String getToolTipText() {
		return "Allocation Overview History";
	}
	/**
	 * Creates the graph control with axes labels.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		memgraph = new GraphCanvas(composite, 2048);
		memgraph.setAxisLabelProvider(new IGraphCanvasAxisLabelProvider() {
			public String getXAxisLabel() {
				return "Samples";
			}

			public String getXAxisMinLabel() {
				return "0"; //$NON-NLS-1$
			}

			public String getXAxisMaxLabel() {
				return "20"; //$NON-NLS-1$
			}

			public String getYAxisLabel() {
				return null;
			}

			public String getYAxisMinLabel() {
				return "   0"; //$NON-NLS-1$
			}

			public String getYAxisMaxLabel() {
				// Reads the field at call time, so the label follows max_total_heap as update
				// raises it and shows 0 after a reset.
				return SizeFmt.toString(max_total_heap);
			}

			public String getTitle() {
				return "Allocator Overview History";
			}
		});
		memgraph.setGraphStyle(GraphCanvas.GRAPH_STYLE_COMPOSITE);
		memgraph.addGraphData(gdalloc);
		memgraph.addGraphData(gdovh);
		memgraph.addGraphData(gdfree);
		memgraph.setSegments(20);
		setControl(composite);
	}

	private long getTotalFree(ITargetDataElement proc)
	{
		return ProcessHelper.getLong(IDataKeyList.procMallocBlockFree,proc,lastIndex)+
			ProcessHelper.getLong(IDataKeyList.procMallocSmallFree,proc,lastIndex);
	}
	private long getTotalOverhead(ITargetDataElement proc)
	{
		return ProcessHelper.getLong(IDataKeyList.procMallocBlockOverhead,proc,lastIndex)+
			ProcessHelper.getLong(IDataKeyList.procMallocSmallOverhead,proc,lastIndex);
	}
	private long getTotalAlloc(ITargetDataElement proc)
	{
		return ProcessHelper.getLong(IDataKeyList.procMallocBlockAlloc,proc,lastIndex)+
			ProcessHelper.getLong(IDataKeyList.procMallocSmallAlloc,proc,lastIndex);
	}
	private long getTotalHeap(ITargetDataElement proc)
	{
		// Sums in bytes at lastIndex, like the getters it calls, so lastIndex must be set first.
		return getTotalAlloc(proc)+getTotalFree(proc)+getTotalOverhead(proc);
	}
	@Override
	public void update(ITargetDataElement proc) {
		
		ITargetDataSet ds=null;
		boolean hasChanged=false;
		
		if(proc!=null)
		{
			// Stops at the first missing data set, so ds is null whenever any of the six is
			// absent.
			for(int i=0;i<keys.length;i++)
			{
				ds=proc.getDataSet(keys[i]);;
				if(ds==null)
					break;
			}
		}
		if(proc==null || ds==null)
		{
			gdalloc.clear();
			gdfree.clear();
			gdovh.clear();
			memgraph.redraw();
			return;
		}		
		IRefreshIndex idx=null;
		// getNextIndex reads data sets from currentProcess, so it is only called when proc already
		// is that process.
		if(proc.equals(currentProcess))
			idx=getNextIndex(lastIndex);		
		// A different process or lost history restarts the graph from the first sample
		if(!proc.equals(currentProcess) || firstIndex==null || firstIndex.compareTo(getStartIndex())<0 
			|| idx==null )
		{
			gdalloc.clear();
			gdfree.clear();
			gdovh.clear();	
			// Zeroing these makes the first sample with nonzero alloc always plot.
			last_free = last_alloc = 0;
			// Must precede getStartIndex, which reads data sets from currentProcess.
			currentProcess=proc;
			firstIndex=getStartIndex(); 
			lastIndex=getStartIndex(); 
			idx=lastIndex;	
			max_total_heap=0;
		}
		else
		{
			idx=getNextIndex(lastIndex);
		}
		// Each pass advances to idx, reads totals there, and stops once getNextIndex finds no
		// newer sample.
		while(idx!=null && lastIndex!=null && lastIndex.compareTo(idx)<=0)
		{
			lastIndex=idx;
			// Plotted values are kilobytes by integer division, e.g. 5000 bytes gives 4, while
			// total_heap stays in bytes for the axis label.
			long total_free = getTotalFree(proc)/1024;			
			long total_ovh = getTotalOverhead(proc)/1024;
			long total_alloc = getTotalAlloc(proc)/1024;
			long total_heap = getTotalHeap(proc);
			// A change in overhead alone adds no point.
			if(total_alloc!=0 && (last_alloc != total_alloc || last_free != total_free))
			{
				last_free = total_free;
				last_alloc = total_alloc;
				// Time and values are narrowed to int for the graph data.
				gdalloc.addNextDataPoint((int)lastIndex.getTime(), (int) last_alloc);
				gdfree.addNextDataPoint((int)lastIndex.getTime(), (int) last_free );
				gdovh.addNextDataPoint((int)lastIndex.getTime(), (int) total_ovh );
				hasChanged = true;
			}
			if(total_heap>max_total_heap)
			{
				max_total_heap=total_heap;
				hasChanged=true;
			}
			idx=getNextIndex(lastIndex);
		}
		if(hasChanged)
			memgraph.redraw();
	}

	private IRefreshIndex getNextIndex(IRefreshIndex lastIndex) {
		IRefreshIndex idx=null;
		long maxs=Long.MAX_VALUE;
		for(int i=0;i<keys.length;i++)
		{
			IRefreshIndex tidx=currentProcess.getDataSet(keys[i]).getNextIndex(lastIndex);
			if(tidx==null)
				continue;
			// Candidates past that key's current index are skipped; among the rest, the one with
			// the smallest lastIndex.compareTo(tidx) wins, and null comes back if none qualifies.
			if(lastIndex.compareTo(tidx)<maxs && tidx.compareTo(currentProcess.getCurrentIndex(keys[i]))<=0)
			{
				idx=tidx;
				maxs=lastIndex.compareTo(tidx);
			}
		}
		return idx;
	}

	private IRefreshIndex getStartIndex()
	{
		// Starting at Long.MAX_VALUE lets the first data set's first index replace it, so the
		// result is the earliest first index across all keys.
		IRefreshIndex idx=new RefreshIndex(Long.MAX_VALUE);
		for(int i=0;i<keys.length;i++)
		{
			IRefreshIndex tidx=currentProcess.getDataSet(keys[i]).getFirstIndex();
			if(idx.compareTo(tidx)>0)
				idx=tidx;			
		}
		return idx;		
	}

}
