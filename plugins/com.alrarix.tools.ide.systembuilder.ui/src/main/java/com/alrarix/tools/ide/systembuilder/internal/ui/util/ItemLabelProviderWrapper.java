/*
 * Adapts an EMF item label provider to a JFace label provider and to a Guava Function, so the same
 * delegate's text can label viewer elements or transform collections of objects.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.google.common.base.Function;

import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Generic wrapper of an {@link IItemLabelProvider} as a JFace label provider.
 */
public class ItemLabelProviderWrapper extends LabelProvider
	implements Function<Object, String> {
	
	private IItemLabelProvider delegate;
	
	public ItemLabelProviderWrapper(IItemLabelProvider labelProvider) {
		super();
		
		this.delegate = labelProvider;
	}

	public String getText(Object element) {
		return delegate.getText(element);
	}
	
	@Override
	public Image getImage(Object element) {
		// The delegate returns a generic image object rather than an SWT Image, so the shared EMF
		// image registry converts it for the viewer.
		return ExtendedImageRegistry.getInstance().getImage(delegate.getImage(element));
	}
	
	//
	// Function
	//

	@Override
	public String apply(Object from) {
		return getText(from);
	}

}
