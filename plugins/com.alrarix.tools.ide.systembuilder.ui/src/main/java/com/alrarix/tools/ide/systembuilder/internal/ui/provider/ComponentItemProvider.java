/*
 * Item provider for component objects. It builds property descriptors reflectively from the
 * non-generated features, skipping containment references. It hides the core Component
 * subcomponent child feature and takes icons from the component registry's descriptor. Categories
 * are derived from the same descriptors that getPropertyDescriptors builds.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.core.ComponentModelRegistry;
import com.alrarix.tools.ide.systembuilder.core.util.ComponentUtil;
import com.alrarix.tools.ide.systembuilder.model.provider.ISBItemProvider;
import com.alrarix.tools.ide.systembuilder.model.provider.SBItemProviderImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ReflectiveItemProvider;

/**
 * Custom provider for component properties. Images are taken from the component descriptor,
 * categories are discovered from the property descriptors.
 * 
 */
@SuppressWarnings("restriction")
public class ComponentItemProvider extends ReflectiveItemProvider implements ISBItemProvider {

    public ComponentItemProvider(AdapterFactory adapterFactory) {
        super(adapterFactory);
    }

    @Override
    public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
        // The descriptor list is rebuilt on every call rather than cached, so it reflects the
        // object's current features.
        itemPropertyDescriptors = Lists.newArrayList();
        
        // Descriptors are bound to the root factory. The cast assumes this provider's factory is
        // composeable.
        AdapterFactory factory = ((ComposeableAdapterFactory)adapterFactory).getRootAdapterFactory();

        Object image = ItemPropertyDescriptor.GENERIC_VALUE_IMAGE;

        for (EStructuralFeature eFeature : ComponentUtil.getNonGeneratedFeatures((EObject) object)) {
            // Containment references are skipped here because they appear as tree children, not as
            // properties.
            if (eFeature instanceof EReference && ((EReference) eFeature).isContainment()) {
                continue;
            }

            EClassifier eType = eFeature.getEType();

            String displayName = getFeatureText(eFeature);
            String description = getResourceLocator().getString("_UI_Property_description", //$NON-NLS-1$
                new Object[] { displayName, eType.getName() });
            boolean settable = eFeature.isChangeable();

            // A custom descriptor is tried first. When it returns null, the feature gets a plain
            // ItemPropertyDescriptor with the generic value image.
            ItemPropertyDescriptor descriptor =
                SBItemProviderImpl.createSBCustomPropertyDescriptor(factory, getResourceLocator(),
                                                                    displayName, description, eFeature, settable,
                                                                    false, false, image, null, null);
            if (descriptor == null) {
                descriptor = new ItemPropertyDescriptor(factory, displayName, description, eFeature, settable, image);
            }
            itemPropertyDescriptors.add(descriptor);
        }

        return itemPropertyDescriptors;
    }
  
    @Override
    protected Collection<? extends EStructuralFeature> getChildrenFeatures(Object object) {
        Collection<? extends EStructuralFeature> result = super.getChildrenFeatures(object);
        
        // removes the first "subcomponent" feature of the core Component class
        for(Iterator<? extends EStructuralFeature> iter = result.iterator(); iter.hasNext();) {
            EStructuralFeature next = iter.next();
            final EClass eclass = next.getEContainingClass(); 
            final EPackage epackage = eclass.getEPackage();
            if ("http://www.alrarix.com/schema/SystemBuilder/2009/Components/core".equals(epackage.getNsURI()) && //$NON-NLS-1$
                "Component".equals(eclass.getName()) && "subcomponent".equals(next.getName())) { //$NON-NLS-1$ //$NON-NLS-2$ 
                iter.remove();
                break;
            }
        }
        return result;
    }

    public List<String> getCategories(Object object) {
        // Each call builds the descriptors again through getPropertyDescriptors.
        return SBItemProviderImpl.discoverCategories(getPropertyDescriptors(object), object);
    }

    public List<IItemPropertyDescriptor> getSuppressedProperties(Object object) {
        // No property is ever suppressed for components.
        return Collections.emptyList();
    }
    
    
    @Override
    public Object getImage(Object object) {
        // The registry icon URL is used only for EObjects recognised as components that have a
        // registered descriptor. Anything else falls back to the reflective image.
        Object result = null;
        if (object instanceof EObject) {
            EObject component = (EObject) object;
            if (ComponentUtil.isComponent(component)) {
                ComponentModelRegistry.ComponentDescriptor desc = ComponentModelRegistry.INSTANCE.getComponentDescriptor(component);
                if (desc != null) {
                    result = desc.getIconURL();
                }
            }
        }

        if (result == null) {
            return super.getImage(object);
        }

        return result;
    }
}
