/*
 * Gives each makefile definition a two-way link to the makefile model that contains it. The link
 * is EMF's own container reference tagged with the definition-to-makefile feature, and the model's
 * definition list is its opposite end. setMakefile and the inverse add and remove callbacks keep
 * both ends in step: they detach from the old container, join the new one, and dispatch the
 * collected notifications once. toString renders the definition as makefile text through a visitor
 * unless it is an unresolved proxy.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.Definition;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.util.ToStringVisitor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base of the makefile definitions, contained by their makefile model.
 */
public abstract class DefinitionImpl extends EObjectImpl implements Definition {
	protected DefinitionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.DEFINITION;
	}

	@Override
	public MakefileModel getMakefile() {
		// The object may be held through some other container feature; only the makefile feature
		// counts, and anything else gives null.
		if (eContainerFeatureID() != MakefilePackage.DEFINITION__MAKEFILE)
			return null;
		return (MakefileModel) eInternalContainer();
	}

	public NotificationChain basicSetMakefile(MakefileModel newMakefile, NotificationChain msgs) {
		// Only records the container and queues a notification; it does not touch the model's
		// list, so callers must update that opposite end themselves.
		msgs = eBasicSetContainer((InternalEObject) newMakefile, MakefilePackage.DEFINITION__MAKEFILE, msgs);
		return msgs;
	}

	@Override
	public void setMakefile(MakefileModel newMakefile) {
		// Real work happens when the container changes, or when the same object holds this through
		// another feature and a non-null model is given; otherwise listeners get a touch
		// notification with equal old and new values.
		if (newMakefile != eInternalContainer() || (eContainerFeatureID() != MakefilePackage.DEFINITION__MAKEFILE && newMakefile != null)) {
			// Rejects a model that lies inside this definition, since containing it would form a
			// cycle.
			if (EcoreUtil.isAncestor(this, newMakefile))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			// Detaches first so the old container's list drops this object before it is added to
			// the new one.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newMakefile != null)
				msgs = ((InternalEObject) newMakefile).eInverseAdd(this, MakefilePackage.MAKEFILE_MODEL__DEFINITION, MakefileModel.class, msgs);
			msgs = basicSetMakefile(newMakefile, msgs);
			// The notifications from the removal, the addition and the container change are sent
			// together only after both ends agree.
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MakefilePackage.DEFINITION__MAKEFILE, newMakefile, newMakefile));
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.DEFINITION__MAKEFILE:
				// Reached when the model's list adds this definition; any previous container is
				// left before the new one is taken.
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetMakefile((MakefileModel) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.DEFINITION__MAKEFILE:
				// The model's list has already dropped this entry, so only the container is
				// cleared here.
				return basicSetMakefile(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case MakefilePackage.DEFINITION__MAKEFILE:
				// Asks the containing model to take this out of its definition list, the opposite
				// end of the container link.
				return eInternalContainer().eInverseRemove(this, MakefilePackage.MAKEFILE_MODEL__DEFINITION, MakefileModel.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.DEFINITION__MAKEFILE:
				return getMakefile();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MakefilePackage.DEFINITION__MAKEFILE:
				setMakefile((MakefileModel) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case MakefilePackage.DEFINITION__MAKEFILE:
				setMakefile((MakefileModel) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.DEFINITION__MAKEFILE:
				return getMakefile() != null;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * The text of the object as in a makefile.
	 */
	@Override
	public String toString() {
		// A proxy has no loaded content, so the default EMF text is used instead of the visitor.
		if (eIsProxy()) {
			return super.toString();
		}
		return ToStringVisitor.toString(this);
	}

} //DefinitionImpl
