/*
 * Maps trace event class/code pairs to label data keys and display patterns, either globally in
 * the plugin preference store or per resource in persistent properties. Each mapping is stored as
 * indexed properties (class, code, pattern and numbered data keys per entry), and readers walk
 * indices until the first missing one. A lookup builds and caches a per-resource hash of
 * class/code to keys and pattern, merging local entries ahead of global ones when the resource
 * uses global labels. Every setter purges the affected caches and then notifies registered
 * listeners. Resources may also still carry a single-property format that is parsed on read and
 * removed on the next write.
 */
package com.alrarix.tools.ide.SystemProfiler.core.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.NeutrinoTraceEventNameInterpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class EventLabelManager {

	/**
	 * Serves both as the qualifier of resource persistent property names and as the prefix of
	 * preference store keys.
	 */
	static final String QUALIFIER = "com.alrarix.tools.ide.SP.eventlabels";
	/**
	 * Resource property holding "true" or "false" for whether the resource's labels are merged
	 * with the global mapping.
	 */
	static final QualifiedName QN_USE_GLOBAL   = new QualifiedName(QUALIFIER, "glb");

	static final String LOCAL_NAME_PREFIX = "ids.";
	/**
	 * Prefix of global preference keys, e.g. entry 0's class is stored under STR_EVENT_ID_LIST +
	 * "classId0" and its second data key under STR_EVENT_ID_LIST + "dataKey0_1".
	 */
	static final String STR_EVENT_ID_LIST = QUALIFIER + "." + LOCAL_NAME_PREFIX;
	static final String CLASS_ID_PROPERTY_KEY = "classId";
	static final String CLASS_CODE_PROPERTY_KEY = "classCode";
	static final String DISPLAY_PATTERN_PROPERTY_KEY = "displayPattern";
	static final String DATA_KEY_PROPERTY_KEY = "dataKey";

	static final String [] EMPTY_ARRAY = new String[0];

	/**
	 * Slots of the two-element Object arrays held as values in the cached per-resource hash maps.
	 */
	private static final int KEYS_INDEX = 0, PATTERN_INDEX = 1, ITEM_MAP_OBJECT_SIZE = 2;
	private static final String EVENT_TO_DATA_KEY_SEPERATOR = ": ";
	private static final String DATA_KEY_SEPERATOR = ", "; 

	/**
	 * Value object for one mapping entry; equals and hashCode compare all four fields, with the
	 * keys array compared element by element.
	 */
	public static final class EventLabelItem {
		public EventLabelItem (int eventClass, int eventCode, String [] eventKeys, String eventDisplayPattern) {
			this.eventClass = eventClass;
			this.eventCode = eventCode;
			this.eventKeys = eventKeys;
			this.eventDisplayPattern = eventDisplayPattern;
		}
		/**
		 * Combines the same fields equals compares, so equal items hash alike; the keys array uses
		 * the element-wise helper rather than identity.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + eventClass;
			result = prime * result + eventCode;
			result = prime * result + ((eventDisplayPattern == null) ? 0 : eventDisplayPattern.hashCode());
			result = prime * result + hashCode(eventKeys);
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final EventLabelItem other = (EventLabelItem) obj;
			if (eventClass != other.eventClass)
				return false;
			if (eventCode != other.eventCode)
				return false;
			if (eventDisplayPattern == null) {
				if (other.eventDisplayPattern != null)
					return false;
			} else if (!eventDisplayPattern.equals(other.eventDisplayPattern))
				return false;
			if (!Arrays.equals(eventKeys, other.eventKeys))
				return false;
			return true;
		}
		/**
		 * Element-wise hash with null elements counting as 0 and a null array as 0, matching the
		 * Arrays.equals comparison used in equals.
		 */
		private static int hashCode(Object[] array) {
			final int prime = 31;
			if (array == null) return 0;
			int result = 1;
			for (int index = 0; index < array.length; index++) {
				result = prime * result + ((array[index] == null) ? 0 : array[index].hashCode());
			}
			return result;
		}
		public int eventClass;
		public int eventCode;
		public String [] eventKeys;
		public String eventDisplayPattern;
	}

	private EventLabelManager() {}

	/**
	 * Lazily creates the single shared instance; the method is synchronized so concurrent first
	 * calls create only one.
	 */
	public static synchronized EventLabelManager getEventLabelManager() {
		if (fGlobalEventLabel == null) {
			fGlobalEventLabel = new EventLabelManager();
		}
		return fGlobalEventLabel;	
	}

	public void setEventLabelMapping(IResource resource, EventLabelItem[] labelMapping)
	{
		// A null resource means the global mapping in the preference store.
		if (resource != null) {
			// A failed local write is logged, but the cache is still purged and listeners are
			// still notified.
			try { setLocalEventLabelMappings(resource, labelMapping); } catch (Exception e) {
				SystemProfilerCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.SystemProfiler.core", "Unable to save event label mapping", e));
			}
		} else {
			setGlobalEventLabelMappings(labelMapping);
		}
		// With a null resource this clears every cache, since resource maps that merge in global
		// labels would otherwise keep stale global entries.
		purgeResourceMap(resource);
		fireChangeNotification(resource);
	}

	/**
	 * Writes entries 0..n-1 as indexed properties, then removes leftovers from a longer previous
	 * mapping; without the cleanup, readers, which stop at the first missing index, would still
	 * see the old extra entries.
	 */
	private void setLocalEventLabelMappings(IResource resource, EventLabelItem[] labelMapping) throws CoreException {
		// A null eventKeys array in any item throws here, and properties already written for
		// earlier entries stay set.
		for (int i = 0; i < labelMapping.length; i++) {
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i), Long.toString(labelMapping[i].eventClass));
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_CODE_PROPERTY_KEY + i), Long.toString(labelMapping[i].eventCode));
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DISPLAY_PATTERN_PROPERTY_KEY + i), labelMapping[i].eventDisplayPattern);
			for (int j = 0; j < labelMapping[i].eventKeys.length; j++) {
				resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + j), labelMapping[i].eventKeys[j]);
			}
			// Blank out any keys that may still exist in the old label.
			for (int j = labelMapping[i].eventKeys.length; resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + j)) != null; j++) {
				resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + j), null);
			}
		}
		// Blank out any labels that may still exist in the old mapping.
		for (int i = labelMapping.length; resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i)) != null; i++) {
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i), null);
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_CODE_PROPERTY_KEY + i), null);
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DISPLAY_PATTERN_PROPERTY_KEY + i), null);
			for (int j = 0; resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + j)) != null; j++) {
				resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + j), null);
			}
		}
		// Just in case there is some historical detritus lying around...
		resource.setPersistentProperty(QN_EVENT_LIST, null);
	}

	/**
	 * Mirrors the local writer on the preference store, where an absent key reads back as the
	 * empty string and setToDefault removes a value.
	 */
	private void setGlobalEventLabelMappings(EventLabelItem[] labelMapping) {
		IPreferenceStore store = SystemProfilerCorePlugin.getDefault().getPreferenceStore();
		for (int i = 0; i < labelMapping.length; i++) {
			store.setValue(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i, Long.toString(labelMapping[i].eventClass));
			store.setValue(STR_EVENT_ID_LIST + CLASS_CODE_PROPERTY_KEY + i, Long.toString(labelMapping[i].eventCode));
			store.setValue(STR_EVENT_ID_LIST + DISPLAY_PATTERN_PROPERTY_KEY + i, labelMapping[i].eventDisplayPattern);
			for (int j = 0; j < labelMapping[i].eventKeys.length; j++) {
				store.setValue(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + j, labelMapping[i].eventKeys[j]);
			}
			// Resets data keys beyond the new count, e.g. an entry shrinking from three keys to
			// one resets dataKey0_1 and dataKey0_2.
			for (int j = labelMapping[i].eventKeys.length; !store.getString(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + j).equals(""); j++) {
				store.setToDefault(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + j);
			}
		}
		for (int i = labelMapping.length; !store.getString(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i).equals(""); i++) {
			store.setToDefault(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i);
			store.setToDefault(STR_EVENT_ID_LIST + CLASS_CODE_PROPERTY_KEY + i);
			store.setToDefault(STR_EVENT_ID_LIST + DISPLAY_PATTERN_PROPERTY_KEY + i);
			for (int j = 0; !store.getString(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + j).equals(""); j++) {
				store.setToDefault(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + j);
			}
		}
		// Just in case there is some historical detritus lying around...
		store.setToDefault(STR_EVENT_ID_LIST.substring(0, STR_EVENT_ID_LIST.length()-1));
	}

	/**
	 * A local read failure is logged and yields an empty array; the global mapping instead falls
	 * back to getDefaultMapping when nothing is stored, so the global result is never empty.
	 */
	public EventLabelItem[] getEventLabelMapping(IResource resource) {
		EventLabelItem[] results = (EventLabelItem[]) null;

		if (resource != null) {
			try {
				results = getLocalEventLabelMappings(resource);
			} catch (Exception e) {
				SystemProfilerCorePlugin.log(new Status(IStatus.WARNING, "com.alrarix.tools.ide.SystemProfiler.core", "Unable to load event label mapping", e));
				results = new EventLabelItem[0];
			}
		} else {
			results = getGlobalEventLabelMappings();
			if (results.length == 0) {
				results = getDefaultMapping();
			}
		}
		return results;
	}
	/**
	 * Reads entries until the first index whose class key is blank; a value that is not a decimal
	 * int makes Integer.parseInt throw out of this method uncaught.
	 */
	private EventLabelItem[] getGlobalEventLabelMappings() {
		List results = new ArrayList();
		IPreferenceStore store = SystemProfilerCorePlugin.getDefault().getPreferenceStore();
		for (int i = 0; !store.getString(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i).equals(""); i++) {
			String classId = store.getString(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i);
			String classCode = store.getString(STR_EVENT_ID_LIST + CLASS_CODE_PROPERTY_KEY + i);
			String displayPattern = store.getString(STR_EVENT_ID_LIST + DISPLAY_PATTERN_PROPERTY_KEY + i);
			List keys = new ArrayList();
			// Data keys are read until the first blank one, so a blank key ends an entry's key
			// list early.
			for (int j = 0; !store.getString(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + j).equals(""); j++) {
				keys .add(store.getString(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + j));
			}
			results.add(new EventLabelItem(Integer.parseInt(classId), Integer.parseInt(classCode), (String[]) keys.toArray(new String[0]), displayPattern));
		}
		return (EventLabelItem[]) results.toArray(new EventLabelItem[0]);
	}

	/**
	 * Entries from the single-property format come first, followed by the indexed ones.
	 */
	private EventLabelItem[] getLocalEventLabelMappings(IResource resource) throws CoreException {
		List results = new ArrayList();

		// Because eventLabelMapToHash keeps the first entry for a class/code pair, single-property
		// entries win over indexed ones with the same pair.
		loadLocalHistorical(results, resource);
		for (int i = 0; resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i)) != null; i++) {
			String classId = resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i));
			String classCode = resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_CODE_PROPERTY_KEY + i));
			String displayPattern = resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DISPLAY_PATTERN_PROPERTY_KEY + i)); 
			List keys = new ArrayList();
			for (int j = 0; resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + j)) != null; j++) {
				keys.add(resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + j)));
			}
			results.add(new EventLabelItem(Integer.parseInt(classId), Integer.parseInt(classCode), (String[]) keys.toArray(new String[0]), displayPattern));
		}
		return (EventLabelItem[]) results.toArray(new EventLabelItem[0]);
	}

	/**
	 * Three fixed entries, each keyed on "function", with patterns built by
	 * getDefaultDisplayPattern; a new array is built on every call.
	 */
	public EventLabelItem[] getDefaultMapping() {
		return  new EventLabelItem[] {
				new EventLabelItem(2, 11, new String [] { new String("function") }, getDefaultDisplayPattern(2, 11, new String [] { new String("function") }) ), 
				new EventLabelItem(2, 12, new String [] { new String("function") }, getDefaultDisplayPattern(2, 12, new String [] { new String("function") }) ), 
				new EventLabelItem(4, 320, new String [] { new String("function") }, getDefaultDisplayPattern(4, 320, new String [] { new String("function") })) };
	}

	public boolean getDefaultUseGlobalSetting(){
		return true;
	}

	/**
	 * Returns false for a null resource and when reading the property fails, the default (true)
	 * when it is unset, and otherwise Boolean.valueOf, so any text other than "true" in any case
	 * gives false.
	 */
	public boolean getUseGlobalEventLabel(IResource resource)
	{
		if (resource == null) return false;

		try {
			String value = resource.getPersistentProperty(QN_USE_GLOBAL);
			if (value == null) return getDefaultUseGlobalSetting();
			else return Boolean.valueOf(value).booleanValue();
		} catch (Exception e) {}

		return false;
	}

	/**
	 * Stores the flag, then purges only this resource's caches, since merging changes only its own
	 * lookup map.
	 */
	public void setUseGlobalEventLabel(IResource resource, boolean value)
	{
		if (resource == null) return;

		try { resource.setPersistentProperty(QN_USE_GLOBAL, Boolean.toString(value)); } catch (Exception e) {
			SystemProfilerCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.SystemProfiler.core", "Unable to save event label setting", e));
		}
		purgeResourceMap(resource);
		fireChangeNotification(resource);
	}
	/**
	 * Builds and caches the resource's lookup map on first use; unknown class/code pairs give
	 * EMPTY_ARRAY, and a hit returns the array held in the cache rather than a copy.
	 */
	public String[] getLabelKeysForEvent(IResource resource, int eventClass, int eventCode){
		HashMap itemMap = null;
		itemMap = (HashMap) resourceMap.get(resource);
		if (itemMap == null){
			itemMap = makeResourceMap(resource);
			resourceMap.put(resource, itemMap);
		}
		Long key = makeKey(eventClass, eventCode);	
		Object [] items = (Object []) itemMap.get(key);
		if (items == null) return EMPTY_ARRAY;
		String [] ret = (String[]) items[KEYS_INDEX];
		if (ret == null) return EMPTY_ARRAY;
		return ret;
	}

	/**
	 * Same lookup as getLabelKeysForEvent but returns the pattern slot, with "" when the pair or
	 * its pattern is absent.
	 */
	public String getLabelDisplayPatternForEvent(IResource resource, int eventClass, int eventCode){
		HashMap itemMap = null;
		itemMap = (HashMap) resourceMap.get(resource);
		if (itemMap == null){
			itemMap = makeResourceMap(resource);
			resourceMap.put(resource, itemMap);
		}
		Long key = makeKey(eventClass, eventCode);	
		Object [] items = (Object []) itemMap.get(key);
		if (items == null) return "";
		String ret = (String) items[PATTERN_INDEX];
		if (ret == null) return "";
		return ret;
	}

	/**
	 * Stores null rather than removing, which the lookups treat the same as a missing entry and
	 * rebuild.
	 */
	private void purgeResourceMap(IResource resource){
		if (resource == null){
			resourceMap.clear();
			verticalLabelCount.clear();
		} else {
			resourceMap.put(resource, null);
			verticalLabelCount.put(resource, null);
		}
	}


	/**
	 * Global-only for a null resource; with global merging on, local items are passed first so
	 * they take precedence for a shared class/code pair.
	 */
	private HashMap  makeResourceMap(IResource resource){
		HashMap labelMap;

		if (resource == null){
			EventLabelItem [] globalItems = getEventLabelMapping(null);
			labelMap = eventLabelMapToHash(new EventLabelItem[][]{globalItems});

		} else if (getUseGlobalEventLabel(resource)){
			EventLabelItem [] labelItems = getEventLabelMapping(resource);
			EventLabelItem [] globalItems = getEventLabelMapping(null);
			labelMap = eventLabelMapToHash(new EventLabelItem[][]{labelItems,globalItems});
		} else {
			EventLabelItem [] labelItems = getEventLabelMapping(resource);
			labelMap = eventLabelMapToHash(new EventLabelItem[][]{labelItems});
		}

		return labelMap;
	}

	/**
	 * Packs class into the high 32 bits and code into the low 32, masking both so negative ints do
	 * not sign-extend; e.g. class 2, code 11 gives 2 << 32 | 11 = 8589934603.
	 */
	private Long makeKey(int eventClass, int eventCode){
		return new Long (((eventClass & 0xffffffffL) << 32) | (eventCode & 0xffffffffL));
	}

	/**
	 * Walks the arrays in order and keeps only the first item seen for each key, so earlier arrays
	 * override later ones.
	 */
	private HashMap eventLabelMapToHash(EventLabelItem [][] map){
		HashMap itemMap = new HashMap();
		for (int j = 0; j < map.length; j++){
			for (int i = 0; i < map[j].length; i++){
				Long key = makeKey(map[j][i].eventClass, map[j][i].eventCode);	
				Object [] mapData = (Object []) itemMap.get(key);
				if (mapData == null){
					mapData = new Object[ITEM_MAP_OBJECT_SIZE];
					mapData[PATTERN_INDEX] = map[j][i].eventDisplayPattern;
					// The keys array is copied into the entry, so later changes to the item's own
					// array do not reach the cache.
					mapData[KEYS_INDEX] = new String[map[j][i].eventKeys.length];
					System.arraycopy(map[j][i].eventKeys, 0, mapData[KEYS_INDEX], 0, ((String []) mapData[KEYS_INDEX]).length);
				}
				itemMap.put(key, mapData);
			}
		}
		return itemMap;
	}

	/**
	 * Duplicates, judged by equals, are ignored so a listener is notified once per change.
	 */
	public void addListener(IPropertyChangeListener listener){
		if (!fListenerList.contains(listener)){
			fListenerList.add(listener);
		}
	}
	public void removeListener(IPropertyChangeListener listener){
		fListenerList.remove(listener);
	}
	/**
	 * Sends EVENT_LABEL_CONFIGURATION with a null old value and the changed resource as new value,
	 * null meaning the global mapping changed.
	 */
	private void fireChangeNotification(IResource resource){
		int len = fListenerList.size();
		if (len == 0 ) return;
		PropertyChangeEvent change = new PropertyChangeEvent(this, EVENT_LABEL_CONFIGURATION, null, resource);
		// Iterates a snapshot so listeners may add or remove listeners while being notified.
		IPropertyChangeListener [] listeners = (IPropertyChangeListener[]) fListenerList.toArray(new IPropertyChangeListener[len]);
		for (int i = 0; i < len; i++){
			// Each listener's exception is swallowed so the rest are still notified.
			try {
				listeners[i].propertyChange(change);
			} catch (Exception e){
			}
		}
	}
	
	/**
	 * Builds "<event name>: " followed by the variable expression of each key joined by ", "; with
	 * no keys the result ends in ": ".
	 */
	public String getDefaultDisplayPattern(int eventClass, int eventCode, String[] keys) {
		ITraceEventNameInterpreter nameInterpreter = new NeutrinoTraceEventNameInterpreter(null);
		StringBuffer buf = new StringBuffer(nameInterpreter.getEventString(eventClass, eventCode));
		buf.append(EVENT_TO_DATA_KEY_SEPERATOR);
		for(int i = 0; i < keys.length; i++) {
			buf.append(EventLabelVariableSubstitutionManager.getInstance().generateVariableExpression(keys[i]));
			if(i != keys.length-1) {
				buf.append(DATA_KEY_SEPERATOR);
			}
		}
		return buf.toString();
		
	}
	
	/**
	 * @param resource the resource for which the count is requested
	 * @return the maximum number of lines in any display pattern of the event label mapping
	 */
	public int getVerticalLabelCount(IResource resource) {
		// Cached counts are reused until purgeResourceMap clears them.
		Integer count = (Integer)verticalLabelCount.get(resource);
		if(count != null) {
			return count.intValue();
		}
		
		// A resource with global merging on is counted from the global mapping alone, and a null
		// resource also reads global since getUseGlobalEventLabel returns false for it.
		EventLabelItem[] eventLabelMapping = getEventLabelMapping(getUseGlobalEventLabel(resource) ? null : resource);
		int result = 0;
		for (int i = 0; i < eventLabelMapping.length; i++) {
			result = Math.max(result, countNewlines(eventLabelMapping[i].eventDisplayPattern));
		}
		verticalLabelCount.put(resource, new Integer(result)); 
		return result; 
	}
	
	/**
	 * Cache of line counts keyed by resource, with null as the key for the global mapping.
	 */
	private final Map verticalLabelCount = new HashMap(); 

	/**
	 * @param string
	 * @return the number of lines
	 */
	private int countNewlines(String string) {
		// A pattern with no line break sequences counts as one line, as does the empty string.
		return splitOnNonEscapedNewlines(string).length;
	}
	
	/**
	 * @param stringToSplit
	 * @return the string split on "\n" sequences that are not escaped by a preceding backslash
	 */
	private String[] splitOnNonEscapedNewlines(String stringToSplit) {
		// Splits on the two-character sequence backslash followed by n, not on an actual newline
		// character.
		List results = new ArrayList();
		// The Java literal yields the regex \\n, which matches one literal backslash followed by
		// n.
		Pattern newLinePattern = Pattern.compile("\\\\n");
		Matcher matcher = newLinePattern.matcher(stringToSplit);
		String lastMatch = "";
		int lastMatchEnd = 0;
		while (matcher.find()) {
			lastMatch += stringToSplit.substring(lastMatchEnd, matcher.start());
			// A piece ending in a backslash means the sequence was escaped: that backslash is
			// dropped, the sequence kept as text, and the piece carries over into the next match.
			if(!lastMatch.endsWith("\\")) {
				results.add(lastMatch);
				lastMatch = "";
			} else {
				// E.g. for a, backslash, backslash, n, b, the match at the second backslash leaves
				// piece "a" plus a backslash, which becomes a, backslash, n, and the final result
				// is one piece.
				lastMatch = lastMatch.substring(0, lastMatch.length()-1) + "\\n";
			}
			lastMatchEnd = matcher.end();
		}
		// The text after the last match is always added, so the array has at least one element.
		results.add(lastMatch + stringToSplit.substring(lastMatchEnd, stringToSplit.length()));
		return (String[])results.toArray(new String[results.size()]);
	}
	
	static EventLabelManager fGlobalEventLabel = null;
	/**
	 * Per-resource cache of class/code key to pattern and keys; the global map is stored under the
	 * null key.
	 */
	Map resourceMap = new HashMap();
	/**
	 * Registered change listeners, notified in insertion order.
	 */
	ArrayList fListenerList = new ArrayList();

	/**
	 * Property name carried by every change event sent to listeners.
	 */
	public static final String EVENT_LABEL_CONFIGURATION = QUALIFIER + ".cfg";


	/**
	 * Resource property for the single-property format, holding "class,code,key" tuples separated
	 * by ":".
	 */
	static final QualifiedName QN_EVENT_LIST = new QualifiedName(QUALIFIER, "ids");
	static final String TUPLE_SEP = ",";
	static final String ENTRY_SEP = ":";
	/**
	 *  loads a saved event label mapping stored in the historical single-property format
	 *  and applies default display patterns
	 *  @param results
	 */
	private void loadLocalHistorical(List results, IResource resource) {
		String mappingString = null;
		
		try {
			// A read failure is logged and treated the same as no stored value.
			mappingString = resource.getPersistentProperty(QN_EVENT_LIST);
		} catch (CoreException e) {
			SystemProfilerCorePlugin.log(new Status(IStatus.WARNING, "com.alrarix.tools.ide.SystemProfiler.core", "Unable to load historical event label preferences", e));
		}
		
		if (mappingString == null || mappingString.length() <= 0) { 
			return;
		}
			
		EventLabelItem [] eventLabelsItems = stringToEventLabelMap(mappingString);
		
		for (int i = 0; i < eventLabelsItems.length; i++) {
			results.add(eventLabelsItems[i]);
		}
	}
	/**
	 * The same key that setGlobalEventLabelMappings resets after writing the indexed form.
	 */
	static final String HISTORICAL_STR_EVENT_ID_LIST = QUALIFIER + ".ids";
	
	
	/**
	 * @param string
	 * @return
	 */
	private EventLabelItem[] stringToEventLabelMap(String string) {
		ArrayList list = new ArrayList();
		// E.g. "2,11,function:4,320,function" yields two items, each with one key and a default
		// display pattern.
		StringTokenizer entryTokens = new StringTokenizer(string, ENTRY_SEP);
		while(entryTokens.hasMoreTokens()) {
			String tuple = entryTokens.nextToken();
			StringTokenizer tupleTokens = new StringTokenizer(tuple, TUPLE_SEP);
			// Tuples that do not have exactly three comma-separated parts are skipped.
			if (tupleTokens.countTokens() != 3) { continue; };
			// Tuples whose numbers fail to parse are dropped without logging.
			try {
				int eventClass = Integer.parseInt(tupleTokens.nextToken());
				int eventCode = Integer.parseInt(tupleTokens.nextToken());
				String key = tupleTokens.nextToken();
				list.add(new EventLabelItem(eventClass, eventCode, new String[] { key }, getDefaultDisplayPattern(eventClass, eventCode, new String[] { key })));
			} catch (Exception e) {
			}
		}
		return (EventLabelItem[]) list.toArray(new EventLabelItem[list.size()]);
	}
	
}
