/*
 * Keeps, for each CPU, a stack of the trace elements active on it, with the running one on top.
 * Callers push and pop as elements start and stop, purge or swap entries out of order, and read
 * entries through peek, while the arrays grow on demand. Any CPU index at or above the provider's
 * CPU count is ignored, and clone copies the stacks so a trace position can be saved.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

public final class ActiveElementStack 
{
	/*
	 * Small class that maintains the stack of active elements as
	 * they run in the system.
	 */

	ITraceEventProvider fEventProvider;
	/**
	 * One array per CPU, of which only the first fElementStackTop[cpu] slots are live.
	 */
	ITraceElement[][] fElementStack;
	int[] fElementStackTop;
	int fMaxCPU;
	
	public ActiveElementStack(ITraceEventProvider provider) {
		fEventProvider = provider;
		fMaxCPU = fEventProvider.getCPUCount();
		fElementStack = new ITraceElement[fMaxCPU][1];
		fElementStackTop = new int[fMaxCPU];
	}
	
	public void push(ITraceElement element, int cpu) {
		if(cpu >= fMaxCPU) {
			return;
		}
		// A full array doubles, so length 1 holding one element grows to 2, then to 4 on the next
		// overflow.
		if(fElementStackTop[cpu] >= fElementStack[cpu].length) {
			int newlength = fElementStack[cpu].length * 2;
			if(newlength == 0) newlength = 1;
			ITraceElement[] newStack = new ITraceElement[newlength];
			System.arraycopy(fElementStack[cpu], 0, newStack, 0, fElementStack[cpu].length);
			fElementStack[cpu] = newStack;
		}
		fElementStack[cpu][fElementStackTop[cpu]] = element;
		fElementStackTop[cpu]++;
	}
	
	public void pop(int cpu) {
		if(cpu >= fMaxCPU) return;
		if(fElementStackTop[cpu] == 0) return;
		fElementStackTop[cpu]--;
		fElementStack[cpu][fElementStackTop[cpu]] = null;
	}
		
	/**
	 * Removes every equal entry, not just the topmost, and shifts the entries above each match
	 * down, so [A, B, A] purged of A becomes [B].
	 */
	public void purge( ITraceElement element, int cpu ) {
		if(cpu >= fMaxCPU) return;
		if(fElementStackTop[cpu] == 0) return;
		for(int i = fElementStackTop[cpu] - 1; i >= 0; i--) {
			if(fElementStack[cpu][i].equals(element)) {
				fElementStack[cpu][i] = null;
				if(i != fElementStackTop[cpu] - 1) {
					System.arraycopy(fElementStack[cpu], i + 1, fElementStack[cpu], i, fElementStack[cpu].length - (i + 1));
				}
				fElementStackTop[cpu]--;
			}
		}
	}

	public int locate(ITraceElement element, int cpu) {
		if(cpu >= fMaxCPU) return -1;
		if(fElementStackTop[cpu] == 0) return -1;
		// Scans from the top down, so the match nearest the top wins.
		for(int i = fElementStackTop[cpu] - 1; i >= 0; i--) {
			if(fElementStack[cpu][i].equals(element)) {
				return i;
			}
		}
		return -1;
	}

	public int locate(Class classToMatch, int cpu) {
		if(cpu >= fMaxCPU) return -1;
		if(fElementStackTop[cpu] == 0) return -1;
		for(int i = fElementStackTop[cpu] - 1; i >= 0; i--) {
			// Matches the exact runtime class only, so subclasses do not match.
			if(fElementStack[cpu][i].getClass().equals(classToMatch)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces the top entry in place and leaves the count unchanged.
	 */
	public void swap(ITraceElement element, int cpu) {
		if(cpu >= fMaxCPU) return;
		if(fElementStackTop[cpu] == 0) return;
		fElementStack[cpu][fElementStackTop[cpu]-1] = element;
	}

	public void swap(ITraceElement element, int cpu, int index) {
		if(cpu >= fMaxCPU) return;
		if(fElementStackTop[cpu] == 0) return;
		if(index >= fElementStackTop[cpu]) return;
		fElementStack[cpu][index] = element;
	}

	public ITraceElement peek(int cpu) {
		if(cpu >= fMaxCPU) return null;
		// An empty stack gives index -1, which peek(cpu, index) turns into null.
		return peek(cpu, fElementStackTop[cpu] -1);
	}

	public ITraceElement peek(int cpu, int index) {
		if(cpu >= fMaxCPU || index < 0 || index >= fElementStackTop[cpu]) return null;
		return fElementStack[cpu][index];
	}
	
	public int getStackCount(int cpu) {
		if(cpu >= fMaxCPU) return 0;
		return fElementStackTop[cpu];
	}

	@Override
	public Object clone() {
		// Only live entries are copied into the new arrays, and the elements themselves are shared
		// rather than duplicated.
		ActiveElementStack ret = new ActiveElementStack(fEventProvider);
		for(int cpu = 0; cpu < fMaxCPU; cpu++) {
			ret.fElementStackTop[cpu] = fElementStackTop[cpu];
			if(fElementStackTop[cpu] > ret.fElementStack[cpu].length) {
				ret.fElementStack[cpu] = new ITraceElement[fElementStackTop[cpu]];
			}
			System.arraycopy(fElementStack[cpu], 0, ret.fElementStack[cpu], 0, fElementStackTop[cpu]);
		}

		return ret;
	}
	
}
