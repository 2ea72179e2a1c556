package com.alrarix.tools.ide.systembuilder.internal.core;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Function that supports lazy computation of values. The lazy variables
 * are computed when called for by way of the function <code>apply()</code>
 */
final class VariableDelegator implements Function<String, String> {
	private Map<String, Supplier<String>> lazyVariables = Maps.newHashMap();
	
	/**
	 * Adding a name again replaces its earlier supplier.
	 */
	void addVariable(String name, Supplier<String> supplier) {
		lazyVariables.put(name, supplier);
	}
	
	/**
	 * Unknown names and suppliers that return null both yield an empty string, so apply never
	 * returns null.
	 */
	@Override
	public String apply(String from) {
		Supplier<String> supplier = lazyVariables.get(from);
		String result = (supplier == null) ? "" : supplier.get();
		return (result == null) ? "" : result;
	}
}
