/*
 * Keeps one stack of trace elements per CPU, with the CPU count taken from the event provider at
 * construction. Every operation takes a CPU index and does nothing, or returns -1, null or 0, when
 * that index is at or past the count. Indexes run from 0 at the bottom up to the entry count minus
 * one at the top.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

public class ActiveElementStack {
	ITraceElement fElementStack[][];
	/**
	 * Number of live entries per CPU; slots at or above it are null or not yet used.
	 */
	int fElementStackTop[];
	int fMaxCPU;
	ITraceEventProvider fEventProvider;
	public ActiveElementStack(ITraceEventProvider eventProvider) {
		fEventProvider = eventProvider;
		fMaxCPU = fEventProvider.getCPUCount();
		fElementStack = new ITraceElement[fMaxCPU][1];
		fElementStackTop = new int[fMaxCPU];
	}
	public void push(ITraceElement element, int cpu) {
		if(cpu >= fMaxCPU) return;
		// grow the stack when it is full
		if(fElementStackTop[cpu] >= fElementStack[cpu].length) {
			// Capacity doubles from the initial single slot, so successive pushes grow each stack
			// to 1, 2, 4, 8 slots.
			ITraceElement newStack[] = new ITraceElement[fElementStack[cpu].length * 2];
			System.arraycopy(fElementStack[cpu], 0, newStack, 0, fElementStack[cpu].length);
			fElementStack[cpu] = newStack;
		}
		fElementStack[cpu][fElementStackTop[cpu]] = element;
		fElementStackTop[cpu]++;
	}
	public void pop(int cpu) {
		if(cpu >= fMaxCPU || fElementStackTop[cpu] == 0) return;
		fElementStackTop[cpu]--;
		fElementStack[cpu][fElementStackTop[cpu]] = null;
	}
	public void purge(ITraceElement element, int cpu) {
		if(cpu >= fMaxCPU || fElementStackTop[cpu] == 0) return;
		// Removes every entry equal to the element, not just the first. With [A, B, C] and B
		// purged, C shifts down to index 1 and the count drops to 2.
		for(int i = fElementStackTop[cpu] - 1; i >= 0; i--) {
			if(fElementStack[cpu][i].equals(element)) {
				fElementStack[cpu][i] = null;
				if(i != fElementStackTop[cpu] - 1) 
					System.arraycopy(fElementStack[cpu], i + 1, fElementStack[cpu], i, fElementStack[cpu].length - (i + 1));
				fElementStackTop[cpu]--;
			}
		}
	}
	public int locate(ITraceElement element, int cpu) {
		if(cpu >= fMaxCPU || fElementStackTop[cpu] == 0) return -1;
		for(int i = fElementStackTop[cpu] - 1; i >= 0; i--) {
			if(fElementStack[cpu][i].equals(element)) 
				return i;
		}
		return -1;
	}
	/**
	 * Matches the exact runtime class, so subclasses of classToMatch are not found; the matching
	 * index nearest the top wins.
	 */
	public int locate(Class classToMatch, int cpu) {
		if(cpu >= fMaxCPU || fElementStackTop[cpu] == 0) return -1;
		for(int i = fElementStackTop[cpu] - 1; i >= 0; i--) {
			if(fElementStack[cpu][i].getClass().equals(classToMatch)) 
				return i;
		}
		return -1;
	}	
	public void swap(ITraceElement element, int cpu) {
		if(cpu >= fMaxCPU || fElementStackTop[cpu] == 0) return;
		fElementStack[cpu][fElementStackTop[cpu] - 1] = element;
	}
	public void swap(ITraceElement element, int cpu, int index) {
		// Only replaces an existing entry; an index at or past the entry count is ignored.
		if(cpu >= fMaxCPU || fElementStackTop[cpu] == 0 || index >= fElementStackTop[cpu]) return;
		fElementStack[cpu][index] = element;
	}
	public ITraceElement peek(int cpu) {
		if(cpu >= fMaxCPU) return null;
		// On an empty stack this asks for index -1, which yields null.
		return peek(cpu, fElementStackTop[cpu] - 1);
	}
	public ITraceElement peek(int cpu, int index) {
		if(cpu >= fMaxCPU || index < 0 || index >= fElementStackTop[cpu]) return null;
		return fElementStack[cpu][index];
	}	
	public int getStackCount(int cpu) {
		if(cpu >= fMaxCPU) return 0;
		return fElementStackTop[cpu];
	}
	/**
	 * Get a snapshot of the element stack
	 */
	public Object clone() {
		// Rebuilds each stack by pushing entries bottom up, so the copy has its own arrays but
		// shares the element objects.
		ActiveElementStack ret = new ActiveElementStack(fEventProvider);
		for(int i = 0; i < fMaxCPU; i++) {
			for(int j = 0; j < fElementStackTop[i]; j++) {
				ret.push(fElementStack[i][j], i);
			}
		}
		return ret;
	}
}
