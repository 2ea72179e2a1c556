/*
 * Event that reports a change to one target data element, which becomes the EventObject source. It
 * also carries a kind code from the TARGET_ constants, the DataKey involved and the refresh index
 * at which the change happened.
 */
package com.alrarix.tools.ide.target.core.model;

import java.util.EventObject;

public class TargetEvent extends EventObject {

    final static private long serialVersionUID = 1L;

    public final static int TARGET_DATA_ADD = 0x1;
    public final static int TARGET_DATA_REMOVE = 0x2;
    public final static int TARGET_DATA_CHANGE = 0x3;
    public final static int TARGET_INDEX_CHANGED = 0x4;

    private final int kind;
    private final DataKey dataKey;
    private final IRefreshIndex index;

    public TargetEvent( ITargetDataElement e, int k, DataKey data, IRefreshIndex index ) {
        super( e );
        this.kind = k;
        this.dataKey = data;
        this.index = index;
    }

    /**
     * The cast holds because the constructor only accepts an ITargetDataElement as the source.
     */
    public ITargetDataElement getElement( ) {
        return (ITargetDataElement)getSource( );
    }

    public int getKind( ) {
        return kind;
    }

    public DataKey getDataKey( ) {
        return dataKey;
    }

    public IRefreshIndex getRefreshIndex( ) {
        return index;
    }

    @Override
    public String toString( ) {
        // Both index and dataKey must be non-null here, because each is dereferenced directly.
        return "[" + getSource( ) + "][" + index.toString( ) + "]" + dataKey.toString( );

    }
}
