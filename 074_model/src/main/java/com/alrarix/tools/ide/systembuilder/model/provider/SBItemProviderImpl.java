/*
 * Extends EMF's ItemProviderAdapter with property categories gathered from its descriptors and an
 * empty default list of suppressed properties. Descriptor creation first offers each feature to
 * EnumeratorItemPropertyDescriptor for IEnumerator-typed features, then falls back to the standard
 * descriptor. A second factory builds descriptors whose choice of values comes from a
 * caller-supplied function. discoverCategories and createSBCustomPropertyDescriptor are static and
 * need no provider instance.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.alrarix.tools.utils.IEnumerator;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;

public class SBItemProviderImpl extends ItemProviderAdapter implements ISBItemProvider {

    /**
     * Computed on the first getCategories call and reused for every later call, whatever object is
     * passed.
     */
    protected List<String> categories;
    protected List<IItemPropertyDescriptor> suppressedProperties;

    public SBItemProviderImpl(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    public List<String> getCategories(Object object) {
        if( categories == null ) {
            categories = discoverCategories(getPropertyDescriptors(object), object);
        }
        return categories;
    }

    public static List<String> discoverCategories(Iterable<? extends IItemPropertyDescriptor> selectedProperties,
            Object object) {
        // The LinkedHashSet drops duplicate categories, and null categories are skipped below.
        Set<String> categories = new LinkedHashSet<String>();
        for (IItemPropertyDescriptor descriptor : selectedProperties) {
            String category = descriptor.getCategory(object);
            if( category != null ) {
                categories.add(category);
            }
        }
        // Categories sort in natural String order, then General moves to the front; e.g. {Layout,
        // General, Advanced} sorts to [Advanced, General, Layout] and ends as [General, Advanced,
        // Layout].
        List<String> result = Ordering.natural().sortedCopy(categories);
        int indexOfGeneral = result.indexOf("General"); //$NON-NLS-1$
        // Greater than zero skips both the absent case (-1) and General already being first.
        if( indexOfGeneral > 0 ) {
            result.add(0, result.remove(indexOfGeneral));
        }
        return result;
    }

    @Override
    protected ItemPropertyDescriptor createItemPropertyDescriptor(AdapterFactory adapterFactory,
            ResourceLocator resourceLocator, String displayName, String description, EStructuralFeature feature,
            boolean isSettable, boolean multiLine, boolean sortChoices, Object staticImage, String category,
            String[] filterFlags) {
        ItemPropertyDescriptor result = createSBCustomPropertyDescriptor(adapterFactory, resourceLocator, displayName,
                description, feature, isSettable, multiLine, sortChoices, staticImage, category, filterFlags);
        // Null means the feature type is not an IEnumerator, so EMF's standard descriptor is
        // built.
        if( result == null ) {
            result = super.createItemPropertyDescriptor(adapterFactory, resourceLocator, displayName, description,
                    feature, isSettable, multiLine, sortChoices, staticImage, category, filterFlags);
        }
        return result;
    }

    public static ItemPropertyDescriptor createSBCustomPropertyDescriptor(AdapterFactory adapterFactory,
            ResourceLocator resourceLocator, String displayName, String description, EStructuralFeature feature,
            boolean isSettable, boolean multiLine, boolean sortChoices, Object staticImage, String category,
            String[] filterFlags) {
        ItemPropertyDescriptor result = null;
        EClassifier type = feature.getEType();
        // A type without an instance class cannot be checked, so such features get null and the
        // caller's default descriptor.
        if( type.getInstanceClass() != null ) {
            if( IEnumerator.class.isAssignableFrom(type.getInstanceClass()) ) {
                result = new EnumeratorItemPropertyDescriptor(adapterFactory, resourceLocator, displayName,
                    description, feature, isSettable, multiLine, sortChoices, staticImage, category, filterFlags);
            }
        }
        return result;
    }

    protected <T extends EObject, V> ItemPropertyDescriptor createItemPropertyDescriptor(AdapterFactory adapterFactory,
            ResourceLocator resourceLocator, String displayName, String description, EStructuralFeature feature,
            boolean isSettable, boolean multiLine, boolean sortChoices, Object staticImage, String category,
            String[] filterFlags, final Function<T, List<? extends V>> choiceOfValuesFunction) {
        return new ItemPropertyDescriptor(adapterFactory, resourceLocator, displayName, description, feature,
                isSettable, multiLine, sortChoices, staticImage, category, filterFlags) {

            @Override
            public Collection<?> getChoiceOfValues(Object object) {
                // The cast to T is unchecked, so the function must accept every object the
                // property sheet passes for this descriptor.
                return choiceOfValuesFunction.apply((T) object);
            }
        };
    }

    public List<IItemPropertyDescriptor> getSuppressedProperties(Object object) {
        if( suppressedProperties == null ) {
            // Defaults to an immutable empty list; a subclass may assign the field before the
            // first call to supply its own.
            suppressedProperties = Collections.emptyList();
        }
        return suppressedProperties;
    }
}
