package com.alrarix.tools.ide.systembuilder.internal.ui.decorators;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.EventObject;

import org.eclipse.emf.ecore.EObject;

/**
 * Event object that describes a problem change for a set of objects.
 */
public class ProblemChangeEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient: a deserialized event has a null collection, since the objects are not written
	 * out.
	 */
	private transient Collection<? extends EObject> affectedObjects;

	public ProblemChangeEvent(ProblemManager source, Iterable<? extends EObject> affectedObjects) {
		super(source);
		// Copied into a list so listeners can iterate it more than once, whatever kind of iterable
		// the caller passed.
		this.affectedObjects = Lists.newArrayList(affectedObjects);
	}
	
	/** Gets the objects whose problem state was changed.
	 * 
	 * @return The collection of objects whose problem state changed. */
	public Collection<? extends EObject> getAffectedObjects() {
		return affectedObjects;
	}

	@Override
	public ProblemManager getSource() {
		return (ProblemManager)super.getSource();
	}
}
