/*
 * Implements a makefile rule that contains lists of targets, dependencies and command lines, each
 * list created on first access. hasTarget and hasDepend scan the resolved text of the target or
 * dependency parts for an exact match. The reflective get, set, unset and is-set methods, along
 * with inverse add and remove, send the three Rule feature IDs to these lists and pass every other
 * ID to DefinitionImpl.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.util.ToStringVisitor;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class RuleImpl extends DefinitionImpl implements Rule {
	/**
	 * Each list stays null until its getter runs. eIsSet reads the fields directly, so a feature
	 * never touched counts as unset without its list being created.
	 */
	protected EList<CommandLine> command;
	protected EList<StringPart> target;
	protected EList<StringPart> depend;
	protected RuleImpl() {
		super();
	}
	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.RULE;
	}

	/**
	 * A containment list without an inverse. Adding a StringPart makes this rule its container.
	 */
	public EList<StringPart> getTarget() {
		if (target == null) {
			target = new EObjectContainmentEList<StringPart>(StringPart.class, this, MakefilePackage.RULE__TARGET);
		}
		return target;
	}

	public EList<StringPart> getDepend() {
		if (depend == null) {
			depend = new EObjectContainmentEList<StringPart>(StringPart.class, this, MakefilePackage.RULE__DEPEND);
		}
		return depend;
	}

	/**
	 * A linear scan in list order that stops at the first part whose resolveText equals the
	 * argument. For example, with targets resolving to "all" and "clean", "clean" gives true at
	 * the second part and "install" gives false. An empty list returns false. Otherwise the
	 * argument must not be null, because equals is called on it.
	 */
	public boolean hasTarget(String target) {
        boolean result = false;
        for (StringPart next: getTarget()) {
            if (target.equals(next.resolveText())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Runs the same scan as hasTarget, over the dependency list.
     */
    public boolean hasDepend(String depend) {
        boolean result = false;
        for (StringPart next: getDepend()) {
            if (depend.equals(next.resolveText())) {
                result = true;
                break;
            }
        }
        return result;
    }
	
	/**
	 * Unlike targets and dependencies, this list carries the inverse feature COMMAND_LINE__RULE,
	 * so adding a CommandLine here also sets that line's rule.
	 */
	public EList<CommandLine> getCommand() {
		if (command == null) {
			command = new EObjectContainmentWithInverseEList<CommandLine>(CommandLine.class, this, MakefilePackage.RULE__COMMAND, MakefilePackage.COMMAND_LINE__RULE);
		}
		return command;
	}

	/**
	 * Only command has an opposite, so only command needs an inverse add. Any other ID goes to the
	 * superclass.
	 */
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.RULE__COMMAND:
				return ((InternalEList<InternalEObject>)(InternalEList<?>)getCommand()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	/**
	 * Removing a contained child from any of the three lists reaches here, so all three are
	 * handled, not only command.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case MakefilePackage.RULE__COMMAND:
				return ((InternalEList<?>)getCommand()).basicRemove(otherEnd, msgs);
			case MakefilePackage.RULE__TARGET:
				return ((InternalEList<?>)getTarget()).basicRemove(otherEnd, msgs);
			case MakefilePackage.RULE__DEPEND:
				return ((InternalEList<?>)getDepend()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.RULE__COMMAND:
				return getCommand();
			case MakefilePackage.RULE__TARGET:
				return getTarget();
			case MakefilePackage.RULE__DEPEND:
				return getDepend();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Replaces a whole list by clearing it and then adding every element of newValue, which must
	 * be a collection of the list's element type.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MakefilePackage.RULE__COMMAND:
				getCommand().clear();
				getCommand().addAll((Collection<? extends CommandLine>)newValue);
				return;
			case MakefilePackage.RULE__TARGET:
				getTarget().clear();
				getTarget().addAll((Collection<? extends StringPart>)newValue);
				return;
			case MakefilePackage.RULE__DEPEND:
				getDepend().clear();
				getDepend().addAll((Collection<? extends StringPart>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case MakefilePackage.RULE__COMMAND:
				getCommand().clear();
				return;
			case MakefilePackage.RULE__TARGET:
				getTarget().clear();
				return;
			case MakefilePackage.RULE__DEPEND:
				getDepend().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * An empty list counts as unset, which matches eUnset, since eUnset only clears.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.RULE__COMMAND:
				return command != null && !command.isEmpty();
			case MakefilePackage.RULE__TARGET:
				return target != null && !target.isEmpty();
			case MakefilePackage.RULE__DEPEND:
				return depend != null && !depend.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy keeps the inherited text. A resolved rule is rendered by ToStringVisitor.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}
		return ToStringVisitor.toString(this);
	}

}
