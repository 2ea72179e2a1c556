/*
 * Property descriptor for attributes whose type implements IEnumerator. It labels values through
 * EnumeratorItemLabelProvider and offers as choices the values from
 * IEnumerator.Util.nonNullValues. When the edited object has an IChoiceOfValuesFilter adapter,
 * that filter narrows the choices. The list is built once and cached in the descriptor.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import com.alrarix.tools.ide.emf.util.AdapterUtil;
import com.alrarix.tools.utils.IEnumerator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.ResourceLocator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;

public class EnumeratorItemPropertyDescriptor extends ItemPropertyDescriptor {

    private List<?> values;

    public EnumeratorItemPropertyDescriptor(AdapterFactory adapterFactory, ResourceLocator resourceLocator,
            String displayName, String description, EStructuralFeature feature, boolean isSettable,
            boolean multiLine, boolean sortChoices, Object staticImage, String category, String[] filterFlags) {
        super(adapterFactory, resourceLocator, displayName, description, feature, isSettable, multiLine, sortChoices,
                staticImage, category, filterFlags);
    }

    @Override
    public IItemLabelProvider getLabelProvider(Object object) {
        // Every instance shares the singleton label provider, so values show their displayName.
        return EnumeratorItemLabelProvider.INSTANCE;
    }

    @Override
    public Collection<?> getChoiceOfValues(Object object) {
        // The cached list comes from the first object asked for, so that object's filter result is
        // reused for every later object.
        if( values == null ) {
            Object feature = getFeature(object);
            values = initializeValues(feature);

            IChoiceOfValuesFilter choiceOfFilter;
            // Only EObjects can carry the filter adapter; other objects get the unfiltered values.
            if( object instanceof EObject && (choiceOfFilter = AdapterUtil.getAdapter((EObject)object,
                    IChoiceOfValuesFilter.class, adapterFactory)) != null ) {
                values = choiceOfFilter.filterChoices(object, feature, values);
            }
        }
        return values;
    }

    protected List<?> initializeValues(Object object) {
        List<?> values = Collections.emptyList();
        // Non-attribute features such as references get an empty list.
        if( object instanceof EAttribute ) {
            EAttribute attr = (EAttribute) object;
            EDataType type = attr.getEAttributeType();
            Class<?> instanceClass = type.getInstanceClass();
            if( IEnumerator.class.isAssignableFrom(instanceClass) ) {
                Object[] enumValues = IEnumerator.Util.nonNullValues((Class) instanceClass);
                // Arrays.asList gives a fixed-size list backed by the array.
                values = Arrays.asList(enumValues);
            }
        }
        return values;
    }
}
