/*
 * Holds an ordered list of contained string parts and renders them as one space-separated text.
 * The remaining methods route EMF's reflective access for the part list to the lazy getter and
 * pass any other feature to the superclass.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.util.MakefileFunctions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A string made of parts, one per word.
 */
public class CompositeStringImpl extends StringPartImpl implements CompositeString {
	/**
	 * Created lazily by getPart, so the field stays null until the list is first asked for; eIsSet
	 * reads the field directly so that a check does not create the list.
	 */
	protected EList<StringPart> part;

	protected CompositeStringImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.COMPOSITE_STRING;
	}

	@Override
	public EList<StringPart> getPart() {
		if (part == null) {
			// A containment list makes this object the container of each added part, and a part
			// has only one container, so adding it here takes it out of any earlier one.
			part = new EObjectContainmentEList<StringPart>(StringPart.class, this, MakefilePackage.COMPOSITE_STRING__PART);
		}
		return part;
	}

	/**
	 * The text of the parts, separated by single spaces as the words of a makefile line are.
	 */
	@Override
	public String resolveText() {
		// Iterables.transform is a lazy view, so each part is resolved while the join runs, and a
		// null result is written as an empty word; parts giving a, null and b join to "a  b" with
		// two spaces.
		return Joiner.on(' ').useForNull("").join( //$NON-NLS-1$
				Iterables.transform(getPart(), MakefileFunctions.<StringPart>resolveStringPart()));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.COMPOSITE_STRING__PART:
				// Called by EMF when a contained part moves elsewhere; basicRemove drops it from
				// the list without calling back into the part.
				return ((InternalEList<?>) getPart()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.COMPOSITE_STRING__PART:
				return getPart();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MakefilePackage.COMPOSITE_STRING__PART:
				// Replaces the whole list: the old parts are cleared first, then the new ones are
				// added in the collection's order.
				getPart().clear();
				getPart().addAll((Collection<? extends StringPart>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case MakefilePackage.COMPOSITE_STRING__PART:
				getPart().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.COMPOSITE_STRING__PART:
				// An empty list counts as unset, the same as a list that was never created.
				return part != null && !part.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //CompositeStringImpl
