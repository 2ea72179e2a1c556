/*
 * Tri-tree node data that also supplies tooltip text and a double-click callback.
 */
package com.alrarix.tools.swt;

public interface IExtTriTreeGraphData extends ITriTreeGraphData {

	String getToolTipText();
	void nodeDoubleClicked();
	
}
