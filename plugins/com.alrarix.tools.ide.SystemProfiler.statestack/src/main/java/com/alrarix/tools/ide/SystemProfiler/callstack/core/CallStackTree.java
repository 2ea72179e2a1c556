package com.alrarix.tools.ide.SystemProfiler.callstack.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.IndexSequence;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the call stack built from entered and exited contexts, together with the
 * snapshots of the stack taken at given trace events.
 *
 */
public class CallStackTree
{
	int fMaxDepth;
	CallStackNode fRootNode;

	ITraceEventProvider fEventProvider;
	/**
	 * Parallel to fSnapshotStacks: the cycle at each index belongs to the stack at the same index.
	 */
	IndexSequence fSnapshotEvents;
	List<CallStackNode> fSnapshotStacks;
	CallStackNode fCurrentStack;
	int fCurrentDepth;

	/**
	 * Constructor
	 * @param provider		TraceEventProvider, which will later be used with {@link CallStackTree#getClosestSnapshot(long) getClosestSnapshot} 
	 */
	public CallStackTree(ITraceEventProvider provider)
	{
		fEventProvider = provider;
		fSnapshotEvents = new IndexSequence();
		fSnapshotStacks = new ArrayList<CallStackNode>();
		fMaxDepth = 0;
		fCurrentDepth=0;

		fRootNode = null;
		fCurrentStack = null;
	}

	/**
	 * Obtains the maximum depth of function calls that could overlap in time. 
	 * 
	 * @return maximum function call depth that could overlap
	 */
	public int getMaxDepth()
	{
		return fMaxDepth;
	}

	/**
	 * Obtains the root object. 
	 * 
	 * Note that this is <b>NOT</b> the top function on the stack.
	 * 
	 * @return		root object of the progam, typically _start, or main()
	 */
	public CallStackNode getRootNode()
	{
		return fRootNode;
	}

	/**
	 * Obtain the snapshot corresponding to the closest snapshot before the given cycle.
	 * 
	 * @param cycle		cycle of reference to do the search
	 * @return			snapshot point corresponding to the closest snapshot
	 */
	public SnapshotPoint getClosestSnapshot(long cycle)
	{
		// search for the given cycle
		long index = getMatchingIndex(cycle);

		// Index 0 is both an exact hit on the first snapshot and a cycle earlier than every
		// snapshot; only the second has no snapshot before it.
		if (index==0 && cycle < fSnapshotEvents.get(index))
		{
			return null;
		}

		// The stack list is indexed by int, so larger indices cannot be looked up.
		if (index>=(Integer.MAX_VALUE))
		{
			return null;
		}

		long eventCycle = fSnapshotEvents.get(index);
		TraceEvent event = fEventProvider.getEventByCycle(eventCycle);
		CallStackNode node = fSnapshotStacks.get((int) index);

		return new SnapshotPoint(event, node);
	}

	/**
	 * Returns the snapshot one position before the one matched for the point's cycle, or null when
	 * the match is the first snapshot.
	 */
	public SnapshotPoint getPreviousSnapshot(SnapshotPoint point)
	{
		// search for the given cycle
		long index = getMatchingIndex(point.getCycle());

		if (index>0)
		{
			long eventCycle = fSnapshotEvents.get(index - 1);
			TraceEvent event = fEventProvider.getEventByCycle(eventCycle);
			CallStackNode node = fSnapshotStacks.get((int) index - 1);

			return new SnapshotPoint(event, node);
		}
		else
			return null;
	}

	/**
	 * Maps a cycle to the index of the last snapshot at or before it, clamped to 0. With snapshots
	 * at 100, 200 and 300, cycle 250 has insertion point 2 (encoded as -3) and yields index 1
	 * (cycle 200); cycle 50 yields 0.
	 */
	private long getMatchingIndex(long cycle)
	{
		// try matching the exact value
		long index = fSnapshotEvents.search(cycle);

		// if no exact match, get the correct index
		if (index<0){
			// get position in the ordered array
			index = -index -1;
			// should start at 0
			if (index!=0) {
				index -=1;				
			}					
		}
		return index;
	}

	/**
	 * Enter the context at the given address with the reference to the call site
	 * 
	 * @param address		address, which should tie back to a symbol
	 * @param callSite		call site that will be used to resolve the symbol for the given address
	 */
	public void enterContext(long address, long callSite)
	{
		if (fCurrentStack==null)
		{
			fCurrentStack = new CallStackNode(address, callSite, null);
		}
		else
		{
			fCurrentStack = fCurrentStack.getChildNodeForAddress(address, callSite, true);
		}

		// keep globals up-to-date
		fCurrentDepth++;
		fMaxDepth = Math.max(fMaxDepth, fCurrentDepth);
	}

