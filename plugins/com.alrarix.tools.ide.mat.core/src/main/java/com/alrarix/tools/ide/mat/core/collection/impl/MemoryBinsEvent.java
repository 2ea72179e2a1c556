/*
 * Holds a list of bins as one timestamped event for a process, and sets each bin's parent field to
 * this event. The constructor and setBins replace the whole array, while addBin appends a single
 * bin.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;

public class MemoryBinsEvent extends MemoryEvent implements IMemoryBinsEvent {
	/**
	 * A shared zero-length array used when no bins are given, so the constructor and setBins never
	 * store null.
	 */
	protected static Bin[] EMPTY_BINS = new Bin[0];

	Bin[] fBins;

	public MemoryBinsEvent(long eventId, long timestamp, long pid) {
		this(eventId, timestamp, pid, EMPTY_BINS);
	}

	public MemoryBinsEvent(long eventID, long timeStamp, long pid, Bin[] bins) {
		super(eventID, timeStamp, pid);
		setBins(bins);
	}

	@Override
	public Bin[] getBins() {
		return fBins;
	}

	public void setBins(Bin[] bins) {
		fBins = (bins == null ? EMPTY_BINS : bins);
		for (int i = 0; i < fBins.length; i++) {
			Bin band = fBins[i];
			band.parent = this;
		}
	}

	public synchronized void addBin(Bin bin) {
		if (bin != null) {
			bin.parent = this;
			// This builds a new array instead of changing the old one, so an array that getBins
			// returned earlier keeps its old contents.
			fBins = growAndAddToArray(fBins, bin);
		}
	}

	/**
	 * Copies into an array one slot longer. For example, adding to 3 bins gives a 4-element array
	 * with the new bin at index 3.
	 */
	protected static Bin[] growAndAddToArray(Bin[] array, Bin addition) {
		Bin[] old = array;
		array = new Bin[old.length + 1];
		System.arraycopy(old, 0, array, 0, old.length);
		array[old.length] = addition;
		return array;
	}
}
