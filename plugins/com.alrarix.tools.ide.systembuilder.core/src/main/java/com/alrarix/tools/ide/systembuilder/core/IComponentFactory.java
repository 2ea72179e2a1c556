package com.alrarix.tools.ide.systembuilder.core;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMapUtil;

/**
 * An interface for factories that create system-components from their EClass
 * definitions.  This allows specification of default initial values for attributes
 * and references, or specification of derived attributes or structure.
 */
public interface IComponentFactory {
	
	/**
	 * The default component factory.
	 */
	IComponentFactory DEFAULT = new Impl();
	
	/**
	 * Queries whether I can create a component of the given type (might be abstract,
	 * but perhaps some generator extension provides factory capability that can create
	 * concrete instances of it).
	 * 
	 * @param componentType the type of component that I must create (or pass on to
	 *    another factory in my hierarchy)
	 * @return whether I can create a component of the given type
	 */
	boolean canCreate(EClass componentType);
	
	/**
	 * Creates an instance of the specified <tt>componentType</tt>.  The object
	 * returned must be a (direct or indirect) instance of the specified componentType.
	 * This method must not attach the newly created component to its tree structure:
	 * that's for the client to manipulate as it sees fit.
	 * 
	 * @param componentType the component type to create
	 * 
	 * @return the new instance of the component type
	 */
	EObject create(EClass componentType);
	
	/**
	 * Gets the generator for a component of the specified <tt>componentType</tt>.
	 * 
	 * @param context the context in which the component will be generated
	 * @param componentType the type of component to generate
	 * 
	 * @return the component's generator
	 */
	IComponentGenerator getGenerator(IComponentGenerationContext context, EClass componentType);
	
	static class Impl implements IComponentFactory {
		/**
		 * {@inheritDoc} Abstract components cannot be directly created.
		 * All others can.
		 */
		public boolean canCreate(EClass componentType) {
			return !componentType.isAbstract();
		}
		
		/**
		 * {@inheritDoc} The component itself is created and recursively with all of its contained required children.
		 */
		public EObject create(EClass componentType) {
			// Beyond the bare instance, every required containment is filled with as many children
			// as its lower bound, e.g. two for a bound of 2.
			EObject result = EcoreUtil.create(componentType);
			
			for (EReference containment : componentType.getEAllContainments()) {
				if (containment.isRequired()) {
					EClass childType = containment.getEReferenceType();
					// Each child comes from the factory registered for its own type, whose create
					// fills that child's required containments in turn.
					IComponentFactory childFactory = ComponentModelRegistry.INSTANCE.getFactory(childType);
					// Children of types that factory cannot create, such as abstract ones under
					// the default factory, are left out.
					if (childFactory.canCreate(childType)) {
						for (int i = 0; i < containment.getLowerBound(); i++) {
							attach(result, containment, childFactory.create(childType));
						}
					}
				}
			}
			
			return result;
		}
		
		protected void attach(EObject owner, EReference containment, EObject object) {
			// Many-valued containments get the child appended; single-valued ones have it set,
			// replacing any value.
			if (FeatureMapUtil.isMany(owner, containment)) {
				@SuppressWarnings("unchecked")
				EList<EObject> list = (EList<EObject>) owner.eGet(containment);
				list.add(object);
			} else {
				owner.eSet(containment, object);
			}
		}
		
		public IComponentGenerator getGenerator(IComponentGenerationContext context, EClass componentType) {
			// The context is not consulted; every type gets a BasicComponentGenerator.
			return new BasicComponentGenerator(componentType);
		}
	}
}
