/*
 * Maps a target OS release string to the services it offers and their versions, built lazily on
 * the first lookup. Each release's table is a clone of the one before it with some entries
 * replaced or added, so unchanged services carry forward.
 */
package com.alrarix.tools.utils.target;

import java.util.HashMap;
import java.util.Map;

public class TargetServiceVersions {
	/**
	 * Null until the first lookup; keys are release strings such as "6.3.1".
	 */
	static private HashMap versionMap; // hash: os version => hash:service name => service version
	
	static public Map getVersionMapForRelease(String version) { // version: something like '6.3.2'
		// A release not listed here, such as "6.1.0", gets null.
		if (versionMap == null) initVersionMap();
		return (Map) versionMap.get(version);
	}

	private static void initVersionMap() {
		// make version map of service version sets

		HashMap m2;
		versionMap = new HashMap();
		m2 = new HashMap();
		m2.put("broker", new QConnServiceVersion(1, 0));
		m2.put("launcher", new QConnServiceVersion(1, 0));
		m2.put("sinfo", new QConnServiceVersion(1, 0));
		m2.put("cntl", new QConnServiceVersion(1, 0));
		m2.put("file", new QConnServiceVersion(1, 0));
		m2.put("memevent", new QConnServiceVersion(1, 0));
		m2.put("meminfo", new QConnServiceVersion(1, 0));
		m2.put("trace", new QConnServiceVersion(1, 0));
		m2.put("profiler", new QConnServiceVersion(1, 0));
		versionMap.put("6.2.1", m2);

		// The shallow clone starts with every 6.2.1 entry, and put replaces entries only in the
		// copy; 6.3.0 keeps broker from 6.2.1 but gets its own file entry.
		m2 = (HashMap) m2.clone();
		m2.put("file", new QConnServiceVersion(1, 1));
		m2.put("launcher", new QConnServiceVersion(1, 1));
		m2.put("memevent", new QConnServiceVersion(1, 2));
		m2.put("trace", new QConnServiceVersion(1, 2));
		m2.put("profiler", new QConnServiceVersion(2, 2));
		versionMap.put("6.3.0", m2);

		m2 = (HashMap) m2.clone();
		m2.put("broker", new QConnServiceVersion(1, 1));
		m2.put("apsinfo", new QConnServiceVersion(1, 0));
		m2.put("cntl", new QConnServiceVersion(1, 1));
		m2.put("sinfo", new QConnServiceVersion(1, 2));
		versionMap.put("6.3.1", m2);

		m2 = (HashMap) m2.clone();
		m2.put("broker", new QConnServiceVersion(1, 1));
		m2.put("file", new QConnServiceVersion(1, 2));
		m2.put("launcher", new QConnServiceVersion(1, 2));
		m2.put("datastream", new QConnServiceVersion(1, 0));
		versionMap.put("6.3.2", m2);
		// The same map object is stored under four releases, so a change made through one returned
		// map shows under all four.
		versionMap.put("6.4.0", m2);
		versionMap.put("6.4.1", m2);
		versionMap.put("6.5.0", m2);
	}
}
