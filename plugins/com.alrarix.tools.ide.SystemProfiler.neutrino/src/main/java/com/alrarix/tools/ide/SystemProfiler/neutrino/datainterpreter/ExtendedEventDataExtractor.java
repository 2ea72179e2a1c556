package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ByteOffsetTypedDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.StringFormatDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin.PropertiesEventDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IContextDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An extended data result provider allows data from custom user events to be interpreted in the same
 * way as built-in or properties defined events.
 * 
 * The interpreter is set to linear representation of data in the event. It creates two
 * offsets where the data can start, one for 4 byte address sizes and another for 8 byte
 * address sizes.
 * 
 * A format and offset can be passed.
 * 
 * The format has a <data type> <key> format where each descriptor represents a Key
 * that can be referenced.
 * 
 * An offset of -1 represents that the field doesn't exist in that mode of addressing.
 * 
 * Conditions can be added based on getting data out of the buffer given a Key and
 * then comparing the output to a value.
 * 
 * Enum's are mapped on a Key basis.
 */
public class ExtendedEventDataExtractor implements IContextDataExtractor {

	/**
	 * A key to extract from the event and the value its data must equal.
	 */
	private class Condition {
		String key;
		Object value;
		
		Condition(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}
	
	/**
	 * One named field. Its offset is relative to the start of this extractor's field block.
	 */
	private class DataKey {

		public String name;
		public String format;
		public Map<Object, String> enums;
		public ByteOffsetTypedDataResult dataDefinition;
		public int offset;
		
		/**
		 * Throws when the format cannot be converted, or does not parse to exactly one block.
		 */
		public DataKey(String name, String format, int initialOffset) throws Exception {
			this.name = name;
			this.format = calculateFormat(format);
			this.offset = initialOffset;
			
			if (this.format == null) {
				throw new Exception("Invalid format specified: " + format);
			}
			
			// The format and name are joined into a single "<type> <key>" descriptor for parsing.
			ByteOffsetTypedDataResult[] results = StringFormatDataExtractor.getBlocksFromFormattedString(this.format + " " + this.name);
			
			if (results.length == 1) {
				this.dataDefinition = new DataKeyDataDefinition(results[0]);
			} else {
				throw new Exception("Unable to properly parse format for data key " + name);
			}
		}
		
		/**
		 * Reports the DataKey name as its key, and maps raw values through the key's enums.
		 */
		private class DataKeyDataDefinition extends ByteOffsetTypedDataResult {

			public DataKeyDataDefinition(ByteOffsetTypedDataResult result) {
				super(result.getKey(), result.getDataSize(), result.getCount(), result.isSigned(), result.getFormatHint(), result.getByteOffset());
			}
			
			public String getKey() {
				return DataKey.this.name;
			}
			
			/**
			 * Reflects the last extracted value: type 1 when that value has an enum string,
			 * otherwise the underlying type.
			 */
			public int getType() {
				
				// values mapped to an enum string are reported as type 1
				if (enums != null && !enums.isEmpty()) {
					if (enums.containsKey(super.getData())) {
						return 1;
					}
				}
				
				return super.getType();
			}
			
			public Object getData() {
				Object d = super.getData();
				
				if (enums != null && enums.containsKey(d)) {
					return enums.get(d);
				}
				
				return d;
			}
			
		}
		
		/**
		 * Returns null when an old-style string converts to fewer than two parts; the constructor
		 * then throws.
		 */
		private String calculateFormat(String extractionString) {
			// find out what the format is
			// is this key a new format style key?
			if (PropertiesEventDataExtractor.isNewFormatStyleString(extractionString)) {
				return extractionString;
			} else {
				String[] parts = PropertiesEventDataExtractor.convertOriginalFormatToFormattedString(extractionString);
				
				if (parts != null && parts.length > 1) {
					return parts[1];
				}
				
				return null;
			}
		}

		public void addEnum(Object key, String enumString) {
			if (enums == null) {
				enums = new HashMap<Object, String>();
			}
			
			enums.put(key, enumString);
		}

		public int getOffset() {
			return offset;
		}
		
		public int getDataSize() {
			return dataDefinition.getDataSize();
		}
	}
	
	int offset;
	int wideOffset;
	
	List<Condition> conditions;
	Map<String, DataKey> keyDataMap;
	
	/**
	 * 
	 * @param format either old style format, or a TraceFormattedString based format
	 * @param offset the offset where data begins
	 */
	public ExtendedEventDataExtractor(String format, int offset, int wideOffset) throws Exception {
		
		// store these
		this.offset = offset;
		this.wideOffset = wideOffset;
		
		// interpret format
		String[] parts = format.split(" ");
		// The format must be pairs of "<type> <key>". Splitting on a single space means doubled
		// spaces produce extra empty parts.
		if (parts.length % 2 != 0) {
			throw new Exception("Invalid format");
		}
		
		// create data keys
		keyDataMap = new HashMap<String, DataKey>();
		// Keys are laid out back to back in format order. For example, if the first key's data
		// size is 4, the second starts at 4. A repeated name replaces the earlier map entry, but
		// its size still advances the offset.
		int initOffset = 0;
		
		// register keys
		for (int i = 0; i < parts.length; i+=2) {
			DataKey key = new DataKey(parts[i+1], parts[i], initOffset);
			keyDataMap.put(parts[i+1], key);
			initOffset += key.getDataSize();
		}
	}
	
