package com.alrarix.tools.ide.systembuilder.model.provider;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;

/**
 * Interface for control over descriptors in a property sheet.
 */
public interface ISBItemPropertyDescriptorDecorator extends IItemPropertyDescriptor {

    /**
     * Return the object that should be displayed as the property sheet entry.
     * 
     * @return the object that should be displayed as the property sheet entry.
     */
    Object getFeatureOwner();

    /**
     * Return the final id of the descriptor.
     * 
     * @param object the object the property is on.
     * @return the id of the property.
     */
    String getId(Object object);
}
