/*
 * Defines the contract for BAR navigator tree nodes; BBTNavigatorSorter sorts by the declaration
 * order of Kind.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

public interface IBBTNavigatorElement {

	public enum Kind {
		BAR,
		BAR_CONTAINER,
		DIRECTORY_ENTRY,
		FILE_ENTRY
	}

	Kind kind();

	String getLabel();

	String getQualifier();

	String getDetail();

	Object getIcon();

	Object getParent();

	Object[] getChildren();

	boolean hasChildren();

}
