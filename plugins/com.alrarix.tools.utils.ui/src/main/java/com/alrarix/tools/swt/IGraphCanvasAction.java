/*
 * Context menu action told the canvas, series and point under the pointer before showing.
 */
package com.alrarix.tools.swt;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Point;

public interface IGraphCanvasAction extends IAction {
	void updateSelection( GraphCanvas canvas, IGraphCanvasData graph, Point pt );
}
