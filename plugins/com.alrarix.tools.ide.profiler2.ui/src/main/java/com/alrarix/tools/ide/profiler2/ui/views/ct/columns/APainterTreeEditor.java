/*
 * Places an SWT Canvas over one cell of a tree row through TreeEditor and sends the canvas's paint
 * events to the subclass's paintControl. The subclass draws into the area returned by
 * getClientArea. dispose releases the canvas before the editor itself.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.TreeItem;

public abstract class APainterTreeEditor extends TreeEditor implements PaintListener {
	private final Canvas canvas;

	public APainterTreeEditor(TreeItem item, int columNum) {
		super(item.getParent());
		horizontalAlignment = SWT.LEFT;
		// grabHorizontal stretches the canvas across the whole column, so getClientArea gives
		// subclasses the full cell width.
		grabHorizontal = true;
		canvas = new Canvas(item.getParent(), SWT.NONE);
		canvas.addPaintListener(this);
		setEditor(canvas, item, columNum);
	}

	public void dispose() {
		canvas.dispose();
		super.dispose();
	}
	
	protected Rectangle getClientArea(){
		return canvas.getClientArea();
	}
	
	public abstract void paintControl(PaintEvent e) ;
	
}
