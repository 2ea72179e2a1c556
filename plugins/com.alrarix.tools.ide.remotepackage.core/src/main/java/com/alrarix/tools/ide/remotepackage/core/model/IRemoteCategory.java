package com.alrarix.tools.ide.remotepackage.core.model;

/**
 * Category node; its children are nested categories and packages.
 */
public interface IRemoteCategory extends IRemotePackageModel {

//	Attributes
//		name

//	Elements
//		Category*
//		Package*
}
