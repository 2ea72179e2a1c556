package com.alrarix.tools.ide.coverage.internal.ui.decorator;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Descriptor used to compose an image for decoration
 * 
 */

public class CoverageImageDescriptor extends CompositeImageDescriptor {
    /**
     * Values 1 to 4 are a coverage status held in the bits of COVERAGE_MASK (7). The values 16 and
     * 32 are independent flag bits, so one int can carry, for example, PARIALY_COVERED |
     * HAS_MARKERS_FLAG = 34.
     */
    public static final int COMPLETELY_COVERED = 1;
    public static final int PARIALY_COVERED = 2;
    public static final int NOT_COVERED = 3;
    public static final int UNKNOWN = 4;
    static final int COVERAGE_MASK = 7;
    public static final int OUT_OF_SYNC_FLAG = 16;
    public static final int HAS_MARKERS_FLAG = 32;

    /**
     * Flags for the CoverageImageDescriptor; controls the presence of overlays.
     */
    private int fFlags;

    /**
     * The size of the CoverageImageDescriptor.
     * 
     */
    private Point fSize;

    /**
     * The base image to render overlays onto.
     * 
     */
    private ImageDescriptor fBaseImage;

    /**
     * Constructs a new CoverageImageDescriptor.
     */
    public CoverageImageDescriptor(ImageDescriptor baseImage, int flags, Point point) {
        fBaseImage = baseImage;
        fFlags = flags;
        fSize = point;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    static Class descriptorClass;
    
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        // The class is looked up once by name and cached. Requiring an exact class match means a
        // subclass instance never compares equal.
        Class c = descriptorClass;
    	if (c == null) {
    		try {
    			c = Class.forName("com.alrarix.tools.ide.coverage.internal.ui.decorator.CoverageImageDescriptor");
    		} catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    		descriptorClass = c;
    	}
        
        if (!c.equals(object.getClass())) {
            return false;
        }
        CoverageImageDescriptor other = (CoverageImageDescriptor) object;
        //a composite image descriptor can't own the image data because it can't create it
        //therefor we can't check the data equivelance
        if (fBaseImage.equals(other.fBaseImage) //
                && fFlags == other.fFlags //
                && fSize.equals(other.fSize)) {
            return true;
        }
        return false;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // this could lead to very weak hash codes

        return fBaseImage.hashCode() | fFlags | fSize.hashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
     */
    protected void drawCompositeImage(int width, int height) {
        ImageData bg;
        // Falls back to DEFAULT_IMAGE_DATA when the base descriptor yields no data.
        if ((bg = fBaseImage.getImageData()) == null) {
            bg = DEFAULT_IMAGE_DATA;
        }
        // The base image is drawn first so that the overlays land on top of it.
        drawImage(bg, 0, 0);
        drawTopLeft();
        drawBottomRight();
        drawBottomLeft();
    }

    /**
     * Draw the out-of-sync overlay in the top left corner.
     */
    private void drawTopLeft() {
        ImageData data = null;

        if ((fFlags & OUT_OF_SYNC_FLAG) != 0) {
            data = CoverageImages.getImageData("IMG_OVR_OUT_OF_SYNC");
        }
        if (data != null) {
            drawImage(data, 0, 0);
        }
    }

    /**
     * Draw any adornments in the bottom right corner.
     */
    private void drawBottomRight() {
        Point size = getSize();
        int x = size.x;

        // A masked value of 0, such as for NaN coverage, draws no status overlay.
        int coverage = fFlags & COVERAGE_MASK;
        ImageData data = null;
        //lower right always set coverage status
        switch (coverage) {
        case COMPLETELY_COVERED:
            data = CoverageImages.getImageData("IMG_OVR_COMPLETELY_COVERED");
            break;
        case PARIALY_COVERED:
            data = CoverageImages.getImageData("IMG_OVR_PARTIALLY_COVERAGE");
            break;
        case NOT_COVERED:
            data = CoverageImages.getImageData("IMG_OVR_NOT_COVERED");
            break;
        case UNKNOWN:
            data = CoverageImages.getImageData("IMG_OVR_UNKNOWN_COVERAGE");
            break;
        default:
            return;
        }

        if (data != null) {
            // The overlay is aligned to the right and bottom edges. For example, with a 16x16 size
            // and a 7x8 overlay, it is drawn at (9, 8).
            x -= data.width;
            drawImage(data, x, size.y - data.height);
        }
    }

    /**
     * Draw the marker adornments in the bottom left corner.
     */
    private void drawBottomLeft() {
        Point size = getSize();

        ImageData data = null;
        //left lower
        if ((fFlags & HAS_MARKERS_FLAG) != 0) {
            data = CoverageImages.getImageData("IMG_OVR_HAS_COVERAGE_MARKERS");
        }

        if (data != null) {
            drawImage(data, 0, size.y - data.height);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
     */
    protected Point getSize() {
        return fSize;
    }
}
