package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.util.ToStringVisitor;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Base of the pieces of makefile text.
 */
public abstract class StringPartImpl extends EObjectImpl implements StringPart {
	protected StringPartImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.STRING_PART;
	}

	/**
	 * The text of the object as in a makefile.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}
		return ToStringVisitor.toString(this);
	}

} //StringPartImpl
