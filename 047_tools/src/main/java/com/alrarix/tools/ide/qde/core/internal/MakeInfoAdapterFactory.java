/*
 * Eclipse adapter factory that offers IMakeInfo: the class is resolved by name once in the static
 * block and returned as the only adapter type, and getAdapter builds a new MakeInfo for each
 * request.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.model.MakeDocumentModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;

public class MakeInfoAdapterFactory implements IAdapterFactory {	
	private static Class [] PROPERTIES;
	static Class iMakeInfoClass;
	static {
		Class [] propertyTypes = new Class [1];
		Class classType = iMakeInfoClass;
		if (classType == null) {
			try {
				classType = Class.forName("com.alrarix.tools.ide.qde.core.IMakeInfo");
			} catch (ClassNotFoundException e) {
				// A missing IMakeInfo class stops class initialisation with NoClassDefFoundError.
				throw new NoClassDefFoundError(e.getMessage());
			}
			iMakeInfoClass = classType;
		}
		propertyTypes [0] = classType;
		PROPERTIES = propertyTypes;
	}
	
	public MakeInfoAdapterFactory () {
		super();
	}

	public Class[] getAdapterList() {
		return PROPERTIES;
	}

	/**
	 * The key is not checked; the element's type alone picks the MakeInfo constructor. A
	 * CoreException is logged and, like an unsupported element, yields null.
	 */
	public Object getAdapter(Object element, final Class key) {
		try {
			if(element instanceof MakeDocumentModel) {
				return new MakeInfo((MakeDocumentModel)element);
			} else if(element instanceof IProject) {
				return new MakeInfo((IProject)element);
			} else if(element instanceof QdeCorePlugin) {
				return new MakeInfo();
			}
		} catch (CoreException e) {
			QdeCorePlugin.log(e);
		}
		return null;
	}
}
