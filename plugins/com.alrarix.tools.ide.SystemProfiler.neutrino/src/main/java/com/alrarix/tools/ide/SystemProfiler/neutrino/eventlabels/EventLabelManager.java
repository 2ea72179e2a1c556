/*
 * Keeps the mapping from trace event class and code to the data keys and display pattern used to
 * label events, stored either per workspace resource as persistent properties or globally in the
 * plugin's preference store. Writers store numbered entries, remove stale higher-numbered ones and
 * the older single-string form, then drop cached lookups and notify listeners. Readers merge any
 * older single-string entries with the numbered ones. Per-resource lookup maps are built lazily
 * and cached; when a resource uses global labels, its own entries are merged over the global ones.
 * It also computes how many display lines the longest pattern needs.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;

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

/**
 * Obtained only through getEventLabelManager, so all callers share one set of caches and
 * listeners.
 */
public class EventLabelManager {

	final static String QUALIFIER = "com.alrarix.tools.ide.SP.eventlabels"; //$NON-NLS-1$

	final static QualifiedName QN_USE_GLOBAL = new QualifiedName( QUALIFIER, "glb" ); //$NON-NLS-1$

	final static String LOCAL_NAME_PREFIX = "ids."; //$NON-NLS-1$

	/**
	 * Prefix for the global preference keys, ending in "ids." so every numbered key is distinct
	 * from the older single-string key QUALIFIER + ".ids".
	 */
	final static String STR_EVENT_ID_LIST = QUALIFIER + "." + LOCAL_NAME_PREFIX; //$NON-NLS-1$

	final static String CLASS_ID_PROPERTY_KEY = "classId"; //$NON-NLS-1$

	final static String CLASS_CODE_PROPERTY_KEY = "classCode"; //$NON-NLS-1$

	final static String DISPLAY_PATTERN_PROPERTY_KEY = "displayPattern"; //$NON-NLS-1$

	final static String DATA_KEY_PROPERTY_KEY = "dataKey"; //$NON-NLS-1$

	final static String[] EMPTY_ARRAY = new String[0];

	/**
	 * Slots in the Object[] values cached by eventLabelMapToHash: the key array is at KEYS_INDEX
	 * and the pattern string at PATTERN_INDEX.
	 */
	private final static int KEYS_INDEX = 0;

	private final static int PATTERN_INDEX = 1;

	private final static int ITEM_MAP_OBJECT_SIZE = 2;

    private static final String EVENT_TO_DATA_KEY_SEPERATOR = ": "; //$NON-NLS-1$
    private static final String DATA_KEY_SEPERATOR = ", "; //$NON-NLS-1$

	/**
	 * Cache from resource (null for the global list) to a HashMap of packed event key to {keys,
	 * pattern}. A null value means the cache was purged and is rebuilt on the next lookup.
	 */
	Map resourceMap = new HashMap();

	/**
	 * Listeners without duplicates, called in the order they were added by fireChangeNotification.
	 */
	ArrayList fListenerList = new ArrayList();

	static EventLabelManager fGlobalEventLabel = null;

	public final static class EventLabelItem {
		/**
		 * Stores the key array as given, without copying it; eventLabelMapToHash copies it when it
		 * builds a cache entry.
		 */
		public EventLabelItem(int eventClass, int eventCode, String[] labelValues, String eventDisplayPattern) {
			super();
			this.eventClass = eventClass;
			this.eventCode = eventCode;
			this.eventKeys = labelValues;
			this.eventDisplayPattern = eventDisplayPattern;
		}

		public int eventClass;

		public int eventCode;

		public String[] eventKeys;

        public String eventDisplayPattern;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + eventClass;
			result = prime * result + eventCode;
			result = prime * result
					+ ((eventDisplayPattern == null) ? 0 : eventDisplayPattern.hashCode());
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
			EventLabelItem other = (EventLabelItem) obj;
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
		 * Combines the elements in order with prime 31 and treats null elements as 0, so arrays
		 * that are equal by Arrays.equals hash the same. A null array hashes to 0.
		 */
		private static int hashCode(Object[] array) {
			final int prime = 31;
			if (array == null) {
				return 0;
			}
			int result = 1;
			for (int i = 0; i < array.length; i++) {
				result = prime * result + (array[ i ] == null ? 0 : array[ i ].hashCode());
			}
			return result;
		}
	}

