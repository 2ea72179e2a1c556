package com.alrarix.tools.ide.target.core.model;

import org.eclipse.core.runtime.IAdaptable;

/**
 * ITargetElement is the base of all model 
 * tree entities. Units may have children
 * based on the nature of the implementation.
 * 
 * Do not implement directly from this interface, choose the 
 * appropriate type from the model if possible. This interface must 
 * not be subclassed directly 
 *  
 * 
 */
public interface ITargetElement extends IAdaptable {
	/**
	 * Represents an element of type "target model".
	 */
	public static final String TYPE_MODEL = "model".intern(); //$NON-NLS-1$
	/**
	 * Represents an element of type "system".
	 */
	public static final String TYPE_SYS = "system".intern(); //$NON-NLS-1$
	/**
	 * Represents an element of type "process".
	 */
	public static final String TYPE_PROC = "process".intern(); //$NON-NLS-1$
	/**
	 * Represents an element of type "thread".
	 */
	public static final String TYPE_THREAD = "thread".intern();	//$NON-NLS-1$

	
	public String getName();
	public String getProcessName();
	
	/**
	 * The TYPE_ constants are interned and hold the same strings as DataKey's CLASS_ constants.
	 * For example, TYPE_PROC and CLASS_PROCESS are both "process", so they compare equal with ==.
	 */
	public String getType();
	public ITargetDataElement getParent();
	
	/**
	 * Gets an ID associated with the element
	 * @return int
	 */
	public int getID();
	
	public ITargetModel getTargetModel();
	
}
