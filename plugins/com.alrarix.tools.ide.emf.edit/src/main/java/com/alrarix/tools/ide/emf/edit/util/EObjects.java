package com.alrarix.tools.ide.emf.edit.util;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.IWrapperItemProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;

/**
 * Utilities for the manipulation of {@link EObject}s.
 */
public class EObjects {

	/**
	 * Not instantiable.
	 */
	private EObjects() {
		super();
	}
	
	/**
	 * Casts an object to a compatible EObject type (class).
	 * 
	 * @param object an object
	 * @param type the EObject type to cast it to
	 * 
	 * @return the object, as the {@code type}
	 */
	@SuppressWarnings("unchecked")
	public static <E extends EObject> E cast(Object object, Class<? extends E> type) {
		// The result stays null when neither the object nor its unwrapped form fits the type. A
		// null object always yields null.
		E result = null;
		
		if (type.isInstance(object)) {
			result = (E) object;
		} else {
			// Unwrapping happens only when the direct test fails, so an object that already has
			// the type is returned even if it also wraps another.
			EObject eObject = unwrap(object);
			
			if (type.isInstance(eObject)) {
				result = (E) eObject;
			}
		}
		
		return result;
	}
	
	/**
	 * Obtains the wrapped {@link EObject} element of an {@code object}, or the
	 * {@code object} itself if it is already the {@link EObject}.
	 * 
	 * @param object an object, which may be an {@link EObject}
	 * 
	 * @return the {@link EObject} element represented by the {@code object}, or
	 *     {@code null} if the {@code object} does not reduce to an {@link EObject}
	 */
	public static EObject unwrap(Object object) {
		EObject result = null;
		
		if (object instanceof EObject) {
			result = (EObject) object;
		} else if (object instanceof IAdaptable) {
			// IAdaptable is tested before ElementWrapper, so an object that is both uses its
			// adapter. The adapter may be null.
			result = ((IAdaptable) object).getAdapter(EObject.class);
		} else if (object instanceof ElementWrapper) {
			result = ((ElementWrapper) object).getEObject();
		} else if (object instanceof IWrapperItemProvider) {
			// Wrappers may nest, so unwrapping recurses until it reaches an EObject or something
			// that does not reduce.
			result = unwrap(((IWrapperItemProvider) object).getValue());
		} else if (object instanceof ItemPropertyDescriptor.PropertyValueWrapper) {
			result = unwrap(((ItemPropertyDescriptor.PropertyValueWrapper) object).getEditableValue(object));
		}
		
		return result;
	}
}
