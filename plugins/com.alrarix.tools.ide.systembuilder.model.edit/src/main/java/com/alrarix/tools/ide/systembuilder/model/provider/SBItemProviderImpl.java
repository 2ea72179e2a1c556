/*
 * Base item provider that orders property categories and substitutes
 * EnumeratorItemPropertyDescriptor for features whose instance class implements IEnumerator. It
 * also builds descriptors whose choices come from a function, and exposes a suppressed-property
 * list that is empty by default. Categories and suppressed properties are cached in fields per
 * provider instance, not per adapted object.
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
	protected List<String> categories;
	protected List<IItemPropertyDescriptor> suppressedProperties;
	
	public SBItemProviderImpl(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}
	
	public List<String> getCategories(Object object) {
		// The first object passed fixes the categories reported for every later object.
		if (categories==null) {
			categories = discoverCategories(getPropertyDescriptors(object), object);
		}
		return categories;
	}
	
	public static List<String> discoverCategories(Iterable<? extends IItemPropertyDescriptor> properties, Object object) {
		// LinkedHashSet drops duplicate category names before sorting.
		Set<String> discovered = new LinkedHashSet<String>();
		for (IItemPropertyDescriptor next : properties) {
			String cat = next.getCategory(object);
			if (cat!=null) {
				discovered.add(cat);
			}
		}
		// sortedCopy returns a mutable list, which the move below needs.
		List<String> result = Ordering.natural().sortedCopy(discovered);
		int general = result.indexOf("General");
		// Index 0 needs no move and -1 means absent. Example: Build, General, Advanced sorts to
		// [Advanced, Build, General], giving index 2, so the result becomes [General, Advanced,
		// Build].
		if (general>0) {
			result.add(0, result.remove(general));
		}
		return result;
	}
	
	@Override
	protected ItemPropertyDescriptor createItemPropertyDescriptor(AdapterFactory adapterFactory, ResourceLocator resourceLocator, 
			String displayName, String description, EStructuralFeature feature, boolean isSettable, boolean multiLine, boolean sortChoices, 
			Object staticImage, String category, String[] filterFlags) {
		// A null custom descriptor means the feature's type needs nothing special, so EMF's
		// default descriptor is built instead.
		ItemPropertyDescriptor result = createSBCustomPropertyDescriptor(adapterFactory, resourceLocator, displayName, description, feature, isSettable, multiLine, sortChoices, staticImage, category, filterFlags);
		if (result == null) {
			result = super.createItemPropertyDescriptor(adapterFactory, resourceLocator, displayName, description, feature, isSettable, multiLine, sortChoices, staticImage, category, filterFlags);
		}
		return result;
	}

	public static ItemPropertyDescriptor createSBCustomPropertyDescriptor(AdapterFactory adapterFactory, ResourceLocator resourceLocator, 
			String displayName, String description, EStructuralFeature feature, boolean isSettable, boolean multiLine, boolean sortChoices, 
			Object staticImage, String category, String[] filterFlags) {
		ItemPropertyDescriptor result = null;
		EClassifier type = feature.getEType();
		// Classifiers without an instance class cannot be checked against IEnumerator and get no
		// custom descriptor.
		if (type.getInstanceClass()!=null) {
			if (IEnumerator.class.isAssignableFrom(type.getInstanceClass())) {
				result = new EnumeratorItemPropertyDescriptor(adapterFactory, resourceLocator, displayName, description, feature, isSettable, multiLine, sortChoices, staticImage, category, filterFlags);
			}
		}
		return result;
	}
	
	protected <T extends EObject, V> ItemPropertyDescriptor createItemPropertyDescriptor(AdapterFactory adapterFactory, ResourceLocator resourceLocator, String displayName, String description, EStructuralFeature feature, boolean isSettable, boolean multiLine, boolean sortChoices, Object staticImage, String category, String[] filterFlags, final Function<T, List<? extends V>> choiceOfValuesFunction) {
		return new ItemPropertyDescriptor(adapterFactory, resourceLocator, displayName, description, feature, isSettable, multiLine, sortChoices, staticImage, category, filterFlags) {
			@Override 
			public Collection<?> getChoiceOfValues(Object object) {
				// The cast to T is unchecked, so an object of the wrong type fails only when the
				// function uses it.
				return choiceOfValuesFunction.apply((T)object);
			}
		};
	}

	public List<IItemPropertyDescriptor> getSuppressedProperties(Object object) {
		if (suppressedProperties==null) {
			// Collections.emptyList is immutable, so callers cannot add to the default; a subclass
			// must assign its own list.
			suppressedProperties = Collections.emptyList(); 
		}
		return suppressedProperties; 
	}
}
