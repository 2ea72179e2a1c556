/*
 * Memory event carrying an array of bands, each band pointing back to this event through its
 * parent field. Bands are set whole through setBands or added one at a time through addBand, and
 * both keep the back-links current.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;

public class MemoryBandsEvent extends MemoryEvent implements IMemoryBandsEvent {

    /**
     * Shared empty array used in place of null; addBand never writes into it because it always
     * copies into a new array first.
     */
    protected static IMemoryBandsEvent.Band[] EMPTY_BANDS = new IMemoryBandsEvent.Band[0];
    
    IMemoryBandsEvent.Band[] fBands;

    public MemoryBandsEvent(long eventId, long timestamp, long pid) {
        this(eventId,timestamp,pid,EMPTY_BANDS);
    }
    
    public MemoryBandsEvent(long eventID, long timeStamp, long pid, IMemoryBandsEvent.Band[] bands) {
        super(eventID,timeStamp,pid);
        setBands(bands);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent#getBands()
     */
    public IMemoryBandsEvent.Band[] getBands() {
        return fBands;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent#setBands(com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent.Band[])
     */
    public void setBands(IMemoryBandsEvent.Band[] bands) {
        // Null becomes the shared empty array; every element must be non-null, since each band's
        // parent is assigned in the loop.
        fBands = bands == null ? EMPTY_BANDS : bands;
        for (int i = 0; i < fBands.length; i++) {
            IMemoryBandsEvent.Band band = fBands[i];
            band.parent = this;
        }
    }
    
    public synchronized void addBand(IMemoryBandsEvent.Band band) {
        if (band != null) {
            band.parent = this;
            // Copies into a new array one longer, e.g. 3 bands become 4 with the new band last;
            // callers still holding the array from getBands do not see the addition.
            fBands = growAndAddToArray(fBands, band);
        }
    }
    
    protected static IMemoryBandsEvent.Band[] growAndAddToArray(IMemoryBandsEvent.Band[] array, IMemoryBandsEvent.Band addition) {
        IMemoryBandsEvent.Band[] old= array;
        array= new IMemoryBandsEvent.Band[old.length + 1];
        System.arraycopy(old, 0, array, 0, old.length);
        array[old.length]= addition;
        return array;
    }
    
    @Override
    public String toString() {
        // Output looks like "BANDS: 2{b1,b2,}", with a comma after each band's own string,
        // including the last.
        String bands = ""; //$NON-NLS-1$
        for (int i = 0; i < fBands.length; i++) {
            IMemoryBandsEvent.Band b = fBands[i];
            bands += b+","; //$NON-NLS-1$
        }
        return "BANDS: "+fBands.length+"{"+bands+"}"; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    }

}
