/*
 * A 40-pixel annotation ruler column. On repaint it iterates the model's annotations and keeps
 * only the ProfilerAnnotation ones. Each of them gets a rectangle as wide as the column and one
 * line high, at the pixel row of its line, and paints itself there through paintAnnotation.
 */
package com.alrarix.tools.ide.profiler.internal.ui.editor;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;

/**
 * Ruler column that lets each ProfilerAnnotation of its model paint its hit bar on the line it
 * belongs to.
 */
public class ProfilerVerticalRulerColumn extends AnnotationRulerColumn {

	private static final int WIDTH = 40;

	public ProfilerVerticalRulerColumn() {
		super(WIDTH);
	}

	protected void doPaint1(GC gc) {
		IAnnotationModel model = getModel();
		ITextViewer viewer = getCachedTextViewer();
		Control control = getControl();
		// Nothing is drawn until the column has a model, a viewer and a canvas control.
		if (model == null || viewer == null || !(control instanceof Canvas))
			return;
		IDocument document = viewer.getDocument();
		if (document == null)
			return;
		int lineHeight = viewer.getTextWidget().getLineHeight();
		// With a ProfilerAnnotationModel, asking for the iterator may first drop annotations whose
		// positions an edit deleted.
		Iterator iter = model.getAnnotationIterator();
		while (iter.hasNext()) {
			Object a = iter.next();
			if (!(a instanceof ProfilerAnnotation))
				continue;
			Position p = model.getPosition((ProfilerAnnotation) a);
			if (p == null)
				continue;
			try {
				// The model line is mapped to a widget line so that folded regions are taken into
				// account. A negative result means the line is not shown, and the annotation is
				// skipped.
				int widgetLine = JFaceTextUtil.modelLineToWidgetLine(viewer, document.getLineOfOffset(p.getOffset()));
				if (widgetLine < 0)
					continue;
				int y = viewer.getTextWidget().getLinePixel(widgetLine);
				((ProfilerAnnotation) a).paintAnnotation(gc, (Canvas) control, new Rectangle(0, y, WIDTH, lineHeight));
			} catch (BadLocationException e) {
				// The annotation is past the end of the document.
			}
		}
	}
}