	public void addCondition(String key, Object value) {
		
		if (conditions == null) {
			conditions = new ArrayList<Condition>();
		}
		
		conditions.add(new Condition(key, value));
	}
	
	public void addEnum(String key, Object value, String enumString) throws Exception {
		
		DataKey theKey = null;
		
		// A null key is allowed only when exactly one key exists. An unknown key name is silently
		// ignored.
		if (key == null) {
			// requires that the data result only has one key
			if (keyDataMap.size() == 1) {
				theKey = keyDataMap.values().iterator().next();	
			} else {
				throw new Exception("You need to specific the name of enum when a format is passed that contains more than one key.");
			}	
		} else {
			theKey = keyDataMap.get(key);
		}
		
		if (theKey != null) {
			theKey.addEnum(value, enumString);
		}
	}

	/**
	 * Empty when the conditions fail. The order follows HashMap iteration.
	 */
	public IDataDefinition[] getAllDataDefinitions(TraceEvent aTE) {
		
		if (!areConditionsMet(aTE)) return new IDataDefinition[0];

		// create array to store definitions
		Collection<DataKey> collection = keyDataMap.values();
		IDataDefinition[] keys = new IDataDefinition[collection.size()];
		int i = 0;
		
		// loop and add each definition to the array
		for (DataKey key : collection) {
			keys[i++] = key.dataDefinition;
		}
		
		return keys;
	}
	
	public String[] getAllKeys(TraceEvent aTE) {
		if (!areConditionsMet(aTE)) return new String[0];
		
		// return copy of key set
		return keyDataMap.keySet().toArray(new String[keyDataMap.size()]);
	}
	
	/**
	 * A null event never meets the conditions, even when none are set.
	 */
	private boolean areConditionsMet(TraceEvent aTE) {
		
		if (aTE == null) return false;
		
		// if there are no conditions, return true
		if (conditions == null || conditions.isEmpty()) return true;
		
		// run through each of the conditions
		IDataExtractor extractor = aTE.getEventProvider().getDataExtractionManager().getDataExtractor(aTE);
		
		for (Condition condition : conditions) {
			// Each condition reads the event through its own extractor from offset 0, then
			// compares with equals. Every condition must match.
			IDataResult result = extractor.getDataResult(condition.key, aTE.getDataArray(), 0, aTE.isLittleEndian());
			// there must be a result, and the result must match
			if (result == null || !condition.value.equals(result.getData())) {
				return false;
			}
		}
		
		// all conditions are met, return true
		return true;
	}
	
	/**
	 * Return the definition for the specified key.
	 * 
	 * @return IDataDefinition for the specified key, will return null if key doesn't exist 
	 */
	public IDataDefinition getDataDefinition(String aKey) {
		IDataDefinition result = null;
		DataKey key = keyDataMap.get(aKey);
		
		if (key != null) {
			result = key.dataDefinition;
		}
		
		return result;
	}
	
	/**
	 * Returns null for an unknown key, for unmet conditions, when the field is absent (-1) in this
	 * addressing mode, or when extraction yields 0.
	 */
	public IDataResult getDataResult(String aKey, byte[] aDataArray,
			int aDataOffset, boolean isLittleEndian, TraceEvent aTE) {
		// lookup the key in the map and return the data
		DataKey key = keyDataMap.get(aKey);
		
		if (key == null) {
			return null;
		}
		
		if (!areConditionsMet(aTE)) return null;
		
		IDataResult result = null;
		
		// determine the offset to use based off of the pointer size of the bin file
		int keyOffset = aDataArray.length - aDataOffset > 8 ? wideOffset : offset;
		
		
		if (keyOffset == -1) return null;
		
		// using the new data definition, extract the data appropriately
		if (key.dataDefinition.extractData(aDataArray, aDataArray.length, aDataOffset + keyOffset + key.getOffset(), isLittleEndian, false) != 0) {
			result = new DataResult(key.dataDefinition.getKey(), key.dataDefinition.getType(), key.dataDefinition.getData(), key.dataDefinition.getFormatHint());
		}
		
		return result;
	}

	/**
	 * Conditions need the event, so only the overload that takes a TraceEvent is supported.
	 */
	public IDataResult getDataResult(String aKey, byte[] aDataArray, int aDataOffset,
			boolean isLittleEndian) {
		throw new UnsupportedOperationException();
	}

}
