package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticChangeCommand;
import com.alrarix.tools.ide.emf.edit.command.DiagnosticCommand;
import com.alrarix.tools.ide.emf.util.EcoreFunctions;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.core.BasicComponentGenerationContext;
import com.alrarix.tools.ide.systembuilder.core.ComponentModelRegistry;
import com.alrarix.tools.ide.systembuilder.core.IComponentFactory;
import com.alrarix.tools.ide.systembuilder.core.IComponentGenerationContext;
import com.alrarix.tools.ide.systembuilder.core.IComponentGenerator;
import com.alrarix.tools.ide.systembuilder.model.system.CommandPattern;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.Constraint;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.FilePattern;
import com.alrarix.tools.ide.systembuilder.model.system.Pattern;
import com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Utility methods for interacting with System Builder components
 */
public class ComponentUtil {
	
	/**
	 * Private predicate for internal use
	 */
	private static final class GeneratedPred implements Predicate<EStructuralFeature> {
		
		/**
		 * References named by every pattern of the class, inherited ones included, captured once
		 * when the predicate is built.
		 */
		private Set<EReference> generated;
		
		/**
		 * Membership is by the reference each pattern names, so a feature counts as generated only
		 * if it is that very reference.
		 */
		public GeneratedPred(EClass eclass) {
			generated = Sets.newHashSet(
							Iterables.transform(getPatterns(eclass, EObject.class),
									EcoreFunctions.eGetSingle(SystemPackage.Literals.PATTERN__REFERENCE)));
		}

		@Override
		public boolean apply(EStructuralFeature input) {
			return generated.contains(input);
		}
	}
	
	/** The namespace URI for the core component model */
	public static final String CORE_COMPONENT_MODEL_NS_URI = "http://www.alrarix.com/schema/SystemBuilder/2009/Components/core";

	/** The annotation source for component model annotations */
	static final String ANNOTATION_SOURCE = "http://www.alrarix.com/schema/SystemBuilder/2009/System";

	/* no public instance */
	private ComponentUtil() {
		// does nothing
	}
	
	/**
	 * Creates an instance of the specified component type, if possible
	 */
	public static EObject create(EClass componentType) {
		EObject result = null;
		
		// Gives null when no factory is registered for the type or the factory declines to create
		// it.
		IComponentFactory factory = ComponentModelRegistry.INSTANCE.getFactory(componentType);
		if (factory != null && factory.canCreate(componentType)) {
			result = factory.create(componentType);
		}
		
		return result;
	}
	
