/*
 * Flattens a system model into one level: the model's atoms, then, for each ImageProcess among its
 * elements, the process, each of its phases and each phase's steps, in nesting order. The sequence
 * is assembled from lazy Iterables views and copied into an array only at the end of getChildren.
 * getElements delegates there, and only the model reports children, so every listed item is a
 * leaf.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Collections;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;

/**
 * This content provider presents the structure of a SystemModel,
 * in such a way that it looks like a list:
 *
 * <ul>
 * <li>SystemModel
 * <ul>
 * <li>Atom</li>
 * <li>ImageProcess</li>
 * <ul>
 * <li>ProcessPhase</li>
 * <ul><li>Individual ProcessStep</li></ul>
 * </ul>
 * </ul>
 * </ul>
 */
public class ComponentElementsListContentProvider extends AdapterFactoryContentProvider {

    /**
     * Initializes me with my adapter factory.
     * 
     * @param adapterFactory my adapter factory
     */
    public ComponentElementsListContentProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}
	
	@Override
	public Object[] getElements(Object object) {
		return getChildren(object);
	}
	
	@Override
	public Object[] getChildren(Object object) {
		if (object instanceof SystemModel) {
			SystemModel model = (SystemModel) object;
			Iterable<? extends EObject> atoms = model.getAtom();
			// Elements that are not ImageProcess instances are left out of the list.
			Iterable<ImageProcess> combos = Iterables.filter(model.getElement(), ImageProcess.class);
			// With one atom A and a process P whose phase H has steps S1 and S2, the list is A, P,
			// H, S1, S2.
			atoms = Iterables.concat(atoms, Iterables2.collect(combos, processElements()));

			// Copying here walks the views once, so the array reflects the model at the time of
			// the call.
			return Iterables.toArray(atoms, Object.class);
		}
		return new Object[0];
	}
	
	@Override
	public boolean hasChildren(Object object) {
		return object instanceof SystemModel;
	}
	
	private Function<ImageProcess, Iterable<? extends EObject>> processElements() {
	    return new Function<ImageProcess, Iterable<? extends EObject>>() {
	        public Iterable<? extends EObject> apply(ImageProcess from) {
	            // The singleton puts the process ahead of its own phases.
	            Iterable<? extends EObject> result = Collections.singleton(from);
	            result = Iterables.concat(result, Iterables2.collect(from.getPhase(), phaseElements()));

	            return result;
	        }
	    };
	}
	
	private Function<ProcessPhase, Iterable<? extends EObject>> phaseElements() {
	    return new Function<ProcessPhase, Iterable<? extends EObject>>() {
	        public Iterable<? extends EObject> apply(ProcessPhase from) {
	            return Iterables.concat(Collections.singleton(from), from.getStep());
	        }
	    };
	}
}
