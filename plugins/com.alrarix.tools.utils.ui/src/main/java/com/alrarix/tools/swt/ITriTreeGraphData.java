package com.alrarix.tools.swt;

import org.eclipse.swt.graphics.Color;

/**
 *  Implementors... prepare for callback
 *  method will be hit upon selection...
 *  Be prepared to return a non-null color
 *  foreground and background (upon selection a non-null
 *  value will be requested depending...
 *  If data is not selectable the selected callback
 *  will 'never' be called and no non-null color will
 *  be asked for.
 */
public interface ITriTreeGraphData {
	
	String getLabel();
	int getValue();
	Color getForeground();
	Color getBackground();
	Color getActiveBackground();
	void nodeActivate();
	boolean isSelectable();
	
}
