/*
 * Supplies a reusable Guava predicate that accepts assets marked as entry points. Every call
 * returns the same stateless instance.
 */
package com.alrarix.tools.bbt.xml.core.model;

import com.alrarix.tools.bbt.appdescriptor.Asset;

import com.google.common.base.Predicate;

public class AppDescriptorPredicates {

	private static final Predicate<Asset> IS_ENTRY_POINT = new Predicate<Asset>() {
		@Override
		public boolean apply(Asset input) {
			// A null asset throws NullPointerException here.
			return input.isEntry();
		}
	};

	private AppDescriptorPredicates() {
	}

	public static Predicate<Asset> isEntryPoint() {
		return IS_ENTRY_POINT;
	}
}
