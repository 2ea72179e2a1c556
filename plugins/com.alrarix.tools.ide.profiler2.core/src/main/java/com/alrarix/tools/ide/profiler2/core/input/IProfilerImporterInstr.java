/*
 * Extends the base importer with instrumentation input: cycle counts, a CPU-profiling switch, dump
 * and thread-start addresses, and a per-event record call that returns an AggrRecord.
 */
package com.alrarix.tools.ide.profiler2.core.input;

import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;

public interface IProfilerImporterInstr extends IProfilerImporter {
	void setCycles(long cycles);
	
	AggrRecord record(int traceType, long time, long addr, int size, long caller, 
			int flags, long timestamp);
	
	void setDumpAddr(Long dumpAddr);
	
	void setThreadStartAddr(Long threadStartAddr);
	
	void setThreadName(int tid, String threadName);
	
	void setCpuProfiling(boolean cpu);
}
