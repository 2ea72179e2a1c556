package com.alrarix.tools.utils.ui.chart.plotter;

/**
 * Holds a group of plots. Access is synchronized, and the array is swapped for a new one on every
 * change rather than edited in place.
 */
public class CombinedPlots {
	Plot[] EMPTY_PLOTS = new Plot[0];
	
	Plot[] fPlots;
	
	public CombinedPlots(Plot[] plots) {
		// The constructor keeps the caller's array itself. setPlots stores a copy instead.
		this.fPlots = plots == null ? EMPTY_PLOTS : plots;
	}

	/**
	 * Get a plot from the array of plots.
	 * 
	 * @param index Index of the plot in the array.
	 * 
	 * @return Returns null if the index is not in range.
	 */
	public synchronized Plot getPlot(int index) {
		if( index < 0 || index >= this.fPlots.length )
			return null;
		return this.fPlots[index];
	}
	
	/**
	 * Get a copy of the plots array.
	 * 
	 * @return Returns the list of plots in the combined plot.
	 */
	public synchronized Plot[] getPlots() {
		// Callers get a copy, so changing it does not alter this group.
		return this.fPlots.clone();
	}

	protected synchronized void setPlots(Plot[] plots) {
		if( plots != null )
			this.fPlots = plots.clone();
		else 
			this.fPlots = EMPTY_PLOTS;
	}
	
	protected synchronized void removePlots(Plot[] plots) {
		this.fPlots = removeAndShrinkArray(this.fPlots, plots);
	}

	protected synchronized void addPlots(Plot[] plots) {
		this.fPlots = growAndAddToArray(this.fPlots, plots);
	}
	
	/**
	 * Each deletion must match, by equals, exactly one element of old. A missing match overflows
	 * the smaller result, and a plot listed twice in old leaves trailing nulls. Null elements in
	 * old throw NullPointerException.
	 */
	protected static Plot[] removeAndShrinkArray(final Plot[] old, final Plot[] deletions) {
		final Plot[] array = new Plot[old.length - deletions.length];		
		int count = 0;
		for( int i = 0; i < old.length; i++) {
			final Plot plot = old[i];
			boolean found = false;
			for( int j = 0; j < deletions.length; j++) {
				if( plot.equals(deletions[j]) ) {
					found = true;
					break;
				}
			}
			if( !found )
				array[count++] = plot;
		}
		return array;
	}
	
	/**
	 * Keeps the existing order and appends the additions after it.
	 */
	protected static Plot[] growAndAddToArray(final Plot[] old, final Plot[] additions) {
		final Plot[] array = new Plot[old.length + additions.length];		
		System.arraycopy(old, 0, array, 0, old.length);		
		System.arraycopy(additions, 0, array, old.length, additions.length);
		return array;
	}
}
