/*
 * Builds an icon from a base image plus corner overlays chosen by bit flags, as a JFace composite
 * image descriptor. The low three bits carry an analysis state, and higher bits mark out-of-sync
 * files and files with markers. drawCompositeImage paints the base first and then the corner
 * overlays in a fixed order. Equality and hashing cover base image, flags and size, so descriptors
 * built from the same inputs match.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.decorator;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.ImageManager;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class AnalysisImageDescriptor extends CompositeImageDescriptor
{
	public static final int COMPLETELY_COVERED = 1;
	public static final int PARIALY_COVERED = 2;
	public static final int NOT_COVERED = 3;
	public static final int UNKNOWN = 4;	
	
	/**
	 * The low three bits hold one of the states 1 to 4. The flags at 0x10 and 0x20 sit above the
	 * mask, so they combine without overlap.
	 */
	static final int ANALYSIS_MASK =       0x00000007; 
	public static final int OUT_OF_SYNC_FLAG =    0x00000010;
	public static final int HAS_MARKERS_FLAG =    0x00000020;
	
	private int fFlags; 
	private Point fSize;
	private Image fBaseImage;

	public AnalysisImageDescriptor( Image baseImage, int flags, Point p ) {
		super();
		fBaseImage = baseImage;
		fFlags = flags;
		fSize = p;
	}

	public boolean equals(Object object) {
		// Compares exact classes, so an instance of a subclass never equals this one.
		if (object == null || !(analysisImageDescriptorClass().equals(object.getClass()))) {
			return false;
		}

		AnalysisImageDescriptor other = (AnalysisImageDescriptor) object;
		return ((fBaseImage.equals(other.fBaseImage)) &&
			(fFlags == other.fFlags) &&
			(fSize.equals(other.fSize)) );
	}

	public int hashCode() {
		// ORs the three hashes together. Equal descriptors give equal hashes, which hash-based
		// lookup needs.
		return fBaseImage.hashCode() | fFlags | fSize.hashCode();
	}

	protected void drawCompositeImage(int width, int height) {	
		
		ImageData bg;
		
		// Falls back to JFace's default image data when the base image yields none.
		if( (bg = fBaseImage.getImageData()) == null ) 
			bg = ImageDescriptor.DEFAULT_IMAGE_DATA;
			
		drawImage(bg, 0, 0);	
			
		// Overlays are drawn after the base so they sit on top, and later overlays cover earlier
		// ones where they overlap.
		drawTopLeft();			
		drawBottomRight();					
		drawBottomLeft();
	}
	private void drawTopLeft() {
		ImageData data = null;		
		if(( fFlags & OUT_OF_SYNC_FLAG) != 0 )
			data = ImageManager.getImageDescriptor( "IMG_OVR_OUT_OF_SYNC" ).getImageData();
		if( data != null )
			drawImage( data , 0, 0 );	
	}
	private void drawBottomRight() {
		Point size = getSize();	
	
		int w = size.x;
		
		int analysis = fFlags & ANALYSIS_MASK;
	}
	private void drawBottomLeft() {
		Point size = getSize();	
		ImageData data = null;
		
		if(( fFlags & HAS_MARKERS_FLAG) != 0 )
			data = ImageManager.getImageDescriptor( "IMG_OVR_HAS_ANALYSIS_MARKERS" ).getImageData();
		if( data != null )
			drawImage( data, 0 , size.y - data.height );	
	}
	/**
	 * The composite takes the size given at construction, which the decorator sets to the base
	 * image's bounds.
	 */
	protected Point getSize() { return fSize; }
	
	static Class analysisImageDescriptorClass;
	/**
	 * Resolves the class by name once and caches it. A missing class surfaces as
	 * NoClassDefFoundError.
	 */
	private static Class analysisImageDescriptorClass() {
		if( analysisImageDescriptorClass == null) {
			try {
				analysisImageDescriptorClass = 
					Class.forName("com.alrarix.tools.ide.dbgmalloc.internal.ui.decorator.AnalysisImageDescriptor");
			}
			catch( ClassNotFoundException e ) {
				throw new NoClassDefFoundError( e.getMessage());
			}
		}
		return analysisImageDescriptorClass;
	}
}
