/*
 * Adds a string field, process, that names the process for the pid already supplied by another
 * member of the same compound extractor. The constructor fails unless the provider has a Neutrino
 * element assigner, so every instance holds one. getDataResult asks the compound extractor for the
 * integer pid of the same event data and looks it up in that assigner. Any missing step yields
 * null rather than an error.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IContextDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;

/**
 * Based on existing PID field, extract the Process Name 
 */
public class ProcessNameDataExtractor implements IContextDataExtractor {
	
	/**
	 * Resolves full pids to process elements; it is non-null once construction succeeds.
	 */
	NTOTraceEventElementAssigner fOwnerAssigner;
	/**
	 * Queried back for the pid value of the event this extractor is asked about.
	 */
	CompoundDataExtractor fCompoundDataExtractor;

	static final String DATA_KEY = "process";
	static final ProcessNameDataDefinition DATA_DEFINITION = new ProcessNameDataDefinition();
	static final IDataDefinition ALL_DATA_DEFINITION[] = new IDataDefinition[]{DATA_DEFINITION};
	static final String ALL_DATA_KEYS[] = new String[]{DATA_KEY};
	
	/**
	 * Throws a plain Exception when the provider has no Neutrino assigner; the contribution
	 * catches it and skips registration.
	 */
	public ProcessNameDataExtractor(ITraceEventProvider provider, CompoundDataExtractor compoundDataExtractor) throws Exception{
		fCompoundDataExtractor = compoundDataExtractor;
		
		// Get the Neutrino Data Owner Assigner, if it doesn't exist, we don't want it.
		fOwnerAssigner = (NTOTraceEventElementAssigner)provider.getTraceEventElementAssigner(NTOTraceEventElementAssigner.class);
		if (fOwnerAssigner == null) {
			throw new Exception("Not a neutrino system");
		}
	}
	
	public IDataDefinition getDataDefinition(String key) {
		if(!key.equals(DATA_KEY))
			return null;
		return DATA_DEFINITION;
	}

	public IDataDefinition[] getAllDataDefinitions(TraceEvent fragment) {
		return ALL_DATA_DEFINITION;
	}

	public String[] getAllKeys(TraceEvent fragment) {
		return ALL_DATA_KEYS;
	}

	public IDataResult getDataResult(String key, byte[] currentData,
			int currentOffset, boolean endianness) {
		// No event context means no pid lookup through the compound extractor, so there is no
		// name.
		return null;
	}
	
	public IDataResult getDataResult(String key, byte[] currentData,
			int currentOffset, boolean endianness, TraceEvent fragment) {
		if(!key.equals(DATA_KEY))
			return null;
		
		// type 2: integer data
		IDataResult pidResult = fCompoundDataExtractor.getDataResult("pid", currentData, currentOffset, endianness, fragment);
		// Only an integer result (type 2) is used; a pid delivered in any other form gives no
		// name.
		if(pidResult==null || pidResult.getType() != 2)
			return null;
		
		Number pidData = (Number)pidResult.getData();
		if(pidData == null)
			return null;
		
		int pid = pidData.intValue();
		
		// An unknown pid has no process element and yields null.
		TraceProcessElement processElement = fOwnerAssigner.getProcessElement(pid);
		if(processElement == null)
			return null;
		
		return new DataResult(DATA_KEY, processElement.getName());
	}

	static class ProcessNameDataDefinition implements IDataDefinition{

		public String getKey() {
			return DATA_KEY;
		}

		// type 1: string data
		public int getType() {
			return 1;
		}
		
	}

}
