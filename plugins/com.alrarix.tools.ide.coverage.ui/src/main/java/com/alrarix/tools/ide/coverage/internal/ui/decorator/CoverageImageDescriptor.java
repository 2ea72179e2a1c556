/*
 * Builds a decorated icon by drawing a base image and then up to three overlays picked from one
 * packed int of flags. The low three bits choose a coverage overlay for the bottom right corner,
 * bit 16 adds an out-of-sync overlay at the top left, and bits 32 and 8 choose a markers or errors
 * overlay for the bottom left. Equality and hashing combine the base image, the flags and the
 * size.
 */
package com.alrarix.tools.ide.coverage.internal.ui.decorator;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class CoverageImageDescriptor extends CompositeImageDescriptor { 

	// flags for fFlags
	public static final int COMPLETELY_COVERED = 1;		 
	public static final int PARIALY_COVERED = 2;
	public static final int NOT_COVERED = 3;
	public static final int UNKNOWN = 4;
	public static final int ERROR = 8;
	
	/**
	 * Keeps only the low three bits as the coverage value, so ERROR (8) and the flag bits are
	 * ignored here; for example, flags 41 give coverage 1.
	 */
	static final int COVERAGE_MASK = 7;
	
	public static final int OUT_OF_SYNC_FLAG = 1 << 4;
	public static final int HAS_MARKERS_FLAG = 1 << 5;
	/**
	 * Equals 40, which is the markers bit 32 plus the ERROR bit 8, and both bits must be set for
	 * the errors overlay.
	 */
	public static final int HAS_ERRORS_FLAG = HAS_MARKERS_FLAG + ERROR; 
		
	
	private int fFlags;
	
	private Point fSize;
	private ImageDescriptor fBaseImage;
		
	public CoverageImageDescriptor(ImageDescriptor baseImage, int flags, Point size) {
		fBaseImage= baseImage;
		fFlags= flags;
		fSize= size;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		if (object == null || !CoverageImageDescriptor.class.equals(object.getClass())) {
			return false;
		}
		
		CoverageImageDescriptor other= (CoverageImageDescriptor)object;
		return (fBaseImage.equals(other.fBaseImage)) && (fFlags == other.fFlags) && (fSize.equals(other.fSize));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal descriptors always give
		// equal hashes.
		return fBaseImage.hashCode() | fFlags | fSize.hashCode();
	}

	/**
	 * Draws the base image and then the coverage overlays on top of it.
	 */
	protected void drawCompositeImage(int width, int height) {
		ImageData bg;
		// Falls back to the library's default image data when the base descriptor yields none.
		if ((bg = fBaseImage.getImageData()) == null) {
			bg= DEFAULT_IMAGE_DATA;
		}
		drawImage(bg, 0, 0);

		drawTopLeft();
		drawBottomRight();
		drawBottomLeft();
	}
	
	private void drawTopLeft() {
		ImageData data = null;
		
		if ((fFlags & OUT_OF_SYNC_FLAG) != 0) {
			data= CoverageImages.getImageData("IMG_OVR_OUT_OF_SYNC"); //$NON-NLS-1$
		}
		if (data != null) {
		    drawImage(data, 0 , 0);
		}
	}
	
	private void drawBottomRight() {
		Point size = getSize();
 
		int x = size.x;
		ImageData data = null;

		int coverage = fFlags & COVERAGE_MASK;
			
		switch (coverage) {
			case CoverageImageDescriptor.COMPLETELY_COVERED:
				data= CoverageImages.getImageData("IMG_OVR_COMPLETELY_COVERED"); //$NON-NLS-1$
				break;
			case CoverageImageDescriptor.PARIALY_COVERED:
				data= CoverageImages.getImageData("IMG_OVR_PARTIALLY_COVERAGE"); //$NON-NLS-1$
				break;
			case CoverageImageDescriptor.NOT_COVERED:
				data= CoverageImages.getImageData("IMG_OVR_NOT_COVERED"); //$NON-NLS-1$
				break;
			// UNKNOWN (4) and zero end up here and draw no coverage overlay.
			default:
				return;
		}
		
		if (data != null) {
			// Aligns the overlay with the bottom right corner; for example, a 16x16 size and a 7x8
			// overlay are drawn at (9, 8).
			x = x - data.width;
			drawImage(data, x, size.y - data.height);
		}
	}
	
	private void drawBottomLeft() {
		Point size = getSize();
		
		ImageData data = null;
			
		if ( (fFlags & HAS_MARKERS_FLAG) != 0) {
			data = CoverageImages.getImageData("IMG_OVR_HAS_COVERAGE_MARKERS"); //$NON-NLS-1$
		}
			
		// Checked after the markers test, so the errors overlay replaces the markers overlay when
		// both bits are set.
		if ((fFlags & HAS_ERRORS_FLAG) == HAS_ERRORS_FLAG) {
			data = CoverageImages.getImageData("IMG_OVR_HAS_COVERAGE_ERRORS"); //$NON-NLS-1$
		}
			
		if(data != null) {
			drawImage(data, 0, size.y - data.height);			
		}
	}
	
	protected Point getSize() {
		return fSize;
	}
}
