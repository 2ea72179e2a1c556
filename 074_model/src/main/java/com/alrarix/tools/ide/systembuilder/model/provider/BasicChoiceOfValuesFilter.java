/*
 * Filters the values offered in choice-of-value menus with Guava predicates registered for a
 * single field or for an Ecore type. filterChoices asks getFilter for a predicate. getFilter tries
 * the per-field map first, then, for structural features, getBestMatchFilter, which searches the
 * feature type's supertypes for a registered type filter. The result is stored back in the
 * per-field map, including the pass-through nullToken when nothing matches, so each field is
 * resolved once. Being an AdapterImpl, it can be attached to model objects as their
 * IChoiceOfValuesFilter.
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
 * Filter choice of value menus.
 * 
 */
public class BasicChoiceOfValuesFilter extends AdapterImpl implements IChoiceOfValuesFilter {

    /**
     * Per-field predicates, which also cache resolved lookups, so a type filter added after a
     * field was first looked up never reaches that field.
     */
    private Map<Object, Predicate<?>> filtersByFeature = Maps.newHashMap();
    private Map<EClassifier, Predicate<?>> filtersByType = Maps.newHashMap();
    /**
     * Always-true sentinel meaning no filter applies; filterChoices compares it by identity to
     * skip copying unfiltered choices.
     */
    @SuppressWarnings("rawtypes")
    private final Predicate nullToken = Predicates.alwaysTrue();

    public <T> List<? extends T> filterChoices(Object object, Object field,
            Iterable<? extends T> origins) {
        Predicate<? super T> filter = getFilter(field);
        List<? extends T> result;
        // With no filter, a List input is returned as the same instance, while any other Iterable
        // is copied into a new list.
        if( filter != nullToken ) {
            result = Lists.newArrayList(Iterables.filter(origins, filter));
        } else if( origins instanceof List<?> ) {
            result = (List<? extends T>) origins;
        } else {
            result = Lists.newArrayList(origins);
        }
        return result;
    }

    public void addFilter(Object field, Predicate<?> filter) {
        filtersByFeature.put(field, filter);
    }

    public void addFilter(EClassifier type, Predicate<?> filter) {
        filtersByType.put(type, filter);
    }

    private <T> Predicate<? super T> getFilter(Object field) {
        Predicate<? super T> result = filtersByFeature.get(field);
        if( result == null && field instanceof EStructuralFeature ) {
            EClassifier type = ((EStructuralFeature)field).getEType();
            Predicate<? super T> bestMatch = (Predicate<? super T>) getBestMatchFilter(type);
            if( bestMatch != null ) {
                result = bestMatch;
                filtersByFeature.put(field, result);
            }
        }
        if( result == null ) {
            result = nullToken();
            filtersByFeature.put(field, result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> Predicate<T> nullToken() {
        return nullToken;
    }

    private Predicate<?> getBestMatchFilter(EClassifier type) {
        EClassifier bestMatch;
        if( type instanceof EClass ) {
            bestMatch = (EClassifier) EcoreUtil2.searchSuperTypes((EClass)type).find(new Predicate<EClass>() {

                public boolean apply(EClass input) {
                    if( filtersByType.get(input) != null ) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // A one-element array lets the anonymous predicate report the matching classifier. It
            // starts at EJavaObject, the fallback when no registered type matches, so a filter
            // registered for EJavaObject catches all remaining data types.
            final EClassifier[] results = new EClassifier[] { EcorePackage.Literals.EJAVA_OBJECT };
            if( type.getInstanceClass() != null ) {
                // Walks the Java supertypes of the instance class and stops at the first one equal
                // to the instance class of a classifier that has a registered filter.
                BreadthFirstSearch.searchSupertypes(type.getInstanceClass()).find(
                        new Predicate<Class<?>>() {

                            public boolean apply(Class<?> input) {
                                for (EClassifier ecls : filtersByType.keySet()) {
                                    if( ecls.getInstanceClass() == input ) {
                                        results[0] = ecls;
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                bestMatch = results[0];
            } else {
                bestMatch = EcorePackage.Literals.EJAVA_OBJECT;
            }
        }
        return filtersByType.get(bestMatch);
    }
}