	/**
	 * Queries if an EClass is a component model type, i.e., it's package nsURI is
	 * a registered component model
	 */
	public static boolean isComponentType(EClass eclass) {
		EPackage pkg = eclass.getEPackage();
		
		// A class with no package is never a component type.
		if (pkg != null && ComponentModelRegistry.INSTANCE.isComponentModel(pkg)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Queries if an EObject is a component model type instance, i.e., it's class' package nsURI is
	 * a registered component model
	 */
	public static boolean isComponent(EObject object) {
		return isComponentType(object.eClass());
	}
	
	/**
	 * Get the component model annotation from an ECore model element
	 */
	static EAnnotation getAnnotation(EModelElement element) {
		return element.getEAnnotation(ANNOTATION_SOURCE);
	}
	
	/**
	 * Get the contents of an EClass' component model annotation, if any
	 */
	@SuppressWarnings("unchecked")
	static <T extends EObject> Iterable<? extends T> getConstraints(EClass eclass, Class<T> type) {
		Iterable<? extends T> result;
		
		EAnnotation annot = getAnnotation(eclass);
		if (annot == null) {
			result = Collections.emptyList();
		} else {
			result = Iterables.filter(annot.getContents(), type);
		}
		
		// also collect from super-classes
		for (EClass general : eclass.getESuperTypes()) {
			// Supertype constraints come before the class's own, and recursion walks the whole
			// supertype graph. A type reached through two supertypes contributes its constraints
			// twice. The result is a lazy view, so later annotation changes show through.
			result = Iterables.concat(getConstraints(general, type), result);
		}
		
		return result;
	}
	
	/**
	 * Get the contents of an EClass' component model annotation, if any
	 */
	public static Iterable<? extends Constraint> getConstraints(EClass eclass) {
		return getConstraints(eclass, Constraint.class);
	}
	
	/**
	 * Get all patterns (inherited or not) of an EClass that produce objects of the specified type.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> Iterable<? extends Pattern<T>> getPatterns(EClass eClass, Class<T> eType) {
		// File and ScriptCommand select their pattern subtypes, EObject selects every pattern, and
		// any other type yields an empty result.
		if (eType == File.class) {
			return (Iterable<? extends Pattern<T>>)getFilePatterns(eClass);
		} else if (eType == ScriptCommand.class) {
			return (Iterable<? extends Pattern<T>>)getCommandPatterns(eClass);
		} else if (eType == EObject.class) {
			return getConstraints(eClass, Pattern.class);
		} else {
			return Collections.emptyList();
		}
	}
	
	public static Iterable<? extends FilePattern> getFilePatterns(EClass eclass) {
		return getConstraints(eclass, FilePattern.class);
	}
	
	public static Iterable<? extends CommandPattern> getCommandPatterns(EClass eclass) {
		return getConstraints(eclass, CommandPattern.class);
	}
	
	/**
	 * Query if an EReference is marked as a generated pattern target for an EObject
	 */
	public static boolean isGenerated(EObject owner, final EReference ref) {
		return Iterables.any(getPatterns(owner.eClass(), EObject.class),
				new Predicate<Pattern<?>>() {

					@Override
					public boolean apply(Pattern<?> input) {
						// Identity comparison: only the exact reference object matches.
						if (input.getReference() == ref) {
							return true;
						}
						return false;
					}
			
		});
	}
	
	/**
	 * Get all features of an EObject that aren't a component model-generated pattern target
	 */
	public static Iterable<? extends EStructuralFeature> getNonGeneratedFeatures(EObject object) {
		Iterable<? extends EStructuralFeature> result = object.eClass().getEAllStructuralFeatures();
		
		// Non-component objects get all their features unfiltered, unlike the EClass overload,
		// which always filters.
		if (isComponent(object)) {
			result = Iterables.filter(result, Predicates.not(new GeneratedPred(object.eClass())));
		}
		
		return result;
	}
	
	/**
	 * Get all features of an EObject's class that aren't a component model-generated pattern target
	 */
	public static Iterable<? extends EStructuralFeature> getNonGeneratedFeatures(EClass eclass) {
		return Iterables.filter(eclass.getEAllStructuralFeatures(),
				Predicates.not(new GeneratedPred(eclass)));
	}
	
	/**
	 * Get all features of an EObject that are also component model-generated pattern targets
	 */
	public static Iterable<? extends EStructuralFeature> getGeneratedFeatures(EObject object) {
		// Non-components never have generated features, so they yield an empty result.
		Iterable<? extends EStructuralFeature> result = Collections.emptyList();
		
		if (isComponent(object)) {
			result = getGeneratedFeatures(object.eClass());
		}
		
		return result;
	}
	
	/**
	 * Get all features of an EObject's class that are also component model-generated pattern targets
	 */
	public static Iterable<? extends EStructuralFeature> getGeneratedFeatures(EClass eclass) {
		return Iterables.filter(eclass.getEAllStructuralFeatures(), new GeneratedPred(eclass));
	}
	
	/**
	 * Compute the closure of component model objects that should be removed from a System Builder
	 * model in cases of removal of some set of EObjects.  This includes components that are generated
	 * by any element of the specified removed objects, and any generated children of those components
	 * (i.e., the sub-tree of generated components).
	 */
	public static Collection<?> getRemoveClosure(Iterable<?> objects) {
		return getRemoveClosure(Sets.newHashSet(), objects);
	}
	
	/**
	 * Compute the closure of component model objects that should be removed from a System Builder
	 * model in cases of removal of some set of EObjects.  This includes components that are generated
	 * by any element of the specified removed objects, and any generated children of those components
	 * (i.e., the sub-tree of generated components).
	 */	
	@SuppressWarnings("unchecked")
	private static Set<Object> getRemoveClosure(Set<Object> closure, Iterable<?> objects) {
		for (Object next : objects) {
			// Non-EObjects and non-component objects go into the closure as they are, with no
			// expansion.
			if (!(next instanceof EObject)) {
				closure.add(next);
				continue;
			}
			
			EObject enext = (EObject)next;
			if (!isComponent(enext)) {
				closure.add(enext);
			} else {
				EObject container = enext.eContainer();
				boolean didAdd;
				// A component inside another component widens the removal to its container, so the
				// whole enclosing component goes.
				if (container instanceof Component) {
					didAdd = closure.add(container);
				} else {
					didAdd = closure.add(enext);
				}
				
				// Expanding only on a first add stops revisits, so cycles among generated targets
				// cannot recurse forever. The subtree walked is that of the original object, even
				// when its container was the one added.
				if (didAdd) {
					for (EObject subcomponent : EcoreUtil2.subtree(enext)) {
						// Objects held in generated references are themselves removed, together
						// with their own generated targets.
						for (EReference ref : Iterables.filter(getGeneratedFeatures(subcomponent), EReference.class)) {
							getRemoveClosure(closure, EcoreUtil2.eList(subcomponent, ref));
						}
					}
				}
			}
		}
		
		return closure;
	}
	
	/**
	 * Initiate generation of the specified component model objects in the specified System Builder model.
	 * The operation can be Undone
	 */
	public static DiagnosticCommand generate(final SystemModel model, final Collection<? extends EObject> components) {
		return new DiagnosticChangeCommand(model) {
			@Override
			public String getLabel() {
				// Singular label for zero or one component.
				return (components.size() > 1)? "Add Components" : "Add Component";
			}
			
			@Override
			protected void doExecute() {
				IComponentGenerationContext ctx = new BasicComponentGenerationContext(model);
				
				// generate all components
				for (EObject next : Lists.newArrayList(components)) {
					generate(ctx, next);
				}
				
				// collect all error-diagnostics
				addDiagnostic(ctx.getProblems());
			}
		};
	}
	
	/**
	 * Generate the specified component within the specified context.  This operation does a pre-order
	 * traversal, descending through the containment hierarchy and generating a component as it goes.
	 */
	@SuppressWarnings("unchecked")
	private static void generate(IComponentGenerationContext ctx, EObject component) {
		IComponentGenerator generator =
			ComponentModelRegistry.INSTANCE.getFactory(component.eClass()).getGenerator(ctx, component.eClass());
		
		// Pushed before generating, so the generator and all descendants see this component in the
		// context. The finally pop keeps the stack balanced if generation throws.
		ctx.push(component);
		try {
			generator.generate(ctx, component);
			
			// Children are read after this component is generated, so anything its generator added
			// is generated too.
			for (EObject next : component.eContents()) {
				generate(ctx, next);
			}
		} finally {
			ctx.pop();
		}
	}

}
