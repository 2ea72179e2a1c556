/*
 * Holds the id and info strings of a request result and returns them through IRequestReturn.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IRequestReturn;

public class RequestReturn implements IRequestReturn{
	String id;
	String info;
	public RequestReturn(String id, String info){
		this.id=id;
		this.info=info;
	}
	
	public String toString(){
		// Joins with one space, so id "a" and info "b" give "a b". A null field prints as "null".
		return id +" "+info; 
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.IRequestReturn#getId()
	 */
	public String getId(){
		return id;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.IRequestReturn#getInfo()
	 */
	public String getInfo(){
		return info; 
	}
}
