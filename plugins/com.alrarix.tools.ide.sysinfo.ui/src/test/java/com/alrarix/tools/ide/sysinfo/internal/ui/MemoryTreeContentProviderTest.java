/*
 * Tests the memory tree content provider against a fake process. The fake is a dynamic proxy that
 * answers getType and the memory-map data key and returns null for every other call. Each test
 * passes it in through inputChanged, then reads the provider's elements and children.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessMemoryMap;
import com.alrarix.tools.utils.nto.QNXMMap;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/**
 * The Memory Information view's tree: the flat list keeps one entry per stack, the category view
 * sorts the maps of a process by memory type.
 */
public class MemoryTreeContentProviderTest {

	/**
	 * Only name, flags and type vary between fixtures; the remaining constructor arguments are
	 * identical for all six.
	 */
	private static ProcessMemoryMap map(String name, int type, int flags) {
		ProcessMemoryMap map = new ProcessMemoryMap(name, flags, 0, 4096, 0, 0, 0);
		map.setType(type);
		return map;
	}

	/**
	 * guard and stack differ only by PROT_READ: the flat list keeps guard alone, while the Stack
	 * category holds both.
	 */
	private final ProcessMemoryMap guard = map("stack", 1, QNXMMap.MAP_STACK);
	private final ProcessMemoryMap stack = map("stack", 1, QNXMMap.MAP_STACK | QNXMMap.PROT_READ);
	private final ProcessMemoryMap program = map("prog", 2, 0);
	private final ProcessMemoryMap heap = map("heap", 3, 0);
	private final ProcessMemoryMap lib = map("libc.so", 5, 0);
	/**
	 * Type 9 still appears in the flat list, but the category list has no entry for it and
	 * "Unknown" returns no children.
	 */
	private final ProcessMemoryMap unknown = map("odd", 9, 0);

	private Object process(final String type) {
		final IProcessMemoryMap[] maps = { guard, stack, program, heap, lib, unknown };
		// args[0] is read only for getData, so no-argument calls such as getType never index a
		// null args array.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ITargetDataElement.class },
				(proxy, method, args) -> method.getName().equals("getType") ? type
						: method.getName().equals("getData") && args[0] == IDataKeyList.procMemMap ? maps : null);
	}

	@Test
	public void flatListKeepsOneEntryPerStackAndCategoriesSortByType() {
		MemoryTreeContentProvider provider = new MemoryTreeContentProvider(MemoryTreeContentProvider.SHOW_FLAT);
		provider.inputChanged(null, null, process(ITargetElement.TYPE_PROC));
		assertEquals(Arrays.asList(guard, program, heap, lib, unknown), Arrays.asList(provider.getElements(null)));

		// setFlags switches the same provider to categories without a new inputChanged call.
		provider.setFlags(MemoryTreeContentProvider.SHOW_CATEGORIES);
		assertArrayEquals(new Object[] { "Stack", "Program", "Heap", "Objects", "Library" }, provider.getElements(null));
		assertArrayEquals(new Object[] { guard, stack }, provider.getChildren("Stack"));
		assertArrayEquals(new Object[] { lib }, provider.getChildren("Library"));
		// Objects is listed although no fixture falls under it, so it has zero children.
		assertEquals(0, provider.getChildren("Objects").length);
		assertEquals(0, provider.getChildren("Unknown").length);
	}

	@Test
	public void onlyAProcessIsShown() {
		MemoryTreeContentProvider provider = new MemoryTreeContentProvider(MemoryTreeContentProvider.SHOW_CATEGORIES);
		provider.inputChanged(null, null, process(ITargetElement.TYPE_THREAD));
		assertEquals(0, provider.getElements(null).length);
	}
}
