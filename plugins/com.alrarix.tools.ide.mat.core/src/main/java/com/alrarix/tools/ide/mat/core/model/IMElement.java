/*
 * A node of the memory-analysis model tree. Each node reports one of the numeric type codes below,
 * a name, its owning session and its parent, and it also answers IMData queries and Eclipse
 * adapter requests.
 */
package com.alrarix.tools.ide.mat.core.model;

import org.eclipse.core.runtime.IAdaptable;

public interface IMElement extends IMData, IAdaptable {
    
    public final int MODEL = 10;
    public final int SESSION = 11;
    public final int PROCESS = 12;
    public final int MODULE = 13;
    public final int THREAD = 14;
    
    public final int RESOURCE = 20;
    
    public int getElementType();
    public String getName();
 
    public IMSession getSession();
    
    public IMElement getParent();
    

}
