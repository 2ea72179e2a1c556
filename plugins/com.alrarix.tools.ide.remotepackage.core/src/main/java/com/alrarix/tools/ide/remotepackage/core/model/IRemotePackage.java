/*
 * Contract for a package node in the remote package tree. Its string properties are filled by
 * RemotePackageTreeHandler from the trimmed text of child elements of a package element, alongside
 * the tree methods inherited from IRemotePackageModel.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

public interface IRemotePackage extends IRemotePackageModel {	

	String getVersion() ;
	void setVersion(String version) ;
	
	String getProcessor() ;
	void setProcessor(String processor) ;
	
	String getDate() ;
	void setDate(String date) ;
	
	/**
	 * Filled from an element named license, not licenseType.
	 */
	String getLicenseType() ;
	void setLicenseType(String licenseType) ;
	
	String getPrerequisites() ;
	void setPrerequisites(String prerequisites) ;
	
	String getProvider() ;
	void setProvider(String provider) ;
	
	String getDescription() ;
	void setDescription(String description) ;
	
	String getTargetOS() ;
	void setTargetOS(String targetOS) ;
	
	String getMaturity() ;
	void setMaturity(String maturity) ;
	
	String getSupport() ;
	void setSupport(String support) ;
	
	String getRepository() ;
	void setRepository(String repository) ;
	
	String getPrefix() ;
	void setPrefix(String prefix) ;
	
	String getType() ;
	void setType(String type) ;
}
