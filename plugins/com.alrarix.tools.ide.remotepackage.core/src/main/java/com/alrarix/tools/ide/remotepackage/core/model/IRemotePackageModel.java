/*
 * Tree contract shared by every remote model node, with untyped parent and child links.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

public interface IRemotePackageModel {
	
	String getName() ;
	void setName(String name) ;
	
	Object getParent() ;
	void setParent(Object object) ;
	
	Object[] getChildren() ;
	boolean hasChild() ;
	Object getFirstChild() ;
}
