/*
 * Interprets a user event payload either as a zero-terminated printable ASCII string or, when it
 * is not one, as two 4-byte values, d0 and d1. getDataString decides which shape applies, so the
 * keys and definitions offered change per event, and with no event the numeric pair is assumed.
 * The static d0 and d1 definitions also hold the last extracted value, which is read back right
 * after extractData.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ByteOffsetTypedDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

public class UserEventFormatDataExtractor implements IDataExtractor {

	private static final String STRING_KEY = "string";
	private static final String D0_KEY = "d0";
	private static final String D1_KEY = "d1";
	
	// type 1: string data, type 4: 4-byte data
	private static final ByteOffsetTypedDataResult stringDefinition = new ByteOffsetTypedDataResult(STRING_KEY,1,0,true,0,0);
	private static final ByteOffsetTypedDataResult d0Definition = new ByteOffsetTypedDataResult(D0_KEY,4,1,false,1,-1);
	private static final ByteOffsetTypedDataResult d1Definition = new ByteOffsetTypedDataResult(D1_KEY,4,1,false,1,-1);
	
	public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
		if(event == null){
			return new IDataDefinition[]{d0Definition,d1Definition};
		}
		// For a payload of 'h', 'i', 0, the string is "hi", so only the string key is offered.
		String result = getDataString(event.getDataArray(), 0, event.isLittleEndian());
		if(result != null){
			return new IDataDefinition[]{stringDefinition};
		}else{
			return new IDataDefinition[]{d0Definition,d1Definition};
		}
	}

	public String[] getAllKeys(TraceEvent event) {
		if(event == null){
			return new String[]{D0_KEY,D1_KEY};
		}
		String result = getDataString(event.getDataArray(), 0, event.isLittleEndian());
		if(result != null){
			return new String[]{STRING_KEY};
		}else{
			return new String[]{D0_KEY,D1_KEY};
		}
	}

	public IDataDefinition getDataDefinition(String key) {
		if(STRING_KEY.equals(key))
			return stringDefinition;
		if(D0_KEY.equals(key))
			return d0Definition;
		if(D1_KEY.equals(key))
			return d1Definition;
		
		return null;
	}

	public IDataResult getDataResult(String key, byte[] currentData,
			int currentOffset, boolean endianness) {
		String result = getDataString(currentData, currentOffset, endianness);
		// The string key is answered even when the payload is not a string; the result then
		// carries null data.
		if(STRING_KEY.equals(key)){
			return new DataResult(STRING_KEY,result);
		}
		if(result == null){
			if(D0_KEY.equals(key)){
				// A non-zero return from extractData is taken to mean a value was read into
				// d0Definition.
				if(d0Definition.extractData(currentData, currentData.length, currentOffset, endianness, false)!=0)
					return new DataResult(d0Definition.getKey(), d0Definition.getType(), d0Definition.getData(), d0Definition.getFormatHint());
			}
			if(D1_KEY.equals(key)){
				// d1 starts right after d0, at currentOffset plus d0's data size.
				if(d1Definition.extractData(currentData, currentData.length, currentOffset+d0Definition.getDataSize(), endianness, false)!=0)
					return new DataResult(d1Definition.getKey(), d1Definition.getType(), d1Definition.getData(), d1Definition.getFormatHint());
			}
		}
		return null;
	}
	
	/** Returns the printable ASCII text up to the first zero byte, or null if other bytes are found or the data starts with a zero byte. */
	private String getDataString(byte[] data, int offset, boolean endianness){
		StringBuffer sb = new StringBuffer();
		// If offset is at or past the end of data, the loop never runs and an empty string, not
		// null, is returned. Text that runs to the end without a zero byte is returned whole.
		for(int i = offset; i < data.length; i++){
			if(data[i] == 0)
				return i == offset ? null : sb.toString();
			if(data[i]<0x20 || data[i]>0x7e)
				return null;
			sb.append((char)data[i]);
		}
		return sb.toString();
	}

}
