package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;

/**
 * Encapsulates an Id and a Type to represent a unique request for information.
 * 
 */
public class DataKey implements IDataKey{
	

	private final String id;
	private final String type;
	
	public String toString(){
		return new StringBuffer(String.valueOf(id)).append(", ").append(type).toString(); //$NON-NLS-1$
	}
	
	/**
	 * Depends only on id and type, matching equals. Halving each hash keeps the sum within int
	 * range.
	 */
	public int hashCode() {
		return id.hashCode()/2+type.hashCode()/2;
	}
	
	/**
	 * Constructs an DataKey object with an id and type.
	 * 
	 * @param id the Id of this request
	 * @param type the return type of this request
	 */
	public DataKey(String id, String type){
		this.id = id;
		this.type = type;
	}
	
	/**
	 * The extra argument is not stored; getInfo always returns -1 whichever constructor was used.
	 */
	public DataKey(String id, String type,int info){
		this.id = id;
		this.type = type;
	}
	
	public DataKey(String id, String type,String name){
		this.id = id;
		this.type = type;
	}
	
	/**
	 * Returns the Id portion of this request
	 * @return The Id as a String
	 */
	public String getId() {
		return id;
	}

	/**
	 * The type of the return value
	 * @return The return type as a String
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Accepts any IDataKey implementation, comparing id and type by value.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof IDataKey) {
			IDataKey key = (IDataKey)obj;
			if (key.getId().equals(id) && key.getType().equals(type)) {
				return true;
			}
		}		
		return false;
	}
	public int getInfo(){
		return -1;
	}
}
