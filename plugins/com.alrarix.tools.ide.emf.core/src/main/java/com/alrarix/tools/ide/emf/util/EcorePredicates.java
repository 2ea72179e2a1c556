package com.alrarix.tools.ide.emf.util;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.alrarix.tools.utils.collect.Iterables2;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.ETypedElement;

/**
 * This class provides Guava Predicates that implement common functions
 * appropriate for ECore objects.
 * 
 */
public class EcorePredicates {
    private EcorePredicates() {
    }
    
    /**
     * Prepares a predicate that tests objects for their type, based on
     * an ECore classifier.
     *
     * @param type the expected type
     * @return the predicate
     */
    public static Predicate<Object> isA(final EClassifier type) {
        // Uses EClassifier.isInstance, so for an EClass, instances of its subclasses match too.
        return new Predicate<Object>() {
            public boolean apply(Object input) {
                return type.isInstance(input);
            }
        };
    }
    
    /**
     * Creates a predicate that tests a feature of an object is
     * set or unset.  The predicate should not be used to filter
     * unrelated objects, therefore the type of the object being tested
     * must be valid to have the specified feature.
     *
     * @param feature the feature that is being tested for set or unset
     * @return the predicate
     */
    public static Predicate<EObject> isSet(final EStructuralFeature feature) {
        // Predicates.and tests isA first and stops at false, so eIsSet runs only on objects that
        // have the feature. Other objects yield false instead of an exception.
        return Predicates.and(
                isA(feature.getEContainingClass()),
                new Predicate<EObject>() {
                    public boolean apply(EObject input) {
                        return input.eIsSet(feature);
                    }
                });
    }
    
    /**
     * Creates a predicate that tests a feature of an object is
     * set or unset.  The predicate should not be used to filter
     * unrelated objects, therefore the type of the object being tested
     * must be valid to have the specified feature.
     *
     * @param feature the feature that is being tested for set or unset
     * @return the predicate
     */
    public static Predicate<EObject> isUnset(final EStructuralFeature feature) {
        // Unrelated objects also yield false, so isUnset is not the negation of isSet.
        return Predicates.and(
                isA(feature.getEContainingClass()),
                new Predicate<EObject>() {
                    public boolean apply(EObject input) {
                        return ! input.eIsSet(feature);
                    }
                });
    }
    
    /**
     * Creates a predicate that tests for an object whose specified feature
     * exists and is equal to the given value.  The predicate should not
     * be used to filter unrelated objects, therefore the type of the
     * object being tested must be valid to have the specified feature.
     *
     * @param feature the feature that is being tested for equality
     * @param value the value to compare with
     * @return the predicate
     */
    public static Predicate<EObject> equals(final EStructuralFeature feature, final Object value) {
        // Objects.equal tolerates null, so a null value matches an object whose feature value is
        // null.
        return Predicates.and(
                isA(feature.getEContainingClass()),
                new Predicate<EObject>() {
                    public boolean apply(EObject input) {
                        return Objects.equal(input.eGet(feature), value);
                    }   
                });
    }
    
    /**
     * Tests the containment references of input, inherited ones included, with isOfType(eclass,
     * false). If Circle is a subtype of Shape, a class with a containment of type Shape can
     * contain Circle.
     */
    public static Predicate<EClass> canContain(final EClass eclass) {
        return new Predicate<EClass>() {
            public boolean apply(EClass input) {
                return Iterables2.exists(input.getEAllContainments(), EcorePredicates.isOfType(eclass, false));
            }
        };
    }
    
    /**
     * exact requires the identical classifier. Otherwise it also matches when the element's type
     * is a supertype of etype, meaning the element can hold an etype value.
     */
    public static Predicate<ETypedElement> isOfType(final EClassifier etype, final boolean exact) {
        return new Predicate<ETypedElement>() {
            public boolean apply(ETypedElement input) {
                if (input.getEType() != etype) {
                    if (exact || ! isESuperClass(input.getEType(), etype)) {
                        // Don't match
                        return false;
                    }
                }

                return true;
            }
            
            // Asks whether etype is a supertype of other. Classifiers that are not EClasses never
            // match here.
            final boolean isESuperClass(EClassifier etype, EClassifier other) {
                if (etype instanceof EClass && other instanceof EClass) {
                    if (((EClass)etype).isSuperTypeOf((EClass)other)) {
                        return true;
                    }
                }
                
                return false;
            }
        };
    }
}
