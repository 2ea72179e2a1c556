package com.alrarix.tools.utils.elements;

/**
 * Implemented by nodes that let an AbstractVisitor run an operation on them.
 */
public interface IVisitable {

   /**
     * Accepts a visitor which performs operation on this node.
     * 
     * @param visitor  visitor entering this node
     */
    void accept(AbstractVisitor visitor); 

}