	/**
	 * Exit the context at the given address with the reference to the call site
	 * 
	 * @param addressToMatch		address, which should tie back to a symbol
	 * @param callSite				call site that will be used to resolve the symbol for the given address
	 * @param ev					trace event which identified that we're exiting the context
	 * @param keys								extra properties that should be used to annotate the event 	   
	 */
	public void exitContext(long addressToMatch, long callSite, TraceEvent ev, String[] keys) 
	{
		int depthChange = 0;

		// An exit with no entered context: the exited function becomes a node under a placeholder
		// parent (address 1), and the depth grows because its caller was never seen.
		if (fCurrentStack==null)
		{
			CallStackNode proxy = new CallStackNode(0x01,0x01,null);
			// add the new root node on top
			fCurrentStack = new CallStackNode(addressToMatch, callSite, proxy);				
			depthChange++;
		}
		else
		{
			// The current node has no parent, so its caller was never entered. A new placeholder
			// goes above it, and the depth stays the same.
			if (fCurrentStack.getParent()==null)
			{
				CallStackNode proxy = new CallStackNode(0x01,0x01,null);
				// no parent - add the root node above the current node
				if(fCurrentStack.getAddress()==1)
				{		
					// placeholder node: fill-in the base address
					fCurrentStack.setAddress(addressToMatch);
					fCurrentStack.setCallSite(callSite);
				}
				fCurrentStack.setParent(proxy);
				
				// successive leave should be ignored.
				depthChange = 0;

				// Named properties are read only for frames learned from an exit.
				resolveNamedProperties(ev, keys, fCurrentStack);
			}
			else
			{
				if(fCurrentStack.getAddress()==1)
				{
					// placeholder node: fill-in the base address
					fCurrentStack.setAddress(addressToMatch);
					fCurrentStack.setCallSite(callSite);
				}
				depthChange = -1;
			}
		}

		fCurrentStack=fCurrentStack.getParent();
		fCurrentDepth += depthChange;
		// Unmatched exits can raise the depth, so the maximum is updated here too.
		fMaxDepth = Math.max(fMaxDepth, fCurrentDepth);
	}

	/**
	 * Stores the current node itself at this cycle, or null before any context is entered.
	 * Matching assumes cycles arrive in order.
	 */
	protected final void addSnapshot(TraceEvent ev, String[] keys)
	{
		fSnapshotEvents.add(ev.getCycle());
		fSnapshotStacks.add(fCurrentStack);
	}

	/**
	 * Numeric values may come as Long or Integer and are narrowed to int. A key that is not one of
	 * the listed names sets the node's name.
	 */
	private void resolveNamedProperties(TraceEvent ev, String[] keys, CallStackNode callStackNode)
	{
		IDataExtractionManager manager = ev.getEventProvider().getDataExtractionManager();			
		IDataExtractor extractor = manager.getDataExtractor(ev);

		for (int i = 0; i < keys.length; i++)
		{
			IDataResult result = extractor.getDataResult(keys[i], ev.getDataArray(), 0, ev.isLittleEndian());
			if (result!=null && result.getData()!=null) {

				if (keys[i].equals("srcfile")){
					callStackNode.setFile((String)result.getData());
				}
				else if (keys[i].equals("srcline")){
					Object value = result.getData() ;


					if (value instanceof Long){
						callStackNode.setLine(((Long)result.getData()).intValue());
					}
					else if (value instanceof Integer){
						callStackNode.setLine(((Integer)value).intValue());
					} else {
						SystemProfilerCorePlugin.log("Unknown type for callstack tree computation of srcline");
					}
				}
				else if (keys[i].equals("call_site")){
					Object value = result.getData() ;

					if (value instanceof Long){
						callStackNode.setCallSite(((Long)result.getData()).longValue());
					}
					else if (value instanceof Integer){
						callStackNode.setCallSite(((Integer)value).intValue());
					} else {
						SystemProfilerCorePlugin.log("Unknown type for callstack tree computation of srcline");
					}

				}				
				else if (keys[i].equals("callsitesrcfile")){
					callStackNode.setCallSiteFile((String)result.getData());					
				}
				else if (keys[i].equals("callsitesrcline")){
					Object value = result.getData() ;

					if (value instanceof Long){
						callStackNode.setCallSiteLine(((Long)result.getData()).intValue());
					}
					else if (value instanceof Integer){
						callStackNode.setCallSiteLine(((Integer)value).intValue());
					} else {
						SystemProfilerCorePlugin.log("Unknown type for callstack tree computation of srcline");
					}
				}
				else if (keys[i].equals("callsitesrcfunction")){
					callStackNode.setCallSiteFunctionName((String)result.getData());					
				}
				else{
					callStackNode.setName((String)result.getData());
				}
			}
		}
	}
}
