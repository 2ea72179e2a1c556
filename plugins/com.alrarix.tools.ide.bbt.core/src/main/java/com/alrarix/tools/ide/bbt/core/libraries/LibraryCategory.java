/*
 * Groups library descriptors under a folder name and flags whether the group is the uncategorized
 * one. The two Guava predicates filter categories, for example to drop those left empty.
 */
package com.alrarix.tools.ide.bbt.core.libraries;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group of the SDK's libraries, named by the folder of the SDK target they lie in.
 */
public final class LibraryCategory {

	private final String name;
	private final boolean uncategorized;
	/**
	 * Package-visible so LibraryDescriptor.Builder.addCategory can append to it; getLibraries
	 * returns this same live list, not a copy.
	 */
	final List<LibraryDescriptor> libraries = new ArrayList<LibraryDescriptor>();

	LibraryCategory(String name, boolean uncategorized) {
		this.name = name;
		this.uncategorized = uncategorized;
	}

	public String getName() {
		return name;
	}

	public boolean isUncategorized() {
		return uncategorized;
	}

	public Collection<LibraryDescriptor> getLibraries() {
		return libraries;
	}

	@Override
	public String toString() {
		return name;
	}

	public static Predicate<LibraryCategory> hasLibrariesPredicate() {
		return new Predicate<LibraryCategory>() {
			public boolean apply(LibraryCategory input) {
				return !input.getLibraries().isEmpty();
			}
		};
	}

	public static Predicate<LibraryCategory> uncategorizedPredicate() {
		return new Predicate<LibraryCategory>() {
			public boolean apply(LibraryCategory input) {
				return input.isUncategorized();
			}
		};
	}
}
