package com.alrarix.tools.ide.profiler2.ui.views.nav;

/**
 * Callbacks used by NavigationAdapter
 * this interface shows change actions that we need to do on the data input
 *
 */
public interface IContextFrameAdapter {
	/**
	 * restore previous context
	 * @param frame "as is" from last saveState()
	 */
    void restoreState( ContextFrame frame );
    
	/**
	 * before we leave current context save essential data for future reuse 
	 * @return frame for further restoreState()
	 */
	ContextFrame saveState();
	
	/**
	 * can we populate main view with new data
	 * @param data
	 */
    boolean canGoInto( Object data );
	/**
	 * Switch the view to new data. NavigationAdapter pushes the saveState() frame first, never
	 * passes null data, and skips pushing a null frame.
	 */
	void goInto( Object data );
    /**
     * provide description for navigation button, a line to go back
     * @param aFrame from getBackFrames(), getForwardFrames()	
     * @return constructed label for navigation actions
     */ 
    String getLabel( ContextFrame aFrame );
    
}
