package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.formatting;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

/**
 * Generic conversion utility class for converting data objects from extractors
 * into strings.
 */
public class DataToStringConverter {
    /**
     * Only static methods are offered, so no instances are ever created.
     */
    private DataToStringConverter() {
    }

    /**
     * Return the data from the given IDataResult as a string.
     * 
     * @param result the extracted data
     * @return the formatted string if the result is an IDataStringFormatter, otherwise the data's toString()
     */
    public final static String getDataAsString(IDataResult result) {
        if (result instanceof IDataStringFormatter) {
            return ((IDataStringFormatter) result).getFormattedString();
        }
        // A result that is not an IDataStringFormatter must hold non-null data, since toString()
        // is called on it directly.
        return result.getData().toString();
    }

    /**
     * Return the data for the given event and given key as a string.
     * This method uses the IDataExtractionManager & IDataExtractor objects to
     * retrieve the data to determine the string.
     * 
     * @param ev the event holding the data
     * @param key the key of the data field
     * @return the data as a string, or null if no extractor or no data was found
     */
    public final static String getDataAsString(TraceEvent ev, String key) {
        // get extractor for listed item
        IDataExtractor exc = ev.getEventProvider().getDataExtractionManager().getDataExtractor(ev);
        if (exc == null) {
            return null;
        }
        IDataResult res = exc.getDataResult(key, ev.getDataArray(), 0, ev.isLittleEndian());
        if (res == null) {
            return null;
        }
        return getDataAsString(res);
    }

    /**
     * Return the entire event as a data string key.
     * This method uses the keys for each data item registered and aggregates
     * the key & value pairs into one string.
     * @param ev The event to stringify
     * @param keys The keys to include, or null to use all keys of the event
     * @param keySeperator A seperator to be used between key and value
     * @param valueSeperator A seperator to be used in between each key-value pair
     * @return A list of the event's data as key & value pairs
     */
    public final static String getKeyValueString(TraceEvent ev, String keys[], String keySeperator, String valueSeperator) {
        // get extractor for listed item
    	IDataExtractor exc = ev.getEventProvider().getDataExtractionManager().getDataExtractor(ev);
    	// A missing extractor or a null separator gives null rather than a partial string.
    	if (exc == null || valueSeperator == null || keySeperator == null) {
    		return null;
    	}
    	
    	// Null keys means every key the extractor reports for this event.
    	if (keys == null){
    		keys = exc.getAllKeys(ev);
    		if (keys == null) {
    			return null;
    		}
    	}
    	// The initial capacity allows about 20 characters per pair, e.g. 5 keys reserve 100
    	// characters.
    	StringBuffer buf = new StringBuffer(20 * keys.length);
    	byte[] data = ev.getDataArray();
    	boolean bigEndian = ev.isLittleEndian();
    	IDataResult res;
    	boolean first = true;
    	String dataStr;
    	for (int i = 0; i < keys.length; i++) {
    		// we know about pid_of_owner, don't duplicate
    		if (keys[i].equals("pid_of_owner")) {
        		continue;
    		}
    		
    		res = exc.getDataResult(keys[i], data, 0, bigEndian);
    		// Keys with no result or null data are dropped entirely, with no separator left
    		// behind.
    		if (res == null || res.getData() == null) {
                continue;
            }
            
            dataStr = DataToStringConverter.getDataAsString(res);

            // The value separator goes only between pairs, e.g. keys a=1 and b=2 with "=" and ", "
            // give "a=1, b=2". No keys, or all keys skipped, gives "".
            if (!first) {
                buf.append(valueSeperator);
            }
            else {
                first = false;
            }
            
            buf.append(keys[i]);
            buf.append(keySeperator);
            buf.append(dataStr);
            
        }
    	return buf.toString();
    }
}
