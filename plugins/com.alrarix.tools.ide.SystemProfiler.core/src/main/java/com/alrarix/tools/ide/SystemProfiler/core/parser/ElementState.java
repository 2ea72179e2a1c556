/*
 * Holds a state, priority and partition that cannot change after construction, ordered by
 * priority, then partition, then state.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

public class ElementState implements Comparable<ElementState>{
	
	private int state = 0;
	private int priority = 0;
	private int partition = 0;
	
	public ElementState(int state, int priority, int partition){
		this.state = state;
		this.priority = priority;
		this.partition = partition;
	}
		
	public int getPriority(){
		return priority;
	}
	
	public int getPartition(){
		return partition;
	}
	
	public int getState(){
		return state;
	}

	@Override
	public int compareTo(ElementState other) {
		if(!(other instanceof ElementState))
			return -1;
		ElementState st = other;
		
		// Each field decides the order only on a tie in the fields before it, so priority 3
		// against 5 gives -2 whatever the other fields are.
		int ret = priority - st.priority;
		if(ret != 0)
			return ret;
		
		ret = partition - st.partition;
		if(ret != 0)
			return ret;
		
		ret = state - st.state;
			return ret;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality agrees with compareTo, so it stays consistent with hashCode.
		if(!(obj instanceof ElementState))
			return false;
		else
			if(compareTo((ElementState)obj) == 0)
				return true;
			else
				return false;
		
	}

	@Override
	public int hashCode() {
		return (priority * 31 + partition) * 31 + state;
	}
	
}
