package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of element infos of a session, dropping the eldest past its size.
 */
public class AnalysisInfoCache {

	private Map fCache;

	public AnalysisInfoCache(final int size) {
		fCache = new LinkedHashMap(size, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > size;
			}
		};
	}

	public synchronized void flush() {
		fCache.clear();
	}
}
