/*
 * Receives mouse move, up, down and double-click events, each with a validity flag, a pair of long
 * coordinates, a label string and an associated object.
 */
package com.alrarix.tools.swt;

import org.eclipse.swt.events.MouseEvent;

public interface IMapLabelTipListener {

	void mouseMove( MouseEvent ev, boolean valid, long x, long y, String label, Object item );
	void mouseUp( MouseEvent ev, boolean valid, long x, long y, String label, Object item );
	void mouseDown( MouseEvent ev, boolean valid, long x, long y, String label, Object item );
	void mouseDoubleClick( MouseEvent ev, boolean valid, long x, long y, String label, Object item );
}
