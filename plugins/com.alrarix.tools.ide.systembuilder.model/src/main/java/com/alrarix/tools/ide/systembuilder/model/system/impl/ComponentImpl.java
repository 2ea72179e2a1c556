/*
 * Ties a system component to one contained instance object and derives its atoms and start
 * commands from that instance. setInstance keeps containment consistent: it detaches the old
 * instance and attaches the new one before storing the field. eInverseRemove clears the field when
 * the instance is taken elsewhere. The atom and start lists are not stored; each read walks the
 * instance's subtree and collects cross-referenced objects of the wanted type.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.Command;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A component of a system: an instance of a component-library class, whose patterns generated
 * the atoms and start commands of the model.
 */
public class ComponentImpl extends ElementImpl implements Component {
	/**
	 * Kept in step with the instance's container link by setInstance and eInverseRemove.
	 */
	protected EObject instance;

	protected ComponentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.COMPONENT;
	}

	@Override
	public EObject getInstance() {
		return instance;
	}

	/**
	 * Stores the field without touching the instance and queues the SET notification on msgs,
	 * creating the chain when msgs is null. The caller dispatches it.
	 */
	public NotificationChain basicSetInstance(EObject newInstance, NotificationChain msgs) {
		EObject oldInstance = instance;
		instance = newInstance;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, SystemPackage.COMPONENT__INSTANCE, oldInstance, newInstance);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setInstance(EObject newInstance) {
		// Identity comparison: setting the same object again skips the containment work and sends
		// only a touch notification.
		if (newInstance != instance) {
			NotificationChain msgs = null;
			if (instance != null)
				msgs = ((InternalEObject) instance).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - SystemPackage.COMPONENT__INSTANCE, null, msgs);
			if (newInstance != null)
				msgs = ((InternalEObject) newInstance).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - SystemPackage.COMPONENT__INSTANCE, null, msgs);
			msgs = basicSetInstance(newInstance, msgs);
			// The notifications from the remove, the add and the set all go out together, after
			// the field already holds the new instance.
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.COMPONENT__INSTANCE, newInstance, newInstance));
	}

	/**
	 * The atoms that the patterns of the component instance, or of the components it contains,
	 * generated and linked to it.
	 */
	@Override
	public EList<Atom> getAtom() {
		return EcoreUtil2.unmodifiableEcoreEList(this, SystemPackage.Literals.COMPONENT__ATOM,
				generated(Atom.class));
	}

	/**
	 * The start commands that the patterns of the component instance, or of the components it contains,
	 * generated and linked to it.
	 */
	@Override
	public EList<Command> getStart() {
		return EcoreUtil2.unmodifiableEcoreEList(this, SystemPackage.Literals.COMPONENT__START,
				generated(Command.class));
	}

	private <T> EList<T> generated(Class<T> type) {
		EList<T> result = new UniqueEList<T>();
		if (instance != null) {
			// Visits each object that EcoreUtil2.subtree yields for the instance and keeps every
			// cross-referenced object of the wanted type. The UniqueEList drops repeats, so an
			// atom referenced by three objects appears once, at its first position.
			for (EObject next : EcoreUtil2.subtree(instance)) {
				for (EObject referenced : next.eCrossReferences()) {
					if (type.isInstance(referenced)) {
						result.add(type.cast(referenced));
					}
				}
			}
		}
		// Read-only and rebuilt on every call; a null instance gives an empty list.
		return ECollections.unmodifiableEList(result);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.COMPONENT__INSTANCE:
				// The instance is moving to another container, so only the field is cleared, with
				// no inverse call back to it.
				return basicSetInstance(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.COMPONENT__INSTANCE:
				return getInstance();
			case SystemPackage.COMPONENT__ATOM:
				return getAtom();
			case SystemPackage.COMPONENT__START:
				return getStart();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.COMPONENT__INSTANCE:
				setInstance((EObject) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.COMPONENT__INSTANCE:
				setInstance((EObject) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.COMPONENT__INSTANCE:
				return instance != null;
			case SystemPackage.COMPONENT__ATOM:
				// These derived features count as set when the walk finds at least one match, so
				// each call here walks the whole subtree.
				return !getAtom().isEmpty();
			case SystemPackage.COMPONENT__START:
				return !getStart().isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //ComponentImpl
