package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/**
 * IDataExtractor is an interface that is able to extract specific information
 * from raw data and return it in a meaningful manner.  IDataExtractors are
 * provided from IDataProviders for a specific IEvent type, and are not able
 * to extract information from any other IEvent type.  Inorder to get information
 * from an event of another type, an IDataExtractor should be obtained from the
 * correct IDataProvider for the given IEvent type. 
 */
public interface IDataExtractor {
    /**
     * This method will return the IDataDefinition for the specified key.
     * @param key The key associated with the specific data field.
     * @return The corresponding IDataDefinition object or null if the specified key does not exist.
     */
    public IDataDefinition getDataDefinition(String key);
    /**
     * This method will return all IDataDefinitions associated with the event.
     * @param event The event whose data definitions are requested
     * @return The array of all IDataDefinition objects for the event.
     */
    public IDataDefinition[] getAllDataDefinitions(TraceEvent event);
    /**
     * This method is responsible for extracting all the keys relevant to the specified event.
     * Loggers are responsible for providing this method as an easy way to obtain the keys
     * of published fields and an efficient way to determine the existence of a certain 
     * published field.  A zero length string array is acceptable indicating that the extractor
     * does not have keys.
     * Special cases:
     * - IDataIterator will be treated specially because they hold a sequence of IDataSets 
     * associated with its assigned key.
     * @param event The event to determine the keys for.
     * @return The string array containing the keys for the specified event or null if it cannot
     * be determined if this extractor has keys.
     */
    public String[] getAllKeys(TraceEvent event);
    /**
     * This is the core method of this interface.  Given raw data and a key, this method is responsible
     * for providing one of the specified returned IDataResult types.  The extractor should only be able to
     * parse specific data based on the initiating event's type, identified by the IDataProvider that returned 
     * the extractor.
     * @param key The key indentifying what data to extract and return.
     * @param data The raw event data from which to extract the value.
     * @param offset The offset into the raw data.
     * @param bigEndian The byte order flag of the raw data.
     * @return An consistent data object as defined by an IDataResult.
     */
    public IDataResult getDataResult(String key, byte[] data, int offset, boolean bigEndian);
}
