/*
 * The provider is expected to keep only the String elements of a mixed list, in list order and as
 * a String array, then to apply a set filter on top, and to give an empty array for null input.
 */
package com.alrarix.tools.utils.ui.jface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.common.base.Predicate;

import java.util.Arrays;

import org.junit.Test;

/**
 * A viewer's elements come from a data source, typed and filtered.
 */
public class DataSourceContentProviderTest {

	@Test
	public void elementsAreTypedAndFiltered() {
		DataSourceContentProvider<String> provider = new DataSourceContentProvider<String>(IDataSource.Array.ofType(String.class));
		Object input = Arrays.asList("alpha", Integer.valueOf(1), "beta"); //$NON-NLS-1$ //$NON-NLS-2$
		Object[] elements = provider.getElements(input);
		// The runtime class is checked on its own, since assertArrayEquals would also pass for an
		// Object array.
		assertEquals(String[].class, elements.getClass());
		assertArrayEquals(new String[] { "alpha", "beta" }, elements); //$NON-NLS-1$ //$NON-NLS-2$

		provider.setFilter(new Predicate<String>() {
			public boolean apply(String s) {
				return s.startsWith("b"); //$NON-NLS-1$
			}
		});
		assertArrayEquals(new String[] { "beta" }, provider.getElements(input)); //$NON-NLS-1$
		assertEquals(0, provider.getElements(null).length);
	}
}
