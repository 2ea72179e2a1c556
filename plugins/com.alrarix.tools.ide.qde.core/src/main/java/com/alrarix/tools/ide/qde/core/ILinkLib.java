/*
 * Holds one library link entry: a library, a source path, a link type and a debug/release flag,
 * tied to a parent IMakeInfo, with copy and clone support.
 */
package com.alrarix.tools.ide.qde.core;

public interface ILinkLib extends Cloneable {
	
	public final static String LINK_STATIC = "link_static"; //$NON-NLS-1$
	public final static String LINK_DYNAMIC = "link_dynamic"; //$NON-NLS-1$
	public final static String LINK_S_D = "link_s_d"; //$NON-NLS-1$
	public final static String LINK_D_S = "link_d_s"; //$NON-NLS-1$

	String getLibrary();
	String getSourcePath();
	String getLinkType();
	String getLinkTypeText();
	int getLinkTypeIndex();
	boolean getUseDebugRelease();

	void setLibrary(String text);
	void setSourcePath(String text);
	void setLinkType(String linkType);
	void setLinkType(int linkType);
	void setUseDebugRelease(boolean useDebugRelease);
	
   	/**
   	 * Because the parameter is ILinkLib, this overloads Object.equals instead of overriding it, so
   	 * calls typed as Object never reach it.
   	 */
   	boolean equals(ILinkLib link);
   	void copy(ILinkLib link);
   	Object clone();
   	   	
	IMakeInfo getParent();
	void setParent(IMakeInfo parent);
}
