/*
 * Declares the contract for managing named trace filters: listing, lookup, adding, removing,
 * renaming, duplicating, combining, saving, importing, exporting and listener registration. Each
 * filter is held as a TraceFilterDefinition that pairs a name with a filter object, and
 * definitions compare equal by name alone.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import java.util.Collection;

public interface ITraceFilterManager {

	public static class TraceFilterDefinition {
		private String name;
		private ITraceFilterWithData filter;

		public TraceFilterDefinition(String name) {
			this.name = name;
			// The public constructor always takes the persistence manager's new default filter;
			// only the package-private constructor below accepts a given filter.
			this.filter = TraceFilterPersistenceManager.getInstance().getNewDefaultFilter();
		}
		TraceFilterDefinition(String name, ITraceFilterWithData filter) {
			this.name = name;
			this.filter = filter;
		}
		public String getName() {
			return name;
		}

		public ITraceFilterWithData getFilter() {
			return filter;
		}

		/**
		 * Returns the same filter object when it also implements ITraceFilterApplier, otherwise
		 * null, so callers must check for null.
		 */
		public ITraceFilterApplier getFilterApplier() {
			if (filter instanceof ITraceFilterApplier) {
				return (ITraceFilterApplier) filter;
			}
			return null;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TraceFilterDefinition other = (TraceFilterDefinition) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}

		/**
		 * Renaming changes hashCode and equals, so a definition held in a hash-based collection
		 * should be removed before renaming and re-added afterwards.
		 */
		void setName(String newName) {
			name = newName;
		}
	}

	/**
	 * Built with the public constructor, so it holds the persistence manager's default filter,
	 * fetched when the interface is initialized.
	 */
	public static final TraceFilterDefinition PASSTHROUGH_FILTER_DEFINITION = new TraceFilterDefinition("Default Filter");
	public static final int ACTIVE_FILTER_CHANGE_TYPE_ELEMENT = 1;
	public static final int ACTIVE_FILTER_CHANGE_TYPE_EVENT = 2;

	public abstract Collection getTraceFilters();

	public abstract TraceFilterDefinition getTraceFilter(String name);

	public abstract TraceFilterDefinition addFilter(String name);

	public abstract void removeFilter(String name);
	public abstract void renameFilter(TraceFilterDefinition filter, String name);
	public abstract void duplicateFilter(TraceFilterDefinition filter, String name);

	public abstract void combineFilters(Collection filters, String name);

	public abstract void saveFilters();

	/**
	 * Import filters from the given file
	 * @param filterFile
	 */
	public abstract void importFilters(String filterFile);

	/**
	 * Export filters to the given file
	 * @param filters Collection of TraceFilterDefinition
	 * @param filterFile
	 */
	public abstract void exportFilters(Collection filters, String filterFile);

	public abstract void addListener(ITraceFilterManagerListener listener);

	public abstract void removeListener(ITraceFilterManagerListener listener);

}