	private EventLabelManager() {

	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static EventLabelManager getEventLabelManager() {
		if (fGlobalEventLabel == null) {
			fGlobalEventLabel = new EventLabelManager();
		}
		return fGlobalEventLabel;
	}

	/**
	 * A null resource selects the global preferences. A local write failure is ignored, but caches
	 * are still purged and listeners still notified, so views reload whatever was actually stored.
	 */
	public void setEventLabelMapping(IResource resource, EventLabelItem[] items) {
		if (resource != null) {
			try {
				setLocalEventLabelMappings(resource, items);
			} catch (Exception e) {
				//ignore event label errors
			}
		} else {
			setGlobalEventLabelMappings(items);
		}
		purgeResourceMap(resource);
		fireChangeNotification(resource);
	}

	/**
	 * Writes item i as properties "ids.classId<i>", "ids.classCode<i>", "ids.displayPattern<i>"
	 * and "ids.dataKey<i>_<z>". For example, if there were 3 items and now there are 2, index 2 is
	 * cleared by the trailing loop. Readers stop at the first missing index, so any stale entry
	 * that is left behind would reappear.
	 */
	private void setLocalEventLabelMappings(IResource resource, EventLabelItem[] items) throws CoreException {
		//write the local event labels
		for (int i = 0; i < items.length; i++) {
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i), Long.toString(items[ i ].eventClass));
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_CODE_PROPERTY_KEY + i), Long.toString(items[ i ].eventCode));
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DISPLAY_PATTERN_PROPERTY_KEY + i), items[ i ].eventDisplayPattern);

			int z;
			for (z = 0; z < items[ i ].eventKeys.length; z++) {
				resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + z), items[ i ].eventKeys[ z ]); //$NON-NLS-1$
			}

			// keep going until we find this space being blank
			z = items[ i ].eventKeys.length;
			// Removes data keys left over from an earlier, longer key list for the same index. For
			// example, if there were 3 keys and now there is 1, "_1" and "_2" are removed.
			while (resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + z)) != null) { //$NON-NLS-1$
				resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + z), null); //$NON-NLS-1$
				z++;
			}
		}

		//clean up the extra entries
		int i = items.length;
		// Removes every whole entry after the new last index, together with all of its data keys.
		while (resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i)) != null) {
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i), null);
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_CODE_PROPERTY_KEY + i), null);
			resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DISPLAY_PATTERN_PROPERTY_KEY + i), null);
			int z = 0;
			while (resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + z)) != null) {
				resource.setPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + z), null);
				z++;
			}
			i++;
		}

		//clean up the old items
		resource.setPersistentProperty(QN_EVENT_LIST, null);
	}

	/**
	 * Mirrors setLocalEventLabelMappings on the preference store. Resetting a key to its default
	 * makes it read back empty, which is the end marker the loops below and
	 * getGlobalEventLabelMappings test for.
	 */
	private void setGlobalEventLabelMappings(EventLabelItem[] items) {
		IPreferenceStore prefs = NeutrinoPlugin.getDefault().getPreferenceStore();
		for (int i = 0; i < items.length; i++) {
			// Keys are built as QUALIFIER + ".ids." + property + index, for example
			// "com.alrarix.tools.ide.SP.eventlabels.ids.classId0". They are distinct from the
			// historical single key, which has no trailing dot.
			prefs.setValue(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i, Long.toString(items[ i ].eventClass));
			prefs.setValue(STR_EVENT_ID_LIST + CLASS_CODE_PROPERTY_KEY + i, Long.toString(items[ i ].eventCode));
			prefs.setValue(STR_EVENT_ID_LIST + DISPLAY_PATTERN_PROPERTY_KEY + i, items[ i ].eventDisplayPattern);
			int z;
			for (z = 0; z < items[ i ].eventKeys.length; z++) {
				prefs.setValue(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + z, items[ i ].eventKeys[ z ]); //$NON-NLS-1$
			}

			// keep going until we find this space being blank
			z = items[ i ].eventKeys.length;
			while (!prefs.getString(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + z).equals("")) { //$NON-NLS-1$
				prefs.setToDefault(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + z);
				z++;
			}
		}

		//clean up the extra entries
		int i = items.length;
		while (!prefs.getString(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i).equals("")) {
			prefs.setToDefault(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i);
			prefs.setToDefault(STR_EVENT_ID_LIST + CLASS_CODE_PROPERTY_KEY + i);
			prefs.setToDefault(STR_EVENT_ID_LIST + DISPLAY_PATTERN_PROPERTY_KEY + i);

			int z = 0;
			while (!prefs.getString(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + z).equals("")) {
				prefs.setToDefault(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + z);
				z++;
			}
			i++;
		}
		
		//clean up the old items
		prefs.setToDefault(HISTORICAL_STR_EVENT_ID_LIST);
	}

	/**
	 * The global branch has no try block, so preference read errors reach the caller there.
	 */
	public EventLabelItem[] getEventLabelMapping(IResource resource) {
		// Stays empty when reading a resource's properties fails. An empty local list is returned
		// as is; only the global list falls back to the defaults.
		EventLabelItem[] items = new EventLabelItem[0];
		if (resource != null) {
			try {
				items = getLocalEventLabelMappings(resource);
			} catch (Exception e) {
				//ignore event label errors
			}
		} else {
			items = getGlobalEventLabelMappings();
			if (items.length == 0) {
				items = getDefaultMapping();
			}
		}
		return items;
	}

	/**
	 * Older single-string entries come first in the result. Because eventLabelMapToHash keeps the
	 * first item for each class/code pair, an older entry wins over a numbered entry with the same
	 * pair.
	 */
	private EventLabelItem[] getGlobalEventLabelMappings() {
		List list = new ArrayList();
		loadGlobalHistorical(list);
		IPreferenceStore prefs = NeutrinoPlugin.getDefault().getPreferenceStore();
		int i = 0;
		// Reads numbered entries from 0 upward until a class id reads back empty. A gap in the
		// numbering therefore hides every later entry.
		while (!prefs.getString(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i).equals("")) { //$NON-NLS-1$
        	String classId = prefs.getString(STR_EVENT_ID_LIST + CLASS_ID_PROPERTY_KEY + i);
        	String classCode = prefs.getString(STR_EVENT_ID_LIST + CLASS_CODE_PROPERTY_KEY + i);
			String displayPattern = prefs.getString(STR_EVENT_ID_LIST + DISPLAY_PATTERN_PROPERTY_KEY + i);
			List keyList = new ArrayList();
			int z = 0;
			while (!prefs.getString(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + z).equals("")) {
				keyList.add(prefs.getString(STR_EVENT_ID_LIST + DATA_KEY_PROPERTY_KEY + i + "_" + z));
				z++;
			}
            list.add(new EventLabelItem(Integer.parseInt(classId),
                    Integer.parseInt(classCode), (String[])keyList
                            .toArray(new String[0]),
                    displayPattern));
			i++;
		}
		return (EventLabelItem[]) list.toArray(new EventLabelItem[0]);
	}

	/**
	 * Same layout and order as the global reader, but uses resource properties, where a missing
	 * property is null.
	 */
	private EventLabelItem[] getLocalEventLabelMappings(IResource resource) throws CoreException {
		List list = new ArrayList();
		loadLocalHistorical(list, resource);
		int i = 0;
		while (resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i)) != null) {
        	String classId = resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_ID_PROPERTY_KEY + i));
        	String classCode = resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + CLASS_CODE_PROPERTY_KEY + i));
			String displayPattern = resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DISPLAY_PATTERN_PROPERTY_KEY + i));

            List keyList = new ArrayList();
			int z = 0;
			while (resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + z)) != null) {
				keyList.add(resource.getPersistentProperty(new QualifiedName(QUALIFIER, LOCAL_NAME_PREFIX + DATA_KEY_PROPERTY_KEY + i + "_" + z)));
				z++;
			}
            list.add(new EventLabelItem(Integer.parseInt(classId),
                    Integer.parseInt(classCode), (String[])keyList
                            .toArray(new String[0]),
                    displayPattern));
			i++;
		}
		return (EventLabelItem[]) list.toArray(new EventLabelItem[0]);
	}

	/**
	 * These are the entries used whenever the global list is empty. Each one is keyed on
	 * "function" and gets its pattern from getDefaultDisplayPattern.
	 */
	public EventLabelItem[] getDefaultMapping() {
		return new EventLabelItem[] {
            new EventLabelItem(2, 11, new String[] {"function"}, //$NON-NLS-1$
                    getDefaultDisplayPattern(2, 11, new String[] {"function"})), //$NON-NLS-1$
            new EventLabelItem(2, 12, new String[] {"function"}, //$NON-NLS-1$
                    getDefaultDisplayPattern(2, 12, new String[] {"function"})), //$NON-NLS-1$
            new EventLabelItem(4, 320, new String[] {"function"}, //$NON-NLS-1$
                    getDefaultDisplayPattern(4, 320, new String[] {"function"})), //$NON-NLS-1$
        };
	}

	public boolean getDefaultUseGlobalSetting() {
		return true;
	}

	/**
	 * The result is false for a null resource or when reading fails. It is true when the property
	 * has never been set, and otherwise true only if the stored text is "true", ignoring case, as
	 * Boolean.valueOf parses it.
	 */
	public boolean getUseGlobalEventLabel(IResource resource) {
		if (resource == null) {
			return false;
		}
		try {
			String property = resource.getPersistentProperty(QN_USE_GLOBAL);
			if (property == null) {
				return getDefaultUseGlobalSetting();
			}
			return Boolean.valueOf(property).booleanValue();
		} catch (Exception e) {
		}
		return false;
	}

	public void setUseGlobalEventLabel(IResource resource, boolean useGlobal) {
		if (resource == null) {
			return;
		}
		try {
			resource.setPersistentProperty(QN_USE_GLOBAL, Boolean.toString(useGlobal));
		} catch (Exception e) {
			//ignore event label errors
		}
		purgeResourceMap(resource);
		fireChangeNotification(resource);
	}

	/**
	 * Builds and caches the resource's lookup map on first use. A HashMap accepts the null global
	 * resource as a key. The returned array is the cached one, so callers must not modify it.
	 * Unmapped events get the shared empty array.
	 */
	public String[] getLabelKeysForEvent(IResource resource, int eventClass, int eventCode) {
		Object[] temp = (Object[]) null;
		HashMap map = (HashMap) resourceMap.get(resource);
		if (map == null) {
			map = makeResourceMap(resource);
			resourceMap.put(resource, map);
		}
		temp = (Object[]) map.get(makeKey(eventClass, eventCode));

		if (temp == null) {
			return EMPTY_ARRAY;
		}
        String[] result = (String[])temp[KEYS_INDEX];
		if (result == null) {
			return EMPTY_ARRAY;
		}
		return result;
	}

    /**
     * Same lookup as getLabelKeysForEvent, but returns the display pattern, or "" when the event
     * is unmapped or has no pattern.
     */
    public String getLabelDisplayPatternForEvent(IResource resource,
            int eventClass, int eventCode) {
        Object[] temp = (Object[])null;
        HashMap map = (HashMap)resourceMap.get(resource);
        if (map == null) {
            map = makeResourceMap(resource);
            resourceMap.put(resource, map);
        }
        temp = (Object[])map.get(makeKey(eventClass, eventCode));

        if (temp == null) {
            return ""; //$NON-NLS-1$
        }
        String result = (String)temp[PATTERN_INDEX];
        if (result == null) {
            return ""; //$NON-NLS-1$
        }
        return result;
    }

	/**
	 * A global change (null) can affect every resource that merges in global labels, so both
	 * caches are cleared completely. A local change only marks that resource's entries as stale.
	 */
	private void purgeResourceMap(IResource resource) {
		if (resource == null) {
			resourceMap.clear();
			verticalLabelCount.clear();
		} else {
			resourceMap.put(resource, null);
			verticalLabelCount.put(resource, null);
		}
	}

	/**
	 * Local items are placed ahead of global ones, so when both define the same class/code pair,
	 * the resource's own label wins.
	 */
	private HashMap makeResourceMap(IResource resource) {
		HashMap map;
		EventLabelItem[] eventLabels;
		EventLabelItem[] globalEventLabels;
		if (resource == null) {
			eventLabels = getEventLabelMapping(null);
			map = eventLabelMapToHash(new EventLabelItem[][] { eventLabels });
		} else if (getUseGlobalEventLabel(resource)) {
			eventLabels = getEventLabelMapping(resource);
			globalEventLabels = getEventLabelMapping(null);
			map = eventLabelMapToHash(new EventLabelItem[][] { eventLabels, globalEventLabels });
		} else {
			eventLabels = getEventLabelMapping(resource);
			map = eventLabelMapToHash(new EventLabelItem[][] { eventLabels });
		}
		return map;
	}

	/**
	 * Packs class into the high 32 bits and code into the low 32 bits. Masking with 0xFFFFFFFFL
	 * stops a negative code from sign-extending over the class bits. For example, class 2 and code
	 * 11 give 2 << 32 | 11 = 8589934603.
	 */
	private Long makeKey(int eventClass, int eventCode) {
		return new Long(((eventClass & 0xFFFFFFFFL) << 32) | (eventCode & 0xFFFFFFFFL));
	}

	/**
	 * For duplicate class/code pairs, only the first item seen is stored; later items put the
	 * existing entry back unchanged. Key arrays are copied here, so the cache does not share
	 * arrays with the items.
	 */
	private HashMap eventLabelMapToHash(EventLabelItem[][] items) {
		HashMap map = new HashMap();
		Long key;
		Object[] data;
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < items[ i ].length; j++) {
				key = makeKey(items[ i ][ j ].eventClass, items[ i ][ j ].eventCode);
				data = (Object[])map.get(key);
				if (data == null) {
					data = new Object[ITEM_MAP_OBJECT_SIZE];
					data[PATTERN_INDEX] = items[i][j].eventDisplayPattern;
					data[KEYS_INDEX] = new String[items[i][j].eventKeys.length];
					System.arraycopy(items[i][j].eventKeys, 0, data[KEYS_INDEX], 0,
							((String[])data[KEYS_INDEX]).length);
				}
				map.put(key, data);
			}
		}
		return map;
	}

	public void addListener(IPropertyChangeListener listener) {
		if (!fListenerList.contains(listener)) {
			fListenerList.add(listener);
		}
	}

	public void removeListener(IPropertyChangeListener listener) {
		fListenerList.remove(listener);
	}

	/**
	 * Listeners are copied into an array before dispatch, so a listener may add or remove
	 * listeners while it runs. An exception from one listener is swallowed so that the rest are
	 * still called. The event's new value is the resource, or null for a global change.
	 */
	private void fireChangeNotification(IResource resource) {
		int sz = fListenerList.size();
		PropertyChangeEvent event;
		if (sz == 0) {
			return;
		}
		// The property name built here is the same value as EVENT_LABEL_CONFIGURATION.
		event = new PropertyChangeEvent(this, QUALIFIER + ".cfg", null, resource); //$NON-NLS-1$
		IPropertyChangeListener[] listeners = (IPropertyChangeListener[]) fListenerList.toArray(new IPropertyChangeListener[sz]);
		for (int ii = 0; ii < sz; ++ii) {
			try {
				listeners[ ii ].propertyChange(event);
			} catch (Exception e) {
				//ignore
			}
		}
	}

    /**
     * @param eventClass
     * @param eventCode
     * @param eventKeys
     * @return a string representing the default display pattern
     */
    public String getDefaultDisplayPattern(int eventClass, int eventCode,
            String[] eventKeys) {
        TraceEventNameInterpreter interp;
        interp = new TraceEventNameInterpreter(null);
        StringBuffer pattern = new StringBuffer(interp.getEventString(eventClass,
                eventCode));
        pattern.append(EVENT_TO_DATA_KEY_SEPERATOR);
        for (int ii = 0; ii < eventKeys.length; ++ii) {
            pattern.append(EventLabelVariableSubstitutionManager.getInstance()
                    .generateVariableExpression(eventKeys[ii]));
            if (ii != eventKeys.length - 1) {
                pattern.append(DATA_KEY_SEPERATOR);
            }
        }
        return pattern.toString();
    }
    
    /**
     * Caches results of getVerticalLabelCount per resource. purgeResourceMap clears this cache
     * along with resourceMap.
     */
    private final Map verticalLabelCount = new HashMap();
    
    /**
     * Unlike makeResourceMap, this reads only one list: the global list if the resource uses
     * global labels, otherwise the resource's own list. The result is the largest number of lines
     * in any pattern, or 0 when there are no items. For example, patterns "a" and "x\ny" with a
     * literal backslash-n give 2.
     */
    public int getVerticalLabelCount(IResource resource) {
        Integer data = (Integer)verticalLabelCount.get(resource);
        if (data != null) {
            return data.intValue();
        }
        EventLabelItem[] globalEventLabels;
        IResource labelResource = EventLabelManager.getEventLabelManager()
                .getUseGlobalEventLabel(resource) ? null : resource;
        globalEventLabels = EventLabelManager.getEventLabelManager()
                .getEventLabelMapping(labelResource);
        int count = 0;
        for (int index = 0; index < globalEventLabels.length; index++) {
            count = Math.max(count,
                    countNewlines(globalEventLabels[index].eventDisplayPattern));
        }
        verticalLabelCount.put(resource, new Integer(count));
        return count;
    }

    /**
     * Returns the number of line segments, not the number of separators, so a pattern with no
     * separator counts as 1.
     */
    private int countNewlines(String eventDisplayPattern) {
        return splitOnNonEscapedNewlines(eventDisplayPattern).length;
    }
    
    // splits on literal "\n" sequences, keeping "\\n" as an escaped "\n" in the current line
    private String[] splitOnNonEscapedNewlines(String str) {
        List result = new ArrayList();
        // The regex matches a literal backslash followed by n. For the text a\nb\\nc, the first
        // match ends the line "a". At the second match, the text before it ends in a backslash, so
        // that backslash is dropped and "\n" is kept in the line, which gives ["a", "b\nc"].
        Pattern p = Pattern.compile("\\\\n"); //$NON-NLS-1$
        Matcher m = p.matcher(str);
        String pending = ""; //$NON-NLS-1$
        int start = 0;
        while (m.find()) {
            pending += str.substring(start, m.start());
            if (pending.endsWith("\\")) { //$NON-NLS-1$
                pending = pending.substring(0, pending.length() - 1) + "\\n"; //$NON-NLS-1$
            } else {
                result.add(pending);
                pending = ""; //$NON-NLS-1$
            }
            start = m.end();
        }
        // Whatever follows the last separator always forms a final segment, even if it is empty.
        // For example, "a\n" splits into ["a", ""].
        pending += str.substring(start, str.length());
        result.add(pending);
        return (String[]) result.toArray(new String[result.size()]);
    }
    
    // "Marshalling" methods intended for historical preference requests.

    final static QualifiedName QN_EVENT_LIST = new QualifiedName( QUALIFIER, "ids" ); //$NON-NLS-1$
    final static String TUPLE_SEP = ",";  //$NON-NLS-1$
    final static String ENTRY_SEP = ":";  //$NON-NLS-1$
    /**
     * Entries in the older string format look like "2,11,function:4,320,function", using ENTRY_SEP
     * between entries and TUPLE_SEP within one entry.
     */
    final static String HISTORICAL_STR_EVENT_ID_LIST = QUALIFIER + ".ids"; //$NON-NLS-1$
	/**
	 * A missing or empty preference adds nothing.
	 */
	private void loadGlobalHistorical(List list) {
		String pref = NeutrinoPlugin.getDefault().getPreferenceStore().getString(HISTORICAL_STR_EVENT_ID_LIST);
        if (pref == null || pref.length() <= 0) {
            // no prev value
            return;
        }
        EventLabelItem[] items = stringToEventLabelMap(pref);
        for (int i = 0; i < items.length; ++i) {
            list.add(items[i]);
        }
	}

	/**
	 * A read failure is logged as a warning and then treated as if no older value exists, so the
	 * numbered entries still load.
	 */
	private void loadLocalHistorical(List list, IResource resource) {
        String pref = null;
		try {
			pref = resource.getPersistentProperty(QN_EVENT_LIST);
		} catch (CoreException e1) {
			NeutrinoPlugin.getDefault().log(new Status(IStatus.WARNING, NeutrinoPlugin.getDefault().getBundle().getSymbolicName(), "Unable to load historical event label preferences", e1));
		}
        if (pref == null || pref.length() <= 0) {
            // no prev value
            return;
        }
        EventLabelItem[] items = stringToEventLabelMap(pref);
        for (int i = 0; i < items.length; ++i) {
            list.add(items[i]);
        }
    }

    /**
     * StringTokenizer skips empty tokens, so repeated separators are harmless. An entry that does
     * not have exactly three parts, or whose class or code is not an integer, is skipped. Each
     * parsed entry gets one key and the default display pattern for it.
     */
    private EventLabelItem[] stringToEventLabelMap(String str) {
        ArrayList list = new ArrayList();
        StringTokenizer st = new StringTokenizer(str, ENTRY_SEP);
        while (st.hasMoreTokens()) {
            String event = st.nextToken();
            StringTokenizer clsIdSt = new StringTokenizer(event, TUPLE_SEP);
            if (clsIdSt.countTokens() != 3) {
                //not properly formed - ignore
                continue;
            }
            try {
                int clsId = Integer.parseInt(clsIdSt.nextToken());
                int code = Integer.parseInt(clsIdSt.nextToken());
                String key = clsIdSt.nextToken();
                list.add(new EventLabelItem(clsId, code, new String[] {key},
                        getDefaultDisplayPattern(clsId, code, new String[] {key})));
            } catch (Exception e) {
                // not a number - invalid string
                continue;
			}
        }
        return (EventLabelItem[]) list.toArray(new EventLabelItem[list.size()]);
    }

    /**
     * This is the Id value that should be used in IPropertyChangeEvent objects passed to change listeners
     */
    public static final String EVENT_LABEL_CONFIGURATION = QUALIFIER + ".cfg"; //$NON-NLS-1$

}
