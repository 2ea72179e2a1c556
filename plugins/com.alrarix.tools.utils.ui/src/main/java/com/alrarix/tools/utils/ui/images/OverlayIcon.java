/*
 * Composes a base image with small overlay images drawn onto its corners. Overlays are grouped
 * into rows by corner: row 0 is top right, row 1 bottom right, row 2 bottom left and row 3 top
 * left. drawCompositeImage paints the base at the origin, then each present row. Constructors
 * convert descriptors or images to ImageData up front, so drawing uses only the stored data. The
 * canvas size is the given Point, the 16 by 16 default, or the base image's own size when size is
 * null.
 */
package com.alrarix.tools.utils.ui.images;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * An {@link OverlayIcon} consists of a main icon and several adornments.
 */

public class OverlayIcon extends CompositeImageDescriptor {

	
	/**
	 * These values pick a row in positionedOverlays. TOP_LEFT is 4, not 3; it still lands in row 3
	 * because any value other than 0, 1 or 2 goes there.
	 */
	public static final int TOP_RIGHT= 0;
	public static final int BOTTOM_RIGHT= 1;
	public static final int BOTTOM_LEFT= 2;
	public static final int TOP_LEFT= 4;
	
	static final int DEFAULT_WIDTH= 16;
	static final int DEFAULT_HEIGHT= 16;
	
	private ImageData fBase;
	private ImageData[][] fOverlays;
	private Point fSize= null;
	
	public OverlayIcon(ImageDescriptor base, ImageDescriptor[][] overlays) {
		this(base, overlays, new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT));
	}
	
	public OverlayIcon(Image base, Image[][] overlays) {
		this(base, overlays, new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT));
	}
	
	public OverlayIcon(ImageDescriptor base, ImageDescriptor overlay, int position) {
		this(base, overlay, null, position);
	}

	public OverlayIcon(ImageDescriptor base, ImageDescriptor overlay, Point size, int position) {
		this(base, positionedOverlays(overlay, position), size);
	}
	
	/**
	 * Builds a row layout with only the target row filled. For example, BOTTOM_LEFT gives three
	 * rows where rows 0 and 1 are null and row 2 holds the overlay. Null rows are skipped both in
	 * the constructor and when drawing.
	 */
	private static ImageDescriptor[][] positionedOverlays(ImageDescriptor overlay, int position) {
		ImageDescriptor[][] descriptors;
		
		if (position == TOP_RIGHT) {
			descriptors = new ImageDescriptor[][] {{overlay}};
			
		} else if (position == BOTTOM_RIGHT) {
			descriptors = new ImageDescriptor[2][];
			descriptors[1] = new ImageDescriptor[] {overlay};
			
		} else if (position == BOTTOM_LEFT) {
			descriptors = new ImageDescriptor[3][];
			descriptors[2] = new ImageDescriptor[] {overlay};
			
		} else {
			descriptors = new ImageDescriptor[4][];
			descriptors[3] = new ImageDescriptor[] {overlay};
		}
		
		return descriptors;
	}

	public OverlayIcon(ImageDescriptor base, ImageDescriptor[][] overlays, Point size) {
		super();
		if (base == null) {
			// A null base is replaced by the missing-image descriptor, so fBase is never null.
			base= ImageDescriptor.getMissingImageDescriptor();
		}
		fBase= base.getImageData();
		// Each row gets five slots whatever the input holds. Unused slots stay null and are
		// skipped when drawing.
		fOverlays= new ImageData[overlays.length][5];
		Point onesize= new Point(fBase.width, fBase.height);
		for (int i= 0; i < overlays.length; i++) {
			for (int j= 0; overlays[i] != null && j < overlays[i].length; j++) {
				if (overlays[i][j] != null) {
					fOverlays[i][j]= overlays[i][j].getImageData();
				} else {
					fOverlays[i][j]= null;
				}
			}
		}
		fSize= size == null ? onesize : size;
	}
	
	public OverlayIcon(Image base, Image[][] overlays, Point size) {
		super();
		if (base == null) {
			fBase= ImageDescriptor.getMissingImageDescriptor().getImageData();
		} else {
			fBase= base.getImageData();
		}
		Point onesize= new Point(fBase.width, fBase.height);
		// The column count comes from row 0 and is read in every row. Every row must therefore be
		// non-null and at least as long as row 0.
		fOverlays= new ImageData[overlays.length][overlays[0].length];
		for (int i= 0; i < overlays.length; i++) {
			for (int j= 0; j < overlays[0].length; j++) {
				if (overlays[i][j] != null) {
					fOverlays[i][j]= overlays[i][j].getImageData();
				} else {
					fOverlays[i][j]= null;
				}
			}
		}
		fSize= size == null ? onesize : size;
	}

	protected void drawBottomLeft(ImageData[] overlays) {
		if (overlays == null) return;
		int length= overlays.length;
		// Bottom-left overlays are laid out left to right, each raised by its own height so its
		// bottom edge sits on the canvas bottom. On a height of 16, a 7-pixel overlay is drawn at
		// y=9.
		int x= 0;
		for (int i= 0; i < length; i++) {
			if (overlays[i] != null) {
				drawImage(overlays[i], x, getSize().y-overlays[i].height);
				x+= overlays[i].width;
			}
		}
	}

	protected void drawBottomRight(ImageData[] overlays) {
		if (overlays == null) return;
		int length= overlays.length;
		// Right-side rows are walked backwards, stepping x left by each width before drawing, so
		// the last entry touches the right edge. With width 16 and overlays 7 and 6 wide, the last
		// is drawn at x=10 and the first at x=3.
		int x= getSize().x;
		for (int i= length-1; i >= 0; i--) {
			if (overlays[i] != null) {
				x-= overlays[i].width;
				drawImage(overlays[i], x, getSize().y-overlays[i].height);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
	 */
	protected void drawCompositeImage(int width, int height) {
		// The base is drawn first so the overlays paint over it.
		drawImage(fBase, 0, 0);
		
		if (fOverlays != null) {
			// The length checks allow fewer than four rows; missing corners are simply not drawn.
			if (fOverlays.length > 0) drawTopRight(fOverlays[0]);
			if (fOverlays.length > 1) drawBottomRight(fOverlays[1]);
			if (fOverlays.length > 2) drawBottomLeft(fOverlays[2]);
			if (fOverlays.length > 3) drawTopLeft(fOverlays[3]);
		}
	}

	protected void drawTopLeft(ImageData[] overlays) {
		if (overlays == null) return;
		int length= overlays.length;
		int x= 0;
		for (int i= 0; i < length; i++) {
			if (overlays[i] != null) {
				drawImage(overlays[i], x, 0);
				x+= overlays[i].width;
			}
		}
	}

	protected void drawTopRight(ImageData[] overlays) {
		if (overlays == null) return;
		int length= overlays.length;
		int x= getSize().x;
		for (int i= length-1; i >= 0; i--) {
			if (overlays[i] != null) {
				x-= overlays[i].width;
				drawImage(overlays[i], x, 0);
			}
		}
	}
	
	
	/*
	 * @see CompositeImageDescriptor#getSize()
	 */
	protected Point getSize() {
		// This size sets the composite canvas and also the right and bottom edges that the corner
		// drawing offsets from.
		return fSize;
	}
}
