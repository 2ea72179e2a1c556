/*
 * Shared accessors through which the label and content providers treat containers and file entries
 * alike.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.navigator;

interface IBuildFileElement
{
	String getLabel();
	String getQualifier();
	String getDetail();
	Object getIcon();
	Object getParent();
	Object[] getChildren();
	boolean hasChildren();
}
