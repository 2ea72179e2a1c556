/*
 * An editor annotation tied to one coverage line that paints its own ruler icon: a hit image when
 * the line's coverage is above zero and a miss image otherwise. Equality and hashing go through
 * the wrapped line, so two annotations for the same line are equal and share a hash key.
 */
package com.alrarix.tools.ide.coverage.internal.ui.editor;

import com.alrarix.tools.ide.coverage.core.model.ICoverageLine;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class CoverageLineAnnotation extends Annotation implements IAnnotationPresentation {
    
    /**
     * Constructs an CoverageLineAnnotation representing the specified ICoverageLine
     * @param l
     */
    public CoverageLineAnnotation(ICoverageLine l) {
        line = l;
    }
	
    public int getLayer() {
		return 5;
	}

	public void paint(GC gc, Canvas canvas, Rectangle bounds) {
        // Coverage of exactly 0.0 shows the miss image, while any positive value, such as 0.5,
        // shows the hit image.
        Image image =  getBasicBlockImage(line.getCoverage() > 0.0);
		ImageUtilities.drawImage(image, gc, canvas, bounds, SWT.CENTER, SWT.TOP);
	}

    ICoverageLine line;
    public ICoverageLine getLine() {
        return line;
    }

    public boolean equals(Object other) {
        if (other instanceof CoverageLineAnnotation) {
            return getLine().equals(((CoverageLineAnnotation)other).getLine());
        }
        return false;
    }

    /**
     * Hashes the same line object that equals compares, so equal annotations always get equal hash
     * codes.
     */
    public int hashCode() {
        return getLine().hashCode();
    }
    
	// Returns an image to represent a code fragment that has been hit or not, based upon the value of hit.
	protected Image getBasicBlockImage(boolean hit) {
        if (hit) {
            return CoverageImages.getImage("IMG_OBJ_COVERAGE_BLOCK_HIT");
		}
        else {
            return CoverageImages.getImage("IMG_OBJ_COVERAGE_BLOCK_MISS");
		}
	}    
}
