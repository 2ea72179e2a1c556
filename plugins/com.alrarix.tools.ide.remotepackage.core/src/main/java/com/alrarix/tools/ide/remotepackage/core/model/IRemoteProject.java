/*
 * A project node that holds its sources, one of which may be recorded as the main source.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import java.util.List;

public interface IRemoteProject extends IRemotePackageModel {

//	Attributes
//		required name
//	
//	Elements
//		source+
	
	List<IRemoteSource> getSources() ;
	public void addSource(IRemoteSource source) ;
	
	IRemoteSource getMainSource() ;
	public void setMainSource(IRemoteSource mainSource) ;
}
