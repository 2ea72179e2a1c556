/*
 * Narrows the values offered for a feature with Guava predicates registered either under a feature
 * key or under an EClassifier. filterChoices asks getFilter for a predicate. getFilter tries the
 * feature map first, then a type-based match found by walking the supertypes of the feature's
 * EType. It caches whatever it settles on back into the feature map, including an always-true
 * sentinel when nothing matches. A type filter added after a feature's first lookup is therefore
 * not seen for that feature, while a later addFilter by feature replaces the cached entry.
 */
package com.alrarix.tools.ide.systembuilder.model.provider;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.utils.collect.BreadthFirstSearch;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Basic implementation of {@link IChoiceOfValuesFilter}.
 * Filters can be specified either for a certain feature or for all
 * structural features whose type is a given {@link EClassifier}.
 */
public class BasicChoiceOfValuesFilter extends AdapterImpl implements IChoiceOfValuesFilter {

	/**
	 * Holds explicit per-feature filters and also cached results of type lookups, the sentinel
	 * included.
	 */
	private Map<Object, Predicate<?>> filtersByFeature = Maps.newHashMap();
	private Map<EClassifier, Predicate<?>> filtersByType = Maps.newHashMap();
	/**
	 * Sentinel compared by reference in filterChoices to mean "no filter registered", so the
	 * choices pass through unfiltered.
	 */
	@SuppressWarnings("rawtypes")
	private final Predicate nullToken = Predicates.alwaysTrue();

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<? extends T> filterChoices(Object object, Object feature, Iterable<? extends T> choices) {
		List<? extends T> result;
		Predicate<? super T> filter = getFilter(feature);
		// Any real filter yields a fresh list, so the caller can modify it without touching the
		// source.
		if (filter != nullToken) {
			result = Lists.newArrayList(Iterables.filter(choices, filter));
		} else if (choices instanceof List) {
			// An unfiltered List is returned as the same instance, not a copy.
			result = (List<? extends T>)choices;
		} else {
			result = Lists.newArrayList(choices);
		}
		return result;
	}
	

	public void addFilter(Object feature, Predicate<?> filter) {
		filtersByFeature.put(feature, filter);
	}

	public void addFilter(EClassifier type, Predicate<?> filter) {
		filtersByType.put(type, filter);
	}

	@SuppressWarnings("unchecked")
	private <T> Predicate<? super T> getFilter(Object feature) {
		Predicate<? super T> result = (Predicate<? super T>) filtersByFeature.get(feature);
		if (result == null && feature instanceof EStructuralFeature) {
			// Only structural features have a type to search by; any other key reaches the
			// sentinel directly.
			EClassifier type = ((EStructuralFeature)feature).getEType();
			Predicate<? super T> bestMatch = (Predicate<? super T>) getBestMatchFilter(type);
			if (bestMatch != null) {
				result = bestMatch;
				filtersByFeature.put(feature, result);
			}
		}
		if (result == null) {
			// Caching the sentinel lets later calls for this feature skip the supertype search.
			result = this.<T>nullToken();
			filtersByFeature.put(feature, result);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private <T> Predicate<T> nullToken() {
		return (Predicate<T>) nullToken;
	}

	private Predicate<?> getBestMatchFilter(EClassifier type) {
		EClassifier match;
		if (type instanceof EClass) {
			EClass clazz = (EClass) type;
			// Takes the first type in the EcoreUtil2.searchSuperTypes order that has a registered
			// type filter.
			match = EcoreUtil2.searchSuperTypes(clazz).find(new Predicate<EClass>() {
				@Override
				public boolean apply(EClass input) {
					if (filtersByType.get(input) != null) {
						return true;
					}
					return false;
				}
			});
		} else if (type.getInstanceClass() != null) {
			// A one-slot array lets the anonymous predicate report its match. Starting at
			// EJAVA_OBJECT means the filter registered for Java objects is used when no supertype
			// matches.
			final EClassifier[] matchHolder = new EClassifier[] {EcorePackage.Literals.EJAVA_OBJECT};  // fall back to the filter for Java objects
			BreadthFirstSearch.searchSupertypes(type.getInstanceClass()).find(new Predicate<Class<?>>() {
				@Override
				public boolean apply(Class<?> input) {
					for (EClassifier clazz : filtersByType.keySet()) {
						// Matches on identical instance classes, so any data type whose instance
						// class is, for example, String matches a registered classifier for
						// String. If several registered classifiers share one instance class,
						// HashMap order decides which wins.
						if (clazz.getInstanceClass() == input) {
							matchHolder[0] = clazz;
							return true;
						}
					}
					return false;
				}
			});
			match = matchHolder[0];
		} else {
			// A classifier without an instance class falls back to the Java-object filter as well.
			match = EcorePackage.Literals.EJAVA_OBJECT;
		}
		// Null when no filter is registered for the match, which getFilter turns into the
		// sentinel.
		return filtersByType.get(match);
	}

}
