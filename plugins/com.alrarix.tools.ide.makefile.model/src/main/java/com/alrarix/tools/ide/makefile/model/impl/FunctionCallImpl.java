/*
 * Reads a composite string's inherited part list as a make function call. The name and the
 * arguments are derived views of that one list rather than stored features, and resolveText
 * renders them in make's $(...) form. Reflective get and isSet compute both features from the
 * parts.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.FunctionCall;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.util.MakefileFunctions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EcoreEList;

/**
 * A function call: the first part is the function name, the others its arguments.
 */
public class FunctionCallImpl extends CompositeStringImpl implements FunctionCall {
	protected FunctionCallImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.FUNCTION_CALL;
	}

	/**
	 * The first part.
	 */
	@Override
	public StringPart getName() {
		// Null when there are no parts.
		return getPart().isEmpty() ? null : getPart().get(0);
	}

	/**
	 * The parts after the first one.
	 */
	@Override
	public EList<StringPart> getArgument() {
		List<StringPart> parts = getPart();
		// subList(1, size) of a one-part list is empty, so a call with only a name has no
		// arguments.
		List<StringPart> rest = parts.isEmpty()
				? Collections.<StringPart>emptyList()
				: parts.subList(1, parts.size());
		// Builds a fresh unmodifiable copy on each call, so adding to it fails; arguments are
		// changed through getPart instead.
		return new EcoreEList.UnmodifiableEList<StringPart>(this,
				MakefilePackage.Literals.FUNCTION_CALL__ARGUMENT, rest.size(), rest.toArray());
	}

	/**
	 * The call as make writes it: the name, a space and the arguments separated by commas.
	 */
	@Override
	public String resolveText() {
		// For parts info, hello and world this builds "$(info hello,world)"; with only the name
		// info it gives "$(info)", and with no parts it gives "$()".
		StringBuilder result = new StringBuilder("$("); //$NON-NLS-1$
		if (getName() != null) {
			result.append(getName().resolveText());
		}
		if (!getArgument().isEmpty()) {
			// The space only separates the name from the first argument; the arguments are joined
			// by bare commas, and a null text is written as empty.
			result.append(' ');
			Joiner.on(',').useForNull("").appendTo(result, //$NON-NLS-1$
					Iterables.transform(getArgument(), MakefileFunctions.<StringPart>resolveStringPart()));
		}
		return result.append(')').toString();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.FUNCTION_CALL__NAME:
				return getName();
			case MakefilePackage.FUNCTION_CALL__ARGUMENT:
				return getArgument();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.FUNCTION_CALL__NAME:
				return getName() != null;
			case MakefilePackage.FUNCTION_CALL__ARGUMENT:
				return !getArgument().isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //FunctionCallImpl
