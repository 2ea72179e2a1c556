/*
 * Turns elements of an IDataSource into JFace text, styled text, images and colours. Each query
 * first checks that the object is an instance of the source's element type before casting. Other
 * objects fall back to the LabelProvider defaults or to null. Image specs that are not already
 * Images become descriptors cached in a lazily built ImageRegistry keyed by their string form.
 * Colour specs become Colors drawn from a lazily built LocalResourceManager. Both caches own what
 * they create and are released in dispose, so images and colours handed out by them are valid only
 * until then. The Table subclass adds per-column text and images over the same image cache.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.Reflector;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * <p>
 * An implementation of the label provider protocols backed by a legacy
 * {@link IDataSource}.
 * </p><p>
 * In order to implement the {@link ITableLabelProvider}, a {@link Table tabular}
 * subclass is provided by which to adapt {@link IDataSource.Table} instances.
 * </p>
 *
 */
public class DataSourceLabelProvider<T> extends LabelProvider
	implements IColorProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	
	private final IDataSource<T> dataSource;
	/**
	 * Colour and style lookups run only when these are non-null, so a source without that support
	 * gives default colours and plain text.
	 */
	private final IDataSource.ColorSource<T> colourSource;
	private final IDataSource.StyleSource<T> styleSource;
	/**
	 * Also read by the Table subclass to guard and cast elements before its column lookups.
	 */
	final Class<? extends T> elementType;
	
	/**
	 * Bundle in which relative image paths are resolved; when null, getBundle fills it lazily from
	 * this object's class.
	 */
	private Bundle bundle;
	private ImageRegistry images;
	private ResourceManager colours;

	public DataSourceLabelProvider(IDataSource<T> dataSource) {
		this(dataSource, null);
	}
	
	public DataSourceLabelProvider(IDataSource<T> dataSource, Bundle bundle) {
		super();
		
		this.dataSource = dataSource;
		this.colourSource = Reflector.tryCast(dataSource, IDataSource.ColorSource.class);
		this.styleSource = Reflector.tryCast(dataSource, IDataSource.StyleSource.class);
		this.elementType = dataSource.elementType();
		this.bundle = bundle;
	}

	//
	// ILabelProvider protocol
	//

	@Override
	public String getText(Object element) {
		return elementType.isInstance(element) 
				? dataSource.getLabel(elementType.cast(element))
				: super.getText(element);
	}

	//
	// IStyledLabelProvider protocol
	//
	
	@Override
	public StyledString getStyledText(Object element) {
		// A null from the style source also falls back below, wrapping the plain getText label in
		// an unstyled StyledString.
		StyledString result = (styleSource == null || !elementType.isInstance(element))
				? null
				: styleSource.getStyledText(elementType.cast(element));
		
		if (result == null) {
			result = new StyledString(getText(element));
		}
		
		return result;
	}
	
	//
	// ILabelProvider protocol
	//

	@Override
	public Image getImage(Object element) {
		// The source may hand back an Image, an ImageDescriptor, a URL, or any other object whose
		// string form is a path inside the bundle.
		Object imageObject = elementType.isInstance(element) 
				? dataSource.getImage(elementType.cast(element))
				: null;
		
		// Allow the delegate to return an actual image
		Image result = (imageObject instanceof Image)
				? (Image) imageObject
				: getImageForPath(imageObject);
				
		return result;
	}
	
	/**
	 * Returns null for a null spec. Two specs with the same String.valueOf form share one cache
	 * entry and so one image.
	 */
	Image getImageForPath(Object path) {
		Image result = null;
		
		if (path != null) {
			String key = String.valueOf(path);
			
			if (images == null) {
				images = new ImageRegistry();
			}
			
			result = images.get(key);
			
			if (result == null) {
				ImageDescriptor desc;
				
				if (path instanceof ImageDescriptor) {
					desc = (ImageDescriptor) path;
				} else {
					// Paths that are not URLs are resolved in the bundle
					// by their string representation
					URL url = (path instanceof URL)
							? (URL) path
							: FileLocator.find(getBundle(), new Path(key), null);
					
					desc = (url == null)
							? null
							: ImageDescriptor.createFromURL(url);
				}
				
				// Registering the missing-image descriptor under the key means an unresolvable
				// path is not looked up again on later calls.
				if (desc == null) {
					// Let the user see a "broken" image here
					desc = ImageDescriptor.getMissingImageDescriptor();
				}
				
				// Put then get, so that the registry creates the Image itself and disposes it in
				// dispose.
				images.put(key, desc);
				result = images.get(key);
			}
		}
		
		return result;
	}

	private Bundle getBundle() {
		if (bundle == null) {
			// getClass() is the runtime class, so a subclass living in another bundle resolves its
			// paths in that bundle.
			bundle = FrameworkUtil.getBundle(getClass());
		}
		
		return bundle;
	}
	
	//
	// IColorProvider
	//
	
	@Override
	public Color getBackground(Object element) {
		return (colourSource == null || !elementType.isInstance(element)) 
				? null
				: getColour(colourSource.getBackgroundColor(elementType.cast(element)));
	}

	@Override
	public Color getForeground(Object element) {
		return (colourSource == null || !elementType.isInstance(element)) 
				? null
				: getColour(colourSource.getForegroundColor(elementType.cast(element)));
	}
	
	/**
	 * Accepts a Color (returned as is and not cached), a ColorDescriptor, an RGB, or an Integer
	 * packed as 0xRRGGBB; for example, 0x336699 gives RGB(51, 102, 153), and bits above the low 24
	 * are dropped. Any other type gives null.
	 */
	private Color getColour(Object spec) {
		Color result = null;
		
		if (spec instanceof Color) {
			result = (Color) spec;
		} else if (spec != null) {
			ColorDescriptor desc = null;
			
			if (spec instanceof ColorDescriptor) {
				desc = (ColorDescriptor) spec;
			} else {
				if (spec instanceof Integer) {
					int rgb = (Integer) spec;
					spec = new RGB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, (rgb & 0x000000ff));
				}
				
				if (spec instanceof RGB) {
					desc = ColorDescriptor.createFrom((RGB) spec);
				}
			}
			
			if (desc != null) {
				if (colours == null) {
					colours = new LocalResourceManager(JFaceResources.getResources());
				}
				
				result = colours.get(desc);
			}
		}
		
		return result;
	}
	
	@Override
	public void dispose() {
		// The finally block lets super.dispose run even if releasing a cache throws. Nulling the
		// fields makes a later lookup build fresh caches instead of using disposed ones.
		try {
			if (images != null) {
				images.dispose();
				images = null;
			}
			
			if (colours != null) {
				colours.dispose();
				colours = null;
			}
		} finally {
			super.dispose();
		}
	}
	
	//
	// Nested types
	//
	
	/**
	 * <p>
	 * An implementation of the tabular label provider protocol backed by a legacy
	 * {@link IDataSource.Table}.
	 * </p><p>
	 * Other than the table-specific interface conformance, it reproduces the functionality of its
	 * {@link DataSourceLabelProvider} superclass.
	 * </p>
	 */
	public static class Table<T> extends DataSourceLabelProvider<T> implements ITableLabelProvider {
		
		/**
		 * Kept under its Table type for the column-indexed getLabel and getImage overloads.
		 */
		private final IDataSource.Table<T> dataSource;

		public Table(IDataSource.Table<T> dataSource) {
			super(dataSource);
			
			this.dataSource = dataSource;
		}

		//
		// ITableLabelProvider protocol
		//
		
		@Override 
		public String getColumnText(Object element, int columnIndex) {
			// Objects of another type get LabelProvider's text, whatever the column.
			return elementType.isInstance(element)
					? dataSource.getLabel(elementType.cast(element), columnIndex)
					: super.getText(element);
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			Object imageObject = elementType.isInstance(element)
					? dataSource.getImage(elementType.cast(element), columnIndex)
					: null;
			// Same Image-or-spec rule as getImage, sharing the same image cache.
			return (imageObject instanceof Image)
					? (Image) imageObject
					: getImageForPath(imageObject);
		}
	}

}
