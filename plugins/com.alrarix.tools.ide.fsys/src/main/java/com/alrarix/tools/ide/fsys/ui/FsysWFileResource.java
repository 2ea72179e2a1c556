/*
 * Represents a file leaf in the fsys tree, adding adapter lookup and cut-state icons to
 * FsysFileResource. getAdapter returns one shared static view adapter for both IFsysViewAdapter
 * and IWorkbenchAdapter requests and a per-instance adapter for the property page; other requests
 * go to the platform adapter manager. The view adapter reports no children and picks an image from
 * the flags it is given or from the file's cut state.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.properties.FsysFileResourcePropertyAdapter;
import com.alrarix.tools.ide.fsys.properties.FsysResourceProperties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FsysWFileResource
	extends FsysFileResource
	implements IAdaptable, IFsysWResource {

	/**
	 * Shared by every instance and works only from its argument, so one object serves all files.
	 */
	private static IFsysViewAdapter fsysAdapter = new IFsysViewAdapter(){
		public Object[] getChildren(Object o) {
			return null;
		}
		public ImageDescriptor getImageDescriptor(Object o) {
			if(!(o instanceof FsysWFileResource)) return null;
			
			// Flags 0 set neither the large bit nor the default bit, so the image follows the
			// file's cut state.
			return getImageDescriptorEx(o, 0);
		}

		public ImageDescriptor getImageDescriptorEx(Object element, int flags){
			// 0x10: large image, 1: default image
			if( (flags & 0x10) != 0 ) {
				return imageLargeDescriptor;
			}
			// The default bit yields the plain file image whatever the cut state. Example: the
			// label provider passes 4 or 8 for expanded or collapsed; both have the 0x10 and 1
			// bits clear, so the element's own descriptor is used.
			if( (flags & 1) != 0 ) {
				return imageDescriptor;
			}
			FsysWFileResource resource = (FsysWFileResource)element;
			return resource.getImageDescriptor();
		}
		
		public ImageDescriptor getDefaultImageDescriptor(Object element) {
			return getImageDescriptor(element);
		}
		
		public ImageDescriptor getLargeImageDescriptor(Object element) {
			return imageLargeDescriptor;
		}
		
		public String getLabel(Object o) {
			if(!(o instanceof FsysWFileResource)) return null;
			FsysWFileResource resource = (FsysWFileResource)o;
			return resource.getName();
		}
		public Object getParent(Object o) {
			if(!(o instanceof FsysWFileResource)) return null;
			FsysWFileResource resource = (FsysWFileResource)o;
			return resource.getParent();
		}
		// Files are always leaves.
		public boolean hasChildren(Object o) {
			return false;
		}
		public String getName(Object o) {
			return getLabel(o);
		}
	};		
	
	/**
	 * Points the adapter's resource at this file when the page builds its contents, so the page
	 * shows this instance.
	 */
	private FsysFileResourcePropertyAdapter fsysResourcePropertyAdapter = new FsysFileResourcePropertyAdapter() {
		public Control createContents(Composite parent, FsysResourceProperties page) {
			resource = FsysWFileResource.this;
			return super.createContents(parent, page);
		}
	};
	/**
	 * Each descriptor is read from the plugin's image registry once, when the class is
	 * initialized.
	 */
	protected static ImageDescriptor imageDescriptor = FsysPlugin.getDefault().getImageRegistryEx().getImageDescriptor("IMAGE_FILE");
	protected static ImageDescriptor imageCutDescriptor = FsysPlugin.getDefault().getImageRegistryEx().getImageDescriptor("IMAGE_CUT_FILE");
	protected static ImageDescriptor imageLargeDescriptor = FsysPlugin.getDefault().getImageRegistryEx().getImageDescriptor("IMAGE_LARGE_FILE");
	/**
	 * Chosen by setCutState; when true, getImageDescriptor returns the cut image.
	 */
	private boolean inCutState = false;

	/**
	 * @param parent
	**/

	public FsysWFileResource(String name,FsysFolderResource parent) {
		super(name,parent);
	}

	/**
	 * @param parent
	**/

	public FsysWFileResource(String name,FsysTargetResource parent) {
		super(name,parent);
	}


	static Class fsysViewAdapterClass;
	static Class workbenchAdapterClass;
	static Class fsysResourcePropertyAdapterClass;

	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {

		// Requests are checked in a fixed order: view adapter, workbench adapter, property
		// adapter, then the platform. Each Class is resolved by name on first use, cached in a
		// static field, and compared by identity.
		Class adapterClass = fsysViewAdapterClass;
		
		if(adapterClass==null){
			try{
				adapterClass = Class.forName("com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter");
			}catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			
			fsysViewAdapterClass = adapterClass;
		}
		
		if (adapter == adapterClass) {
			return fsysAdapter;
		}

		Class workbenchClass = workbenchAdapterClass;
		if(workbenchClass==null){
			try{
				workbenchClass = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter");
			}catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			
			workbenchAdapterClass = workbenchClass;
		}
		
		if( adapter==workbenchClass){
			// Returns the same object for IWorkbenchAdapter; the content provider casts it to that
			// type for getChildren and getParent.
			return fsysAdapter;
		}

		Class propertyAdapterClass = fsysResourcePropertyAdapterClass;
		if(propertyAdapterClass==null){
			try{
				propertyAdapterClass = Class.forName("com.alrarix.tools.ide.fsys.properties.FsysResourcePropertyAdapter");
			}catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			
			fsysResourcePropertyAdapterClass = propertyAdapterClass;
		}

		if( adapter == propertyAdapterClass) {
			return fsysResourcePropertyAdapter;
		}
		
		// Any other type is delegated to the platform adapter manager, which can return null.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
	
	/**
	 * Package-private; the shared view adapter calls it when the flags request neither the large
	 * nor the default image.
	 */
	ImageDescriptor getImageDescriptor() {
		if(!getCutState()) {
			return imageDescriptor;
		}
		return imageCutDescriptor;
	}

	public boolean getCutState() {
		return inCutState;
	}

	public void setCutState(boolean inCutState) {
		this.inCutState = inCutState;
	}

}
