/*
 * Stand-in for CDT's ScannerConfigUtil (CDT is not served).
 */
package org.eclipse.cdt.make.internal.core.scannerconfig;

import java.util.LinkedHashMap;
import java.util.List;

public class ScannerConfigUtil {
	/** Adds "NAME=VALUE" (or "NAME") definitions to a map of name to value. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void scAddSymbolsList2SymbolEntryMap(LinkedHashMap map, List<String> symbols, boolean active) {
		for (String s : symbols) {
			String def = s.trim();
			if (def.isEmpty())
				continue;
			int eq = def.indexOf('=');
			String name = eq < 0 ? def : def.substring(0, eq).trim();
			String value = eq < 0 ? "" : def.substring(eq + 1).trim(); //$NON-NLS-1$
			if (active || !map.containsKey(name))
				map.put(name, value);
		}
	}
}
