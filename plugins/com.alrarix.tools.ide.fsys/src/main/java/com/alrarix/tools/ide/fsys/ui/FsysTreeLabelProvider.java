/*
 * Provides text and icons for fsys tree elements through their IFsysViewAdapter, and falls back to
 * LabelProvider defaults for any other element. Images built from the adapter's descriptors are
 * cached by descriptor and disposed together in dispose.
 */
package com.alrarix.tools.ide.fsys.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class FsysTreeLabelProvider extends LabelProvider {

	private Map imageTable = null;
	private FileSystemView mainViewer = null;
	/**
	 * Supplies each element's expanded state, which decides which image is requested.
	 */
	private AbstractTreeViewer viewer = null;

	public FsysTreeLabelProvider(AbstractTreeViewer viewer){
		this.viewer = viewer;
	}

	/**
	 * Caches the adapter class, resolved by name on first use; getImage and getText share it.
	 */
	static Class fsysViewAdapterClass;

	/**
	 * @see ILabelProvider#getImage(Object)
	 */
	public Image getImage(Object o) {
		
		if (o instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) o;

			Class adapterClass = fsysViewAdapterClass;
			if( adapterClass==null){
				try{
					adapterClass = Class.forName("com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter");
				}catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				fsysViewAdapterClass = adapterClass;
			}
			
			IFsysViewAdapter adapter = (IFsysViewAdapter) adaptable.getAdapter(adapterClass);
			if (adapter != null) {
				// 4: expanded image, 8: collapsed image
				int style = viewer.getExpandedState(o) ? 4 : 8;
				// The descriptor is the cache key, so each distinct descriptor yields one Image
				// for the provider's lifetime, however many elements use it.
				ImageDescriptor descriptor = adapter.getImageDescriptorEx(o, style);
				// The table is created lazily, so a provider that never shows an adapted element
				// allocates no table.
				if (imageTable == null) {
					imageTable = new HashMap(10);
				}
				Image image = (Image) imageTable.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					imageTable.put(descriptor, image);
				}
				return image;
			}
		}		
	
		return super.getImage(o);
	}


	/**
	 * @see ILabelProvider#getText(Object)
	 */
	public String getText(Object o) {
		if (o instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) o;

			Class adapterClass = fsysViewAdapterClass;
			if( adapterClass==null){
				try{
					adapterClass = Class.forName("com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter");
				}catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				fsysViewAdapterClass = adapterClass;
			}

			IFsysViewAdapter adapter = (IFsysViewAdapter) adaptable.getAdapter(adapterClass);
			if (adapter != null) {
				return adapter.getLabel(o);
			}
		}
		// Elements without the adapter fall back to LabelProvider's default text.
		return super.getText(o);
	}

	/**
	 * Disposes all cached images.
	 */
	public void dispose() {
		if (imageTable != null) {
			for (Iterator i = imageTable.values().iterator(); i.hasNext();) {
				((Image) i.next()).dispose();
			}
			// Cleared so that a later getImage starts a new table instead of returning disposed
			// images.
			imageTable = null;
		}
	}

}
