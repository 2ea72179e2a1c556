/*
 * A StateQueue holds the trace elements currently in one state, identified by an int key and an
 * optional name, with a reason object kept for each element. Queues nest: associatedSubQueue finds
 * or creates a child queue with a matching key and name, and each child records its parents so
 * getParentStates can gather ancestor names. Adding an element that is already present moves it to
 * the end and replaces its reason. Removing an element also removes it from the child queues,
 * recursively, and drops any child left empty.
 */
package com.alrarix.tools.ide.SystemProfiler.statestack.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class StateQueue
{
	final int fStateKey;
	final String fStateKeyName;
	ArrayList fStateElements;
	/**
	 * Index-aligned with fStateElements: every add and remove changes both lists at the same
	 * index, so getElementReason can look a reason up by the element's position.
	 */
	ArrayList fElementReasons;
	ArrayList fChildQueues;
	Set<StateQueue> parentQueues; // the queues that hold this instance as a direct sub queue.
	
	public StateQueue( int key, String keyName )
	{
		fStateKey = key;
		fStateKeyName = keyName;
		fStateElements = new ArrayList(1);
		fElementReasons = new ArrayList(1);
		fChildQueues = new ArrayList(1);
		parentQueues = new HashSet<StateQueue>();
	}
	

	public int getStateKey()
	{
		return fStateKey;
	}

	public String getStateKeyName()
	{
		// A null name falls back to a label built from the key, e.g. key 3 gives "State 3".
		if (fStateKeyName == null)
			return "State " + Integer.toString(fStateKey); //$NON-NLS-1$
		return fStateKeyName;
	}

	public void addElement(ITraceElement element, Object why)
	{
		// Re-adding moves the element to the end with its new reason, e.g. [A, B] plus A gives [B,
		// A].
		int index  = fStateElements.indexOf(element);
		if ( index >= 0 )
		{
			fStateElements.remove(index);
			fElementReasons.remove(index);
		}
		fStateElements.add(element);
		fElementReasons.add(why);
	}
	
	public void removeElement(ITraceElement element)
	{
		int index  = fStateElements.indexOf(element);
		if ( index >= 0 )
		{
			fStateElements.remove(index);
			fElementReasons.remove(index);
		}
		// Runs even when the element is not in this queue, because it may still sit in a child
		// queue.
		purgeSubQueues(element, this);
	}
	
	public ITraceElement[] getContainedElements()
	{
		return (ITraceElement[])fStateElements.toArray(new ITraceElement[fStateElements.size()]);
	}
	
	public Object getElementReason( ITraceElement element )
	{
		int index  = fStateElements.indexOf(element);
		if ( index < 0 )
			return null;
		return fElementReasons.get(index);
	}

	protected StateQueue getSubQueue( int subKey, String subKeyName )
	{
		for( int i = 0 ; i < fChildQueues.size() ; i++ )
		{
			StateQueue sq = (StateQueue)fChildQueues.get(i);
			// A child matches only if both its key and its displayed name are equal to the
			// requested ones.
			if ( sq.getStateKey() == subKey && sq.getStateKeyName().equals(subKeyName) )
			{
				return sq;
			}
		}
		return null;
	}
	
	protected void purgeSubQueues( ITraceElement element, StateQueue sqParent )
	{
		// Works on an array copy so that removing children from fChildQueues does not disturb the
		// loop.
		StateQueue[] sqArray = sqParent.getAllSubQueues();
		for( int i = 0 ; i < sqArray.length ; i++ )
		{
			// removeElement calls purgeSubQueues again, so the element is cleared from the whole
			// subtree below this child.
			sqArray[i].removeElement(element);
			if (sqArray[i].getContainedElements().length == 0)
			{
				fChildQueues.remove(sqArray[i]);
			}
			sqArray[i].removeParent(this);
		}
	}
	
	public StateQueue associatedSubQueue( ITraceElement element, int subKey, String subKeyName, Object why )
	{
		StateQueue sq = getSubQueue(subKey, subKeyName);
		if ( sq == null )
		{
			sq = new StateQueue(subKey, subKeyName);
			fChildQueues.add(sq);
			sq.parentQueues.add(this);
		}
		sq.addElement(element, why);
		return sq;
	}
	
	public StateQueue[] getAllSubQueues()
	{
		return (StateQueue[])fChildQueues.toArray(new StateQueue[fChildQueues.size()]);
	}

	/**
	 * Walks up through every ancestor, so names from grandparents and above are included; the set
	 * removes duplicates.
	 */
	public Collection<String> getParentStates() {
		Set<String> results = new HashSet<String>(parentQueues.size());
		for (StateQueue queue : parentQueues) {
			results.addAll(queue.getParentStates());
			results.add(queue.fStateKeyName);
		}
		
		return results;
	}


	private void removeParent(StateQueue stateQueue) {
		parentQueues.remove(stateQueue);
		
	}

}
