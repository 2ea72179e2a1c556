/*
 * Keeps a bounded list of saved frames and an index, current, arranged so that the live context's
 * frame, once stored, sits at current+1. Indices up to current are back history, with the nearest
 * at current, and indices from current+2 are forward history. add records a new step, replace
 * stores the live frame before a move, and goBack, goForward and goHome shift current and return
 * the frame to restore.
 */
package com.alrarix.tools.ide.profiler2.ui.views.nav;

import java.util.ArrayList;

public class NavigationStack {

    private ArrayList  line    = null;
    private int        current = 0;
    private int        max     = 10;

    public NavigationStack() {
        line = new ArrayList();
        current = -1;
    }

    public void clear() {
        line = new ArrayList();
        current = -1;
    }

    public ContextFrame add( ContextFrame frame ) {
        // Everything above current, including a stored live frame, is discarded before the append.
        if( !atTop() ) {
            int len = size();
            for( int i = len - 1; i > current; --i ) {
                line.remove( i );
            }
        }

        // Trimming happens before the append, so the list can hold max+1 frames. Each removal from
        // the front shifts current down by one.
        while( line.size() > max ) {
            line.remove( 0 );
            current--;
        }

        line.add( frame );
        ++current;
        return frame;
    }

    // check if we can get previous item
    public boolean canGoBack() {
        if( current >= 0 ) {
            return true;
        } else {
            return false;
        }
    }

    // check if we can get next item
    public boolean canGoForward() {
        if( line.size() > current + 2 ) {
            return true;
        } else {
            return false;
        }
    }

    // if the frame is the top
    public boolean atTop() {
        if( current == line.size() - 1 ) {
            return true;
        } else {
            return false;
        }
    }

    // do we have anything stored
    public boolean canGoHome() {
        if( line.size() > 0 ) {
            return true;
        } else {
            return false;
        }
    }

    public ContextFrame goBack( int n ) {
        for( ; n > 0 && current > 0; --n )
            --current;
        // Example: with current 3 and n 1, current drops to 2, line[2] is returned and current
        // ends at 1. The returned frame then sits at current+1, the new live slot.
        ContextFrame aFrame = (ContextFrame)line.get( current );
        --current;
        return aFrame;
    }

    public ContextFrame[] getBackFrames( int n ) {
        ContextFrame[] res = new ContextFrame[Math.min( current + 1, n )];
        for( int i = 0, k = current; i < res.length; i++, k-- ) {
            ContextFrame aFrame = (ContextFrame)line.get( k );
            res[i] = aFrame;
        }
        return res;
    }

    public ContextFrame goForward( int n ) {
        // The loop runs only while current+3 is below the size, keeping the target in range.
        // Example: current -1, size 4 and n 1 give current 1 and return line[2].
        for( ; n > 0 && current + 3 < line.size(); --n )
            ++current;
        ++current;
        return (ContextFrame)line.get( current + 1 );
    }

    public ContextFrame[] getForwardFrames( int n ) {
        ContextFrame[] res = new ContextFrame[Math.min( line.size() - current - 2, n )];
        for( int i = 0, k = current + 2; i < res.length; i++, k++ ) {
            ContextFrame aFrame = (ContextFrame)line.get( k );
            res[i] = aFrame;
        }
        return res;
    }

    public ContextFrame goHome() {
        ContextFrame aFrame = (ContextFrame)line.get( 0 );
        current = -1;
        return aFrame;
    }

    public int size() {
        return line.size();
    }

    public void replace( ContextFrame frame ) {
        // With no stored live frame, add appends it and current steps back so the frame sits at
        // current+1; the set below then writes the same frame again.
        if( atTop() ) {
            add( frame );
            --current;
        }
        line.set( current + 1, frame );
    }

    public void setMax( int max ) {
        if( max <= 0 )
            throw new IllegalArgumentException();
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    // remove item on the specified index
    public void remove( int i ) {
        line.remove( i );
        if( i > current )
            return;

        --current;
    }

}
