/*
 * Caches one SWT Color per RGB value so scanners share colours, and disposes all of them together.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorManager {
	protected Map<RGB, Color> colorTable = new HashMap<RGB, Color>();

	public void dispose() {
		for (Color next : colorTable.values()) {
			next.dispose();
		}
		colorTable.clear();
	}

	public Color getColor(final RGB rgb) {
		Color result = colorTable.get(rgb);
		if (result == null) {
			// Created on the current display, so callers must be on the UI thread; each colour
			// lives until dispose().
			result = new Color(Display.getCurrent(), rgb);
			colorTable.put(rgb, result);
		}
		return result;
	}
}
