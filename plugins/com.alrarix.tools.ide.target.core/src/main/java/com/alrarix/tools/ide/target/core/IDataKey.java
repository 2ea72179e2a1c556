package com.alrarix.tools.ide.target.core;

/**
 * A key carries both an integer id and a text id, plus the name of the value type that getData
 * returns for it.
 */
public interface IDataKey {

	/**
	 * @return the integer id of this key
	 */
	int getInfo();
	
	/**
	 * @return the text id of this key
	 */
	String getId();
	
	/**
	 * @return the type of object returned from {@link ITargetElement#getData(IDataKey)} for this key
	 */
	String getType();
	
	/**
	 * Redeclared only to document the contract: Object already provides both methods, so
	 * implementers are not forced to override them.
	 */
	String toString();
	
	boolean equals( Object other );
	
}
