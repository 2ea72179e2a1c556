/*
 * Presents one coverage line as an editor annotation, whose coverage fraction picks the type, the
 * hover text and the ruler image. Exactly 1 counts as full, exactly 0 as none, and any other value
 * as partial, so text, type and image agree for the same line. Subclasses override
 * getBasicBlockImage to change what paint draws.
 */
package com.alrarix.tools.ide.coverage.internal.ui.editor;

import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;

import java.text.MessageFormat;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * Line coverage annotation for the source view.
 */
public class CoverageLineAnnotation extends Annotation 
	implements IAnnotationPresentation {

	/**
	 * CoverageFoldedBlockAnnotationManager matches on these type strings when it maps line types
	 * to block levels.
	 */
	static final String FULL_COVERAGE = "com.alrarix.tools.ide.coverage.ui.line.full.coverage";
	static final String NO_COVERAGE = "com.alrarix.tools.ide.coverage.ui.line.no.coverage";
	static final String PARTIAL_COVERAGE = "com.alrarix.tools.ide.coverage.ui.line.partial.coverage";
	private final ICoverageLine line;
	
	public CoverageLineAnnotation(ICoverageLine l) {
		line = l;
	}

	@Override
	public String getText() {
		String message = "";
		float coverage = line.getCoverage();
		if (coverage == 1) {
			message = "Line completely covered";
		} else if (coverage == 0) {
			message = "Line not covered";
		} else {
			message = MessageFormat.format("Line {0}% covered", new Float(coverage * 100.0));
		}
		return message;
	}

	@Override
	public String getType() {
		float coverage = line.getCoverage();
		if (coverage == 1) {
			return FULL_COVERAGE;
		} else if (coverage == 0) {
			return NO_COVERAGE;
		} else {
			return PARTIAL_COVERAGE;
		}
	}

	@Override
	public int getLayer() {
		return 5;
	}

	public void paint(GC gc, Canvas canvas, Rectangle bounds) {

		Image image = getBasicBlockImage();
		// The image is centered across the ruler cell and aligned to its top.
		ImageUtilities.drawImage(image, gc, canvas, bounds, SWT.CENTER, SWT.TOP);
	}
	
	protected ICoverageLine getLine(){
		return line;
	}
	
	public int getLineNumber(){
		return line.getLineNumber();
	}

	@Override
	public boolean equals(Object other) {
		// Two annotations are equal only when both the line and the derived type match. hashCode
		// uses the line alone, which stays consistent because equal annotations share a line.
		if (other instanceof CoverageLineAnnotation
				&& getLine().equals(((CoverageLineAnnotation) other).getLine())) {
				return getType().equals(((CoverageLineAnnotation)other).getType());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getLine().hashCode();
	}
	
	protected Image getBasicBlockImage(){
		
		Image image = null;
		float coverage = line.getCoverage();
		if (coverage == 1) {
			image = CoverageImages
					.getImage("IMG_OBJS_COVERAGE_LINE_COVERAGED");
		} else if (coverage == 0) {
			image = CoverageImages
					.getImage("IMG_OBJS_COVERAGE_LINE_NOT_COVERED");
		} else {
			image = CoverageImages
					.getImage("IMG_OBJS_COVERAGE_LINE_PARTIAL_COVERED");
		}
		return image;
	}

}
