package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * An analysis element change event describes a change to the
 * structure or contents of analysis elements.
 */
public interface IAnalysisElementChangeEvent {
	/**
	 * Each type is a distinct power of two, so getType() can be tested as a mask; for example
	 * PRE_CLOSE | PRE_DELETE is 6.
	 */
	int 
		POST_CHANGE = 1;
	int
		PRE_CLOSE = 2;
	int
		PRE_DELETE = 4;
	int 
		PRE_BUILD = 8;
	int 
		POST_BUILD = 16;
	/**
	 * Returns the analysis element delta.
	 * @return delta
	 */
	public IAnalysisElementDelta getDelta();
	/**
	 * Returns the type of change this event describes.
	 * @return type mask
	 */
	public int getType();
	/**
	 * Search and return the event deltas that correspond to the specified
	 * batch kind.
	 * @param kind the kind to match
	 * @param exactMatch set to <code>true</code> to match with equality
	 * @return array of matching and sub-matching corresponding events in the 
	 * delta tree.
	 */
	public IMemoryEventDelta[] findEventDeltas(String kind, boolean exactMatch);
}
