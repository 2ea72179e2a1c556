/*
 * Composes a session icon by drawing a base image and then one overlay image on it, pinned to the
 * top-right or bottom-left corner by a flag. The canvas size is fixed at construction from the
 * base image, and equality and hashing cover base, overlay and flag.
 */
package com.alrarix.tools.ide.profiler2.ui.views.sessions;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class ActiveSessionOverlayIcon extends CompositeImageDescriptor {
	
	private ImageDescriptor fBase = null;
	private ImageDescriptor fOverlay = null;
	private boolean top;
	private Point fSize;
	
	public ActiveSessionOverlayIcon(ImageDescriptor base, ImageDescriptor overlay, boolean top) {
		fBase = base;
		fOverlay = overlay;
		// The base must be non-null here, because its image data sets the size.
		ImageData data = fBase.getImageData();
		fSize= new Point(data.width, data.height);
		this.top = top;
	}

	protected void drawCompositeImage(int width, int height) {
		ImageData bg= null;
		if (fBase != null) {
			bg= fBase.getImageData();
		}
		if (bg == null) {
			bg= DEFAULT_IMAGE_DATA;
		}
		drawImage(bg, 0, 0);
		
		if (fOverlay != null) {
			if ( top ) {
				drawTopRight(fOverlay);
			}
			else {
				drawBottomLeft(fOverlay);
			}
		}
	}
	
	protected void drawTopRight(ImageDescriptor overlay) {
		if (overlay == null) {
			return;
		}
		
		int x= fSize.x;
		ImageData id = overlay.getImageData();
		// Aligns the overlay's right edge with the base's right edge: a 16-wide base and a 7-wide
		// overlay give x = 9.
		x -= id.width;
		
		int y= 0;
		drawImage(id, x, y);
	}
	
	protected void drawBottomLeft(ImageDescriptor overlay) {
		if (overlay == null) {
			return;
		}
		
		int x= 0;
		
		int y= fSize.y;
		ImageData id = overlay.getImageData();
		// Aligns the overlay's bottom edge with the base's bottom edge, in the same way as the
		// top-right case.
		y -= id.height;
		
		drawImage(id, x, y);
		
	}
	
	public int hashCode() {
		// Multiplying by 2 and adding the flag gives the top and bottom variants of the same
		// images different hashes.
		return (hashCode(fBase) * 17 + hashCode(fOverlay)) * 2 + (top ? 1 : 0);
	}

	private static int hashCode(Object object) {
		return object == null ? 0 : object.hashCode();
	}

	public boolean equals(Object obj) {
		if( !( obj instanceof ActiveSessionOverlayIcon)) {
			return false;
		}
		ActiveSessionOverlayIcon other= (ActiveSessionOverlayIcon) obj;
		
		if (equals(fBase, other.fBase) && equals(fOverlay, other.fOverlay) && top == other.top) {
			return true;
		}
		return false;
	}

	private static boolean equals(Object left, Object right) {
		return left == null ? right == null : (right != null && left.equals(right));
	}

	protected Point getSize() {
		return fSize;
	}
}
