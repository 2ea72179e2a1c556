/*
 * Stand-in for CDT's SymbolSortCompare (CDT is not served): orders ELF symbols by name.
 */
package org.eclipse.cdt.utils.elf;

import java.util.Comparator;

public class SymbolSortCompare implements Comparator<Object> {
	@Override
	public int compare(Object a, Object b) {
		return a.toString().compareTo(b.toString());
	}
}
