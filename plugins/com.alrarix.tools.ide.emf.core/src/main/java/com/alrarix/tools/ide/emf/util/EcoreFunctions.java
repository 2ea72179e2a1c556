/*
 * Supplies Guava Function objects and a BinaryFunction that wrap common EMF lookups, so they can
 * be passed to collection utilities. The three argument-free functions are built on the first call
 * and the same instance is returned afterwards; the eGetSingle and eGetMany factories build a new
 * function on each call, bound to the given feature, and read it with eGet, casting the value to
 * the caller's chosen type.
 */
package com.alrarix.tools.ide.emf.util;

import com.google.common.base.Function;
import com.alrarix.tools.utils.collect.BinaryFunction;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Utilities for getting functions out of ECore meta-model
 * 
 *
 */
public class EcoreFunctions {
    
    private static BinaryFunction<Resource, EObject, String> getURIFragment;
    private static Function<EObject, org.eclipse.emf.common.util.URI> getURI;
    private static Function<EObject, EClass> eClass;
    
    private EcoreFunctions() {
    }
    
    public static BinaryFunction<Resource, EObject, String> getURIFragment() {
        // The field stays null until the first call, which stores the instance returned to every
        // later caller.
        if (getURIFragment == null) {
            getURIFragment = new BinaryFunction<Resource, EObject, String>() {
                public String apply(Resource resource, EObject object) {
                    // Asks the resource passed in for the object's fragment, so one instance
                    // serves any resource.
                    return resource.getURIFragment(object);
                }
            };
        }
        
        return getURIFragment;
    }
    
    public static Function<EObject, org.eclipse.emf.common.util.URI> getURI() {
        if (getURI == null) {
            getURI = new Function<EObject, org.eclipse.emf.common.util.URI>() {
                public URI apply(EObject from) {
                    return EcoreUtil.getURI(from);
                }
            };
        }
        
        return getURI;
    }
    
    public static Function<EObject, EClass> eClass() {
        if (eClass == null) {
            eClass = new Function<EObject, EClass>() {
                public EClass apply(EObject from) {
                    // Null maps to null here, while the eGet-based functions below call a method
                    // on their argument and so need it non-null.
                    return from == null ? null : from.eClass();
                }
            };
        }
        return eClass;
    }
    
    public static <T extends EObject> Function<EObject, T> eGetSingle(final EReference ref) {
        return new Function<EObject, T>() {
            public T apply(EObject from) {
                return (T) from.eGet(ref);
            }
        };
    }
    
    /**
     * For a many-valued feature eGet returns a list, here cast to EList of the caller's element
     * type.
     */
    public static <T extends EObject> Function<EObject, EList<T>> eGetMany(final EReference ref) {
        return new Function<EObject, EList<T>>() {
            public EList<T> apply(EObject from) {
                return (EList<T>) from.eGet(ref);
            }
        };
    }
    
    public static <T> Function<EObject, T> eGetSingle(final EAttribute attr) {
        return new Function<EObject, T>() {
            public T apply(EObject from) {
                return (T) from.eGet(attr);
            }
        };
    }
    
    public static <T> Function<EObject, EList<T>> eGetMany(final EAttribute attr) {
        return new Function<EObject, EList<T>>() {
            public EList<T> apply(EObject from) {
                return (EList<T>) from.eGet(attr);
            }
        };
    }

}
