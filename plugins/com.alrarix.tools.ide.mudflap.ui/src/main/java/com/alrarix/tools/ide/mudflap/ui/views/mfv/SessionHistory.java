/*
 * Keeps recently opened sessions keyed by file path, at most getHistorySize() of them. A
 * LinkedHashMap is used because its insertion order records recency, and getItems returns the keys
 * newest first.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionHistory {

	private LinkedHashMap<String, MudflapSessionInfo> map;
	private int max = 10;

	public SessionHistory() {
		map = new LinkedHashMap<String, MudflapSessionInfo>();
	}

	public void addSession(MudflapSessionInfo session) {
		String key = session.getFilePath();
		MudflapSessionInfo old = getSession(key);
		// The entry is removed before put because put on an existing key keeps its old position.
		// Removing it first moves a re-added path to the newest slot, so adding a, b, a yields
		// items [a, b].
		if (old != null) {
			map.remove(key);
		}
		map.put(key, session);
		// drop the oldest entry once the history is full
		if (map.size() > getHistorySize()) {
			Map.Entry<String, MudflapSessionInfo> next = map.entrySet().iterator().next();
			map.remove(next.getKey());
		}
	}
	
	public MudflapSessionInfo getSession(String key) {
		return map.get(key);
	}

	public int getHistorySize() {
		return max;
	}
	public void setHistorySize(int x) {
		this.max = x;
	}

	public String[] getItems() {
		Set<String> keySet = map.keySet();
		String[] array = keySet.toArray(new String[map.size()]);
		List<String> list = Arrays.asList(array);
		Collections.reverse(list);
		return list.toArray(new String[list.size()]);
	}

}
