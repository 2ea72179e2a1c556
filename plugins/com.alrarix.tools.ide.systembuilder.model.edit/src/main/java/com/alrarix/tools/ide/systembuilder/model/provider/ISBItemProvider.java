/*
 * Gives the property categories and the suppressed property descriptors for an object.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import java.util.List;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

public interface ISBItemProvider {

    List<String> getCategories(Object object);

    List<IItemPropertyDescriptor> getSuppressedProperties(Object object);
}
