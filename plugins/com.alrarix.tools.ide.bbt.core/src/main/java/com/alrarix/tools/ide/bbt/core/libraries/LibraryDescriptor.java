/*
 * Holds a library's name, description, category and three string lists, filled step by step
 * through Builder. The builder writes straight into a single descriptor instance and build returns
 * that instance. As a result, each build call on one builder yields the same object, and later add
 * calls still change it.
 */
package com.alrarix.tools.ide.bbt.core.libraries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A library a project can depend on: its name, the names given to the linker (-l), and the
 * library (-L) and include (-I) directories it needs.
 */
public final class LibraryDescriptor {

	private String name;
	private String description;
	private LibraryCategory category;
	private final List<String> libnames = new ArrayList<String>();
	private final List<String> libraryDirs = new ArrayList<String>();
	private final List<String> includeDirs = new ArrayList<String>();

	private LibraryDescriptor() {
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public LibraryCategory getCategory() {
		return category;
	}

	/**
	 * The unmodifiable view wraps the live list, so it reflects anything a builder adds
	 * afterwards; the same holds for the two getters below.
	 */
	public List<String> getLibnames() {
		return Collections.unmodifiableList(libnames);
	}

	public List<String> getLibraryDirs() {
		return Collections.unmodifiableList(libraryDirs);
	}

	public List<String> getIncludeDirs() {
		return Collections.unmodifiableList(includeDirs);
	}

	@Override
	public String toString() {
		return name;
	}

	public static final class Builder {
		private final LibraryDescriptor result = new LibraryDescriptor();

		/**
		 * addName and addDescription replace any earlier value, while the list adders append and
		 * keep duplicates.
		 */
		public Builder addName(String name) {
			result.name = name;
			return this;
		}

		public Builder addDescription(String description) {
			result.description = description;
			return this;
		}

		public Builder addLibname(String libname) {
			result.libnames.add(libname);
			return this;
		}

		public Builder addLibraryDir(String dir) {
			result.libraryDirs.add(dir);
			return this;
		}

		public Builder addIncludeDir(String dir) {
			result.includeDirs.add(dir);
			return this;
		}

		/**
		 * Sets the back-link and appends to the category's list, so calling this twice with one
		 * category lists the descriptor twice.
		 */
		Builder addCategory(LibraryCategory category) {
			result.category = category;
			category.libraries.add(result);
			return this;
		}

		public LibraryDescriptor build() {
			return result;
		}
	}
}
