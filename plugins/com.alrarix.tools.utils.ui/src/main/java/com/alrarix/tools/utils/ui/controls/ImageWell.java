/*
 * Turns a CLabel into an image display. setImage(File or IResource) gets a pair of images for the
 * file from a cache built with Cache.lru(10, cacher(), disposer()): the first image is fitted to
 * the label, the optional second one becomes a hover popup in a DefaultToolTip. A file that is
 * missing or fails to load shows the placeholder image with no popup. Cached images and the
 * placeholder owned here are freed in dispose(), which runs when the label is disposed. Every path
 * change fires a PROPERTY_IMAGE_PATH event, and files or resources dropped on the label reach
 * setImage through FileDropSupport.
 */
package com.alrarix.tools.utils.ui.controls;

import com.google.common.base.Function;
import com.alrarix.tools.swt.FileDropSupport;
import com.alrarix.tools.utils.StatusHelper;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Cache;
import com.alrarix.tools.utils.elements.Pair;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class ImageWell {

  // The image location property must match the private field "imagePath"
  public static final String PROPERTY_IMAGE_PATH = "imagePath";

  // Upper bound for the size of popup images.
  private static final Point BIG_IMAGE = new Point(640, 480);

  /**
   * Only setImagePath fires through it, so listeners only ever receive the imagePath property.
   */
  private final PropertyChangeSupport bean = new PropertyChangeSupport(this);
  
  private final CLabel label;

  private final boolean preserveAspectRatio;
  
  private final Point scalePopupTo;
      
  private final DefaultToolTip imageFloat;  
  
  /**
   * Maps each file to (image fitted to the label, popup image). The popup may be null; cacher()
   * returns no pair when the fitted image could not be made.
   */
  private Map<File, Pair<Image, Image>> images = Cache.lru(10, cacher(), disposer());

  private IPath imagePath;
  
  /**
   * Receives load failures from cacher(); when null, they go to StatusHelper.DEFAULT instead.
   */
  private Block<? super Exception> errorHandler;
  
  private ImageDescriptor placeholder;
  
  /**
   * Owned by this object and freed in dispose(): either created from the placeholder descriptor or
   * a scaled copy of it.
   */
  private Image placeholderImage;
  
  /**
   * When set, the placeholder comes from this manager, and the unscaled image is not disposed
   * here.
   */
  private ResourceManager sharedImages;
                      
  public ImageWell(CLabel label) {
    // Keeps the aspect ratio and has no fixed popup size.
    this(label, true, (Point) null);
  }

  /**
   * @param label
   *          the image well to manage.
   * @param scalePopupTo
   *          if specified this is the size to scale the popup image to
   *          (limited to 640x480). if not specified, images larger than
   *          640x480 are scaled down to fit it, and smaller images only get
   *          a popup when they are larger than the image well.
   */
  public ImageWell(CLabel label, Point scalePopupTo) {
    this(label, true, scalePopupTo);
  }
  
  /**
   * @param label
   *          the image well to manage.
   * @param preserveAspectRatio
   *          if true then the smaller of vertical/horizontal heights is used to
   *          scale the image. if false, the image is stretched to fit the
   *          image well.
   * @param scalePopupTo
   *          if specified this is the size to scale the popup image to
   *          (limited to 640x480). if not specified, images larger than
   *          640x480 are scaled down to fit it, and smaller images only get
   *          a popup when they are larger than the image well.
   */
  public ImageWell(CLabel label, boolean preserveAspectRatio, Point scalePopupTo) {
    this.label = label;
    this.preserveAspectRatio = preserveAspectRatio;
    // Ties the freeing of cached images to the label's lifetime.
    label.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        dispose();
      }      
    });
    // The tool tip stays deactivated until setImage(Pair) has a popup image to show.
    imageFloat = new DefaultToolTip(label, ToolTip.NO_RECREATE, false);
    imageFloat.deactivate();
    imageFloat.setBackgroundColor(label.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    FileDropSupport drop = new FileDropSupport(label);
    // The drop support is handed this object and the method name setImage, which matches the
    // public setImage(IResource) and setImage(File) overloads.
    drop.onResourceDrop(this, "setImage");
    drop.onFileDrop(this, "setImage");
    
    // A size larger than 640x480 is shrunk with its aspect ratio kept: (1280, 480) gives 1280/640
    // = 2 > 480/480 = 1, so width 640 and height 640*480/1280 = 240. Smaller sizes are copied as
    // they are.
    if (scalePopupTo == null) {
      this.scalePopupTo= null;
    } else if (scalePopupTo.x > BIG_IMAGE.x || scalePopupTo.y > BIG_IMAGE.y) {
      this.scalePopupTo = scale(scalePopupTo, BIG_IMAGE, true);
    } else {
      this.scalePopupTo = new Point(scalePopupTo.x, scalePopupTo.y);
    }
  }

  public final boolean isPreserveAspectRatio() {
    return preserveAspectRatio;
  }

  public final Point getScalePopupTo() {
    // Returns a copy, so callers cannot change the stored size.
    return scalePopupTo == null ? null : new Point(scalePopupTo.x, scalePopupTo.y);
  }

  /**
   * Frees each cached pair before clearing the cache, then the owned placeholder image; a
   * placeholder that came unscaled from sharedImages is never stored in placeholderImage, so it is
   * left alone.
   */
  public void dispose() {
    for (Pair<Image, Image> next : images.values()) {
      if (next != null) {
        dispose(next);
      }
    }
    images.clear();
    if (placeholderImage != null) {
      placeholderImage.dispose();
      placeholderImage = null;
    }
  }

  public Control getControl() {
    return label;
  }

  public boolean isEnabled() {
    return label.isEnabled();
  }

  public void setEnabled(boolean enabled) {
    label.setEnabled(enabled);
  }

  public void setErrorHandler(Block<? super Exception> errorHandler) {
    this.errorHandler=  errorHandler;
  }
  
  /**
   * Sets the placeholder image. If not using {@link #setSharedImages} then
   * the placeholder is disposed along with this image well.  If using
   * the {@link #setSharedImages} then don't forget to release the image
   * well specifying the placeholder image.
   * 
   * @param descriptor  the placeholder image.
   */
  public void setPlaceholder(ImageDescriptor descriptor) {
    placeholder = descriptor;
  }
  
  public ImageDescriptor getPlaceholder() {
    return placeholder;
  }
  
  public void setSharedImages(ResourceManager sharedImages) {
    this.sharedImages = sharedImages;
  }
  
  public ResourceManager getSharedImages() {
    return sharedImages;
  }
  
  /**
   * An owned image is cached in placeholderImage; an unscaled shared image is not stored and is
   * fetched again from sharedImages on each call. A placeholder larger than the client area is
   * shrunk with its aspect ratio kept, and an owned unscaled image is then replaced and disposed.
   */
  private Image getPlaceholderImage() {
    Image result = placeholderImage;
    if (result == null && placeholder != null) {
      if (sharedImages != null) {
        result = sharedImages.get(placeholder);
      } else {
        result = placeholder.createImage(getControl().getDisplay());
        placeholderImage = result;
      }
      if (result != null) {
        Point maxSize = getClientArea();
        ImageData data = result.getImageData();
        if (data.width > maxSize.x || data.height > maxSize.y) {
          result = scale(data, maxSize, true); 
          if (placeholderImage != null) {
            placeholderImage.dispose();
          }
          placeholderImage = result;
        }
      }
    } 
    return result;
  }

  public IPath getImagePath() {
    return imagePath;
  }

  /**
   * PropertyChangeSupport sends no event when old and new paths are equal and non-null.
   */
  private void setImagePath(IPath imagePath) {
    IPath old = this.imagePath;
    this.imagePath = imagePath;
    bean.firePropertyChange(PROPERTY_IMAGE_PATH, old, imagePath);
  }
  
  /**
   * Leaves a 3-pixel margin on each side, so a 100x80 label gives a 94x74 area.
   */
  private Point getClientArea() {
    Point result = label.getSize();
    result.x -= 6;
    result.y -= 6;
    return result;
  }
    
  /**
   * Loads a file into its (fitted image, popup image) pair. On any failure it reports the
   * exception and returns null when no fitted image was made.
   */
  private Function<File, Pair<Image, Image>> cacher() {
    return new Function<File, Pair<Image, Image>>() {
      public Pair<Image, Image> apply(File input) {
        Image full = null;
        Image scaled = null;
        Image popup = null;
        InputStream contents = null;
        try {
          // These explicit checks turn a missing file or a directory into exceptions with clear
          // messages for the error handler.
          if (!input.exists()) {
            throw new FileNotFoundException("No such file: "+ input.getAbsolutePath());
          }
          if (input.isDirectory()) {
            throw new IOException("Expected image file instead of directory: " + input.getAbsolutePath()); 
          }
          contents = new FileInputStream(input);
          full = new Image(label.getDisplay(), contents);
          ImageData data = full.getImageData();
          Point maxSize = getClientArea();
          // Without aspect ratio the image is always stretched to the client area; with it, only
          // larger images shrink. For example, 200x100 into 94x74: 200/94 ≈ 2.13 > 100/74 ≈ 1.35,
          // so the result is 94x47. Smaller images reuse full itself.
          if (!isPreserveAspectRatio() || data.width > maxSize.x || data.height > maxSize.y) {
            scaled = scale(data, maxSize, isPreserveAspectRatio()); 
          } else {
            scaled = full;
          }
          Point fullScale = getScalePopupTo();
          if (fullScale != null) {
            // A fixed popup size stretches the image to exactly that size, ignoring the aspect
            // ratio.
            popup = scale(data, scalePopupTo, false);
          // don't upscale if it already covers control - it becomes distracting !!
          } else {
            if (data.width > BIG_IMAGE.x || data.height > BIG_IMAGE.y) {
              popup = scale(data, BIG_IMAGE, true);
            } else {
              Point labelSize = label.getSize();
              if (data.width > labelSize.x || data.height > labelSize.y) {
                // Scaling to the image's own size makes a separate copy, so the popup stays valid
                // after full is disposed.
                popup = scale(data, new Point(data.width, data.height), true);
              }
            }
          }
          // scale() always returns a new Image, so popup is never full; full survives only when it
          // is reused as the fitted image.
          if (full != popup && full != scaled) {
            full.dispose();
          }
        } catch (Exception e) {
          if (errorHandler != null) {
            errorHandler.apply(e);
          } else {
            StatusHelper.DEFAULT.error("Failed to load image: " + input.getPath(), e);
          }
        } finally {
          if (contents != null) {
            try {
              contents.close();
            } catch (IOException e) {
            }
          }
        }
        // A null result tells setImageContents to show the placeholder instead.
        return scaled != null ? Pair.of(scaled, popup) : null;
      }
    };
  }
  
  /**
   * Computes only the target size. Integer division rounds the derived side down.
   */
  private Point scale(Point orig, Point scaleTo, boolean preserveAspectRatio) {
    int scaleW;
    int scaleH;
    if (!preserveAspectRatio) {
      scaleW = scaleTo.x;
      scaleH = scaleTo.y;
    } else if ((((float)orig.x) / scaleTo.x) > (((float)orig.y) / scaleTo.y)) {
      scaleW = scaleTo.x;
      scaleH = (scaleTo.x * orig.y) / orig.x;
    } else {
      scaleH = scaleTo.y;
      scaleW = (scaleTo.y * orig.x) / orig.y;
    }
    return new Point(scaleW, scaleH);
  }

  /**
   * Uses the same size rule as the Point overload. The new Image belongs to the caller, who must
   * dispose it.
   */
  private Image scale(ImageData data, Point scaleTo, boolean preserveAspectRatio) {
    int scaleW;
    int scaleH;
    if (!preserveAspectRatio) {
      scaleW = scaleTo.x;
      scaleH = scaleTo.y;
    } else if ((((float) data.width) / scaleTo.x) > (((float) data.height) / scaleTo.y)) {
      scaleW = scaleTo.x;
      scaleH = (scaleTo.x * data.height) / data.width;
    } else {
      scaleH = scaleTo.y;
      scaleW = (scaleTo.y * data.width) / data.height;
    }
    data = data.scaledTo(scaleW, scaleH);
    return new Image(label.getDisplay(), data);
  }

  /**
   * The second image is disposed only when it differs from the first, so a shared instance is
   * freed once.
   */
  private void dispose(Pair<Image, Image> pair) {
    Image scaled = pair.getFirst();
    Image full = pair.getSecond();
    if (scaled != null) {
      scaled.dispose();
    }
    if (full != scaled && full != null) {
      full.dispose();
    }
  }
  
  private Block<Pair<Image, Image>> disposer() {
    return new Block<Pair<Image,Image>>() {
      public void apply(Pair<Image, Image> input) {
        if (input != null) {
          dispose(input);
        }
      }      
    };
  }
 
  /**
   * A cache miss or failed load gives a null entry, which is removed before the placeholder is
   * shown with no popup.
   */
  private void setImageContents(File file) {
    
    Pair<Image, Image> image;
    
    if (file == null) {
      image = null;
    } else {
      image = images.get(file);
    
      if (image == null) {
        images.remove(file);
        image = Pair.of(getPlaceholderImage(), (Image)null);
      }
    }
    
    setImage(image);
    
    if (image == null) {
      images.remove(file);
    }
  }
  
  /**
   * The label shows the first image; the tool tip is activated only when there is a second image
   * to show.
   */
  private void setImage(Pair<Image, Image> image) {
    if (image != null && image.getFirst() != null) {
      label.setImage(image.getFirst());
    } else {
      label.setImage(null);      
    }
    if (image != null && image.getSecond() != null) {
      imageFloat.setImage(image.getSecond());
      imageFloat.activate();
    } else {
      imageFloat.setImage(null);
      imageFloat.deactivate();
    }
  }

  /**
   * A null or missing file clears the label and the path. The image is set before the path, so
   * listeners that react to the event already see the new image.
   */
  public void setImage(File file) {
    if (file != null && file.exists()) {
      setImageContents(file);
      setImagePath(Path.fromOSString(file.getAbsolutePath()));
    } else {
      setImageContents(null);
      setImagePath(null);
    }
  }

  /**
   * The image is read from the resource's location in the file system, and that same location
   * becomes the reported path.
   */
  public void setImage(IResource resource) {
    if (resource != null && resource.exists()) {
      setImageContents(resource.getLocation().toFile());
      setImagePath(resource.getLocation());
    } else {
      setImageContents(null);
      setImagePath(null);
    }
  }
  
  /**
   * Registration is delegated to bean; the overloads that take a property name filter by property.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    bean.addPropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    bean.removePropertyChangeListener(listener);
  }
  
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    bean.addPropertyChangeListener(propertyName, listener);
  }
  
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    bean.removePropertyChangeListener(propertyName, listener);
  }
  
}
