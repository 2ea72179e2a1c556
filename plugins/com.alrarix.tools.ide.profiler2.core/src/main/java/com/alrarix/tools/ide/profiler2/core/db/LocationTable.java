/*
 * Holds Locations in a LinkedHashMap keyed by address. Iteration therefore follows insertion
 * order, and lookups match by address value rather than by object.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class LocationTable  extends PTable {	
	private LinkedHashMap locIndex = new LinkedHashMap(); 
	public Location getLocation(Long ip){
		return (Location) locIndex.get(ip);
	}
	public synchronized Location add(Location loc) {
		// Lookup is by address, so a second Location at an address already stored throws
		// IllegalStateException. addOrGet instead returns the stored one.
		Location old = (Location) getItem(loc);
		if (old != null ){
			throw new IllegalStateException();
		}
		locIndex.put(loc.getIndex(), loc); 
		return loc;
	}
	public Iterator iterator() {
		return locIndex.values().iterator();
	}
	int size() {
		return locIndex.size();
	}
	public Class getItemType() {
		return Location.class;
	}

    Location addOrGet(Location loc) {
        Location old = (Location) getItem(loc);
        if (old != null) {
            return old;
        }
        return add(loc);
    }
    public synchronized void copy(PTable source) {
        // Shallow copy: the map is cloned but its Location objects are shared with the source,
        // which must itself be a LocationTable.
        locIndex = (LinkedHashMap) ((LocationTable) source).locIndex.clone();
    }
    public PTableItem getItem(PTableItem item) {
        if (item instanceof Location) {
            Long addr = ((Location) item).getAddr();
            return getLocation(addr);
        } else {
            return null;
        }
    }
}
