/*
 * Decorates an item property descriptor so that its ids carry a parent path prefix. As a change
 * listener, it re-points the decorated object to getFeatureOwner() when a notification concerns
 * the tracked feature. Subclasses supply getFeatureOwner.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptorDecorator;

/**
 * Property descriptor decorator that prefixes descriptor ids with a parent path and
 * refreshes the decorated object when the tracked feature changes.
 *
 */
public abstract class SBItemPropertyDescriptorDecorator extends
        ItemPropertyDescriptorDecorator implements ISBItemPropertyDescriptorDecorator, INotifyChangedListener {

    private final String parentPath;
    private final Object feature;

    public SBItemPropertyDescriptorDecorator(Object featureOwnerObject, Object feature, IItemPropertyDescriptor itemPropertyDescriptor) {
        // The parent path defaults to the feature's name, or null when the descriptor is not an
        // EStructuralFeature.
        this(featureOwnerObject, feature, getFeatureName(feature), itemPropertyDescriptor);
    }

    public SBItemPropertyDescriptorDecorator(Object featureOwnerObject, Object feature, String parentPath,
            IItemPropertyDescriptor itemPropertyDescriptor) {
        super(featureOwnerObject, itemPropertyDescriptor);
        this.feature = feature;
        // Null gives an empty prefix, so ids stay unchanged; otherwise a trailing dot is ensured,
        // e.g. config becomes config. and config. stays as it is.
        if( parentPath == null ) {
            parentPath = ""; //$NON-NLS-1$
        } else {
            if( !parentPath.endsWith(".") ) { //$NON-NLS-1$
                parentPath += "."; //$NON-NLS-1$
            }
        }
        this.parentPath = parentPath;
    }

    public void notifyChanged(Notification notif) {
        // Compared by identity; notifications for other features are ignored.
        if( notif.getFeature() == feature ) {
            object = getFeatureOwner();
        }
    }

    @Override
    public String getId(Object object) {
        // E.g. the prefix config. and the inner id port give config.port.
        return parentPath + super.getId(object);
    }

    private static String getFeatureName(Object featureDescriptor) {
        String featureName = null;
        if( featureDescriptor instanceof EStructuralFeature ) {
            featureName = ((EStructuralFeature)featureDescriptor).getName();
        }
        return featureName;
    }
}
