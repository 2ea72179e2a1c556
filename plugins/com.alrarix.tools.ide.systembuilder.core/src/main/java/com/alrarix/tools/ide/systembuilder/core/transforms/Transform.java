package com.alrarix.tools.ide.systembuilder.core.transforms;

import com.google.common.base.Function;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticException;
import org.eclipse.emf.ecore.EObject;

/**
 * A transform between models.
 * 
 * @param <F> the type of the source model
 * @param <T> the type of the target model
 */
public abstract class Transform<F extends EObject, T extends EObject>
		implements Function<F, T> {

	/**
	 * Pairs itself with an inverse transform; every mapping put here is mirrored in the inverse.
	 */
	protected static abstract class Invertible<F extends EObject, T extends EObject> extends Transform<F, T> {

		private Invertible<T, F> inverse;

		final void setInverse(Invertible<T, F> inverse) {
			this.inverse = inverse;
		}
		
		@Override
		public final Invertible<T, F> inverse() {
			if (inverse == null) {
				// Created lazily from the swapped types, which must already be set, then linked
				// back so inverse().inverse() returns this and no third transform is made.
				setInverse((Invertible<T, F>) Transforms.create(getToType(), getFromType()));
				inverse.setInverse(this);
			}
			
			return inverse;
		}
		
		/**
		 * Skips the overriding put, so mirroring does not bounce back and forth between the two
		 * transforms.
		 */
		private void inversePut(F sourceModel, T targetModel) {
			super.put(sourceModel, targetModel);
		}
		
		@Override
		protected final void put(F sourceModel, T targetModel) {
			super.put(sourceModel, targetModel);
			// Records target to source in the inverse.
			inverse().inversePut(targetModel, sourceModel);
		}
	}
	
    @SuppressWarnings("unchecked")
	private BiMap<F, T> models = HashBiMap.create();

    private Map<F, Collection<EObject>> deletions = Maps.newHashMap();

    private Class<F> fromType;
    private Class<T> toType;
    
    protected Transform() {
        super();
    }
    
    /** 
     * Transforms the input model in the source type to the corresponding model in the target type:
     * <ol>
     * <li>If there is no transformed model yet, call {@link #transform(EObject)} to transform the source model and
     * record the result</li>
     * <li>Otherwise, call {@link #retransform(EObject, EObject)} to update the existing transformation from the source
     * model</li>
     * </ol>
     * 
     * @param from the source model to be transformed
     * @return the transformed model
     */
    public T apply(F from) {
        // Validation runs first, so an invalid source throws IllegalTransformException before any
        // lookup or transform.
        prepare(from);
        
        T result = get(from);
        
        if (result != null) {
            retransform(from, result);
        } else {
        	result = transform(from);
        	
            // Recorded only after transform returns, so an exception there leaves no mapping.
            put(from, result);
        }
        
        return result;
    }
    
    /**
     * <p>
     * Transform a source model to a new target model.
     * </p>
     * 
     * @param from the source model
     * @return the transformed target model
     */
    protected abstract T transform(F from);
    
    /**
     * Test whether there is already a transformed model for the specified source model.
     * 
     * @param sourceModel the input model to be transformed
     * @return whether the transformed model is already present
     */
    protected boolean has(F sourceModel) {
        return models.containsKey(sourceModel);
    }
    
    /**
     * Obtain the transformed model for the source input.
     * 
     * @param sourceModel the input model to be transformed
     * @return the transformed result or <code>null</code> if there is none
     */
    protected T get(F sourceModel) {
        return models.get(sourceModel);
    }
    
    /**
     * Put the transformation result into the map.
     * 
     * @param sourceModel
     * @param targetModel
     */
    protected void put(F sourceModel, T targetModel) {
    	models.put(sourceModel, targetModel);
    }
    
    /**
     * Re-do the transformation on source model when an updated target model is
     * requested for another pass through the transform.
     * 
     * @param sourceModel the source model
     * @param targetModel the previous transformation result
     */
    protected void retransform(F sourceModel, T targetModel) {
    	// Deletions are applied before the source is transformed again.
    	processDeletions(sourceModel);
    	
        // The transform must return the same target instance, by identity, for a source already
        // mapped; any other result throws.
        if (transform(sourceModel) != targetModel) {
            throw new IllegalStateException("non-repeatable transformation");
        }
    }

    /**
     * Registers an element of the source model that has been deleted.
     * 
     * @param context the transform source model context
     * @param deleted the deleted element object
     */
    public void registerDeletion(F context, EObject deleted) {
        // Only sources that were already transformed collect deletions; null is ignored, and the
        // linked set keeps order and drops repeats.
        if (has(context) && (deleted != null)) {
            Collection<EObject> deletions = this.deletions.get(context);
            
            if (deletions == null) {
                deletions = Sets.newLinkedHashSet();
                
                this.deletions.put(context, deletions);
            }
            
            deletions.add(deleted);
        }
    }
    
    /**
     * <p>
     * Unregisters a deleted element of the source model.
     * </p>
     * 
     * @param context the transform source model context
     * @param undeleted the formerly deleted element object
     */
    public void unregisterDeletion(F context, EObject undeleted) {
        if (has(context)) {
            Collection<EObject> deletions = this.deletions.get(context);
            
            if (deletions != null) {
                deletions.remove(undeleted);
            }
        }
    }
    
    /**
     * Process the source model to account for elements that have been deleted.
     * 
     * @param context the transform source model context
     */
    public void processDeletions(F context) {
        Collection<? extends EObject> deletions = this.deletions.get(context);
        
        if (deletions != null) {
            // work on a copy of the registered deletions
            deletions = Lists.newArrayList(deletions);

            // destroy the trace and reverse of each deleted root; contained
            // objects are covered by their deleted containers
            for (EObject next : EcoreUtil2.forest(deletions)) {
                EcoreUtil2.destroy(Transforms.trace(next));
                EcoreUtil2.destroy(Transforms.reverse(next));
            }
            
            // destroy the deleted objects themselves
            EcoreUtil2.destroy(deletions);
            this.deletions.remove(context);
        }
    }
    
    /**
     * Obtain the registered deletions for a given context.
     * 
     * @param context
     * @return the registered deletions, if any
     */
    protected Iterable<? extends EObject> getDeletions(F context) {
    	// Never null; an empty list when nothing is registered.
    	Iterable<? extends EObject> result = deletions.get(context);
    	
        if (result == null) {
        	result = Collections.emptyList();
        }
        
        return result;
    }
    
    /**
     * <p>
     * Disposes of this transform, untracing all source models and forgetting
     * their transformed models.
     * </p>
     */
    public void dispose() {
        // Untraces the source roots that EcoreUtil2.forest yields, as processDeletions does.
        for (EObject next : EcoreUtil2.forest(models.keySet())) {
            Transforms.untrace(next);
        }
        
        models.clear();
    }
    
    final void setFromType(Class<F> fromType) {
    	this.fromType = fromType;
    }
    
    protected final Class<F> getFromType() {
    	return fromType;
    }
 
    final void setToType(Class<T> toType) {
    	this.toType = toType;
    }
    
    protected final Class<T> getToType() {
    	return toType;
    }
    
    /**
     * <p>
     * Inverts this transform, if possible.
     * </p>
     * 
     * @return the transform that is the inverse of me
     * 
     * @throws IllegalStateException
     *             if this transform is not
     *             {@link com.alrarix.tools.ide.systembuilder.core.transforms.Transform.Invertible}
     */
    @SuppressWarnings("unchecked")
    public Transform<T, F> inverse() {
        // The default for non-invertible transforms; Invertible overrides this.
        throw new IllegalStateException("Not an invertible transform");
    }
    
	/**
	 * Checks initial conditions for the transformation.
	 * 
	 * @param sourceModel
	 *            the source model
	 *            
	 * @throws IllegalTransformException if the initial conditions are violated
	 */
	protected final void prepare(F sourceModel) {
		// The constructor stores the validator in the field, which enables fail during
		// checkInitialConditions.
		InitialConditionsValidator validator = new InitialConditionsValidator();
		
		try {
			checkInitialConditions(sourceModel);
		} finally {
			// Runs even if checkInitialConditions throws, so the field is always cleared; a
			// DiagnosticException here then replaces the earlier exception.
			try {
				validator.close();
			} catch (DiagnosticException e) {
				// Converts the collected failures into an unchecked exception that carries all of
				// them.
				throw new IllegalTransformException(e.getDiagnostic());
			}
		}
	}
	
	/**
	 * Subclass hook to validate the input model initial conditions.
	 * 
	 * @param sourceModel the source model to be transformed
	 */
	protected void checkInitialConditions(F sourceModel) {
		// by default, do nothing
	}
	
    /**
     * Add a message to the initial conditions check diagnostics.
     *
     * @param message the validation failure message
     * 
     * @see #checkInitialConditions(EObject)
     */
    protected void fail(String message) {
    	// Only valid while checkInitialConditions is running under prepare.
    	if (validator == null) {
    		throw new IllegalStateException("Not validating the transformation source model.");
    	}
    	
    	validator.fail(message);
    }
    
    /**
     * One validator per transform; a nested prepare would replace it, and its close clears the
     * field.
     */
    private InitialConditionsValidator validator;
    
    private class InitialConditionsValidator {
    	
		private List<Diagnostic> diagnostics = null;
		
		public InitialConditionsValidator() {
			validator = this;
		}
		
		void fail(String message) {
			// Created on first failure; with no failures close throws nothing.
			if (diagnostics == null) {
				diagnostics = Lists.newArrayList();
			}
			
			// Each message becomes an ERROR diagnostic with code 1.
			diagnostics.add(new BasicDiagnostic(Diagnostic.ERROR, "com.alrarix.tools.ide.systembuilder.core", 1, message, null));
		}
		
		void close() throws DiagnosticException {
	    	// Cleared before any throw, so a later fail call raises IllegalStateException.
	    	validator = null;
	    	
			if (diagnostics != null) {
				// Wraps all messages as children of one diagnostic whose summary comes from the
				// overridable getSummaryMessage.
				Diagnostic problems = new BasicDiagnostic("com.alrarix.tools.ide.systembuilder.core", 1,
						diagnostics, getSummaryMessage(diagnostics), null);
				
				// reset
				diagnostics = null;
				
				throw new DiagnosticException(problems);
			}
		}
    }
    
    /**
     * Obtain the summary message for some initial conditions violation diagnostics.
     * 
     * @param problems the diagnostics
     * @return the summary message
     */
    protected String getSummaryMessage(Iterable<? extends Diagnostic> problems) {
    	// The default summary ignores the individual problems.
    	return "Transform failed with errors.";
    }
}
