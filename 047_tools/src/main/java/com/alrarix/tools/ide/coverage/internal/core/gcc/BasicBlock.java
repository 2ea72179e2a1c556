/*
 * Holds one block of a flow graph: its outgoing and incoming arcs, working counters, and an
 * execution count that only counts once it has been set.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

public class BasicBlock {
	protected ArrayList successorArc;
	protected ArrayList predecessorArcs;
	public int successor_count;
	public int predecessor_count;
	private BigInteger exeCount;
	/**
	 * False until setExeCount is called, and false again after reset.
	 */
	private boolean countValid;
		
	protected BasicBlock(){
		successorArc = new ArrayList(1);
		predecessorArcs = new ArrayList(1);
	}
	
	public void setExeCount(BigInteger exeCount){
		this.exeCount = exeCount;
		countValid = true;
	}

	public BigInteger getExeCount() {
		return exeCount;
	}
	
	public boolean hasBeenExecuted(){
		// A block with no count set reports not executed, and the short-circuit keeps exeCount
		// from being read while it is unset.
		return countValid && !exeCount.equals(BigInteger.ZERO);
	}
	
	public boolean countValid(){
		return countValid;
	}
	
	/**
	 * Restores both counters to the sizes of the arc lists, clears the count and resets every arc
	 * in both lists.
	 */
	public void reset(){
		successor_count = successorArc.size();
		predecessor_count = predecessorArcs.size();
		countValid = false;
		Iterator arcs = successorArc.iterator();
		while(arcs.hasNext()){
			((Arc)arcs.next()).reset();
		}
		arcs = predecessorArcs.iterator();
		while(arcs.hasNext()){
			((Arc)arcs.next()).reset();
		}
	}
	
	public void successorAdd(Arc arc){
		successorArc.add(arc);
	}
	
	
	public void predecessorAdd(Arc arc){
		predecessorArcs.add(arc);
	}
}
