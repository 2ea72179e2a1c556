/*
 * Stand-in for CDT's CDTListComparator (CDT is not served): orders settings objects by name, other
 * objects by their text.
 */
package org.eclipse.cdt.core.model.util;

import java.util.Comparator;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

public class CDTListComparator implements Comparator<Object> {
	private static final CDTListComparator INSTANCE = new CDTListComparator();

	public static CDTListComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(Object a, Object b) {
		return name(a).compareToIgnoreCase(name(b));
	}

	private static String name(Object o) {
		return o instanceof ICConfigurationDescription ? ((ICConfigurationDescription) o).getName() : String.valueOf(o);
	}
}
