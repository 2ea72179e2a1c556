/*
 * Copies the allocation type, kind and matched and leaked flags from the wrapped event marker on
 * each refresh, so its getters return values as of the last refresh, not live ones.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

public class TraceMarker extends ConcreteMarker {

	private String allocationType;
	private int kind;
	private boolean matched;
	private boolean leaked;
	
	/**
	 * Constructor for TraceMarker.
	 * @param toCopy
	 */
	public TraceMarker(IEventMarker toCopy) {
		super(toCopy);
	}

	public void refresh()
	{
		super.refresh();

		allocationType = marker.getAllocationType();
		kind = marker.getKind();
		matched = marker.isMatched();
		leaked = marker.isLeaked();
	}
	
	public String getAllocationType() {
		return allocationType;
	}

	public int getKind() {
		return kind;
	}

	public boolean isMatched() {
		return matched;
	}

	public boolean isLeaked() {
		return leaked;
	}
}
