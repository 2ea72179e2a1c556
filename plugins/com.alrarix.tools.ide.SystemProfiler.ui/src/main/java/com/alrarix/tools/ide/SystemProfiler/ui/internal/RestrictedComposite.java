package com.alrarix.tools.ide.SystemProfiler.ui.internal;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A composite whose preferred size is held to half the screen in each direction, so a page with
 * long lists does not grow its dialog past the screen.
 */
public class RestrictedComposite extends Composite {

	public RestrictedComposite(Composite parent, int style) {
		super(parent, style);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point pt = super.computeSize(wHint, hHint, changed);
		Rectangle screen = Display.getCurrent().getBounds();
		if (pt.x > screen.width / 2) {
			pt.x = screen.width / 2;
		}
		if (pt.y > screen.height / 2) {
			pt.y = screen.height / 2;
		}
		return pt;
	}
}
