package com.alrarix.tools.ide.remotepackage.core.model;

public interface IRemoteSource extends IRemotePackageModel {

//	Attributes (all optional)
//		main
//	
//	Elements
//		location
//		depth
	
	String getSourceLocation() ;
	void setSourceLocation(String sourceLocation) ;
	
	/**
	 * Implementations fall back to a default depth when none was set.
	 */
	String getDepth() ;
	void setDepth(String depth) ;
	
	boolean isMain() ;
	void setMain(boolean isMain) ;
}
