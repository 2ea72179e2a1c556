package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.internal.ui.properties.ImagePropertySource;
import com.alrarix.tools.ide.builder.internal.ui.properties.ItemPropertySource;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

public class SystemBuilderAdapterFactory 
	implements IAdapterFactory {

	/**
	 * Instance of the interface the factory supports.
	 * 
	 * @see Class#forName(String)
	 */
	static Class propertySourceClass;
	
	/**
	 * The SystemBuilderAdapterFactory constructor.
	 */
	public SystemBuilderAdapterFactory() {
	}

	/**
	 * @see IAdapterFactory#getAdapter(Object, Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// An object that already implements the requested type is returned as is.
		if (adapterType.isInstance(adaptableObject)) {
			return adaptableObject;
		}
		
		// Get a Class object for the adapter interface (IPropertySource)
		Class type = propertySourceClass;
		// The IPropertySource class is looked up once and cached in the static field. A missing
		// class surfaces as an unchecked NoClassDefFoundError.
		if (type == null) {
			try {
				type = Class.forName("org.eclipse.ui.views.properties.IPropertySource"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			propertySourceClass = type;
		}
		
		// If the object passed is of IPropertySource adapter type
		if (adapterType.equals(type)) {
			// Check if it is an instanceof IBuilderImage
			if (adaptableObject instanceof IBuilderImage) {
				return new ImagePropertySource((IBuilderImage)adaptableObject);
			}
			
			// If not, checked if it is an instanceof IBuilderItem
			if (adaptableObject instanceof IBuilderItem) {
				return new ItemPropertySource((IBuilderItem)adaptableObject);
			}
		}
		
		// Null for any other adapter type or object.
		return null;
	}

	/**
	 * @see IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		// Get a Class object for the adapter interface (IPropertySource)
		Class type = propertySourceClass;
		if (type == null) {
			try {
				type = Class.forName("org.eclipse.ui.views.properties.IPropertySource");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			propertySourceClass = type;
		}
		Class[] adapterList = { type };
		return adapterList;
	}
}
