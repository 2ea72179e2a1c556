/*
 * Shows profiler annotations in a fixed-width ruler column of the source editor. The column is set
 * to the unknown annotation type, and its nested access object decides what is drawn: only
 * ProfilerAnnotation instances are paintable, and each paints itself into the bounds it is given.
 * Every annotation is reported as single-line, temporary and on layer 0.
 */
package com.alrarix.tools.ide.profiler2.ui.editor;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * Ruler column of the source editor that paints the profiler annotations (time and percent bar)
 * beside their lines.
 */
public class ProfilerVerticalRulerColumn extends AnnotationRulerColumn {
	/**
	 * Width of the column in pixels, passed to the superclass.
	 */
	private static final int WIDTH = 120;

	public ProfilerVerticalRulerColumn() {
		super(WIDTH, new ProfilerAnnotationAccess());
		// Since isSubtype below is plain equality, only annotations whose type equals this one
		// exactly are matched.
		addAnnotationType(Annotation.TYPE_UNKNOWN);
	}

	/**
	 * Paints ProfilerAnnotations with their own painter.
	 */
	static class ProfilerAnnotationAccess implements IAnnotationAccess, IAnnotationAccessExtension {

		public Object getType(Annotation annotation) {
			return annotation.getType();
		}

		public boolean isMultiLine(Annotation annotation) {
			return false;
		}

		public boolean isTemporary(Annotation annotation) {
			return true;
		}

		public String getTypeLabel(Annotation annotation) {
			return annotation.getType();
		}

		public int getLayer(Annotation annotation) {
			return 0;
		}

		public void paint(Annotation annotation, GC gc, Canvas canvas, Rectangle bounds) {
			if (annotation instanceof ProfilerAnnotation)
				((ProfilerAnnotation) annotation).paintAnnotation(gc, canvas, bounds);
		}

		public boolean isPaintable(Annotation annotation) {
			return annotation instanceof ProfilerAnnotation;
		}

		/**
		 * There is no type hierarchy: a type is a subtype only of itself, and getSupertypes
		 * matches this by returning just the type.
		 */
		public boolean isSubtype(Object annotationType, Object potentialSupertype) {
			return annotationType.equals(potentialSupertype);
		}

		public Object[] getSupertypes(Object annotationType) {
			return new Object[] { annotationType };
		}
	}
}
