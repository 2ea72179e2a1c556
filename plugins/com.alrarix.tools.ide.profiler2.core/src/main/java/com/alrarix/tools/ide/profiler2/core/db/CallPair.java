/*
 * Table item that counts calls from one Location to another under a tid value. toString renders it
 * as "from->to(count)", and the no-argument constructor leaves every field null or zero.
 */
package com.alrarix.tools.ide.profiler2.core.db;

public class CallPair extends  PTableItem {
	Location from;
	Location to;
	long callCount;
	int tid;
	
	public CallPair(Location from, Location to, long count, int tid){
		this.from = from;
		this.to = to;
		callCount = count;
		this.tid = tid;
	}
	public CallPair() {
	}
	public final long getCallCount() {
		return callCount;
	}
	public final Location getFrom() {
		return from;
	}
	public final Location getTo() {
		return to;
	}
	
	public final int getTid() {
		return tid;
	}
	public final void setTid(int tid) {
		this.tid = tid;
	}
	public String toString(){
		return from + "->" + to +"("+callCount +")"; 
	}
}
