package com.alrarix.tools.ide.mat.core.model;

/**
 * Interface describing element change deltas
 */
public interface IMElementDelta {
	
	/**
	 * Kinds returned by getKind; a delta reports exactly one of them.
	 */
	public final int ADDED     = 0x0001;
	public final int REMOVED   = 0x0002;
	public final int CHANGED   = 0x0004;

    /**
     * Flags returned by getFlags are single bits and may be combined. F_CONTENT has the same value
     * as ADDED (0x0001), so never test a kind against flag constants, or the reverse.
     */
    public final int F_CONTENT         			= 0x0001;
    public final int F_MODIFIERS       			= 0x0002;
    public final int F_CHILDREN        			= 0x0004;
    public final int F_CONNECTED       			= 0x0008;
    public final int F_DISCONNECTED    			= 0x0010;
    public final int F_EVENTS           		= 0x0800;
    public final int F_STATE            		= 0x1000;
    /**
     * A new flag must take a bit that no other F_ constant here uses, up to F_FINE_GRAINED at
     * 0x400000.
     */
    public final int F_SOURCEATTACHED  			= 0x100000;
    public final int F_SOURCEDETACHED    		= 0x200000;
    
    /**
     * An element has had a fine-grained update 
     */
    public final int F_FINE_GRAINED    			= 0x400000;
    
    /**
     * Returns deltas specifying which children of this element have been added.
     *
     * @return deltas describing the added children
     */  
    public IMElementDelta[] getAddedChildren();
    
    /**
     * Returns deltas specifying how children have changed that caused this parent
     * delta to be created.
     * @return a delta describing what elements have changed.
     */
    public IMElementDelta[] getAffectedChildren();
    
     /**
     * Returns deltas specifying which children of this element have changed.
     *
     * @return a delta specifying how children have changed
     */    
    public IMElementDelta[] getChangedChildren();
    
    /**
     * Returns the underlying element associated with this delta.
     *
     * @return the underlying element
     */
    public IMElement getElement();   
    
    /**
     * Returns a description of any flag-based state changes of interest. These
     * flags describe changes beyond added, removed or changed.
     *
     * @return flags specifying the nature of the change
     *
     * @see #F_CONTENT
     * @see #F_CHILDREN
     * @see #F_MODIFIERS
     */
    public int getFlags();
    
    /**
     * Returns the kind of this delta - one of ADDED, REMOVED, or CHANGED.
     * 
     * @return the kind of this delta
     */
    public int getKind();
    
    /**
     * Returns event deltas
     */
    public IMEventDelta[] getEventDeltas();
    
    /**
     * Returns deltas specifying which children have been removed.
     *
     * @return a delta specifying how children have been removed
     */  
    public IMElementDelta[] getRemovedChildren();   
	
    /**
     * Accepts the given visitor to visit this delta and its children.
     * 
     * @param visitor the visitor
     * @exception MException if the visit fails for some reason
     */
   	public void accept(IMElementDeltaVisitor visitor) throws MException;
}
