/*
 * Abstract EMF implementation for literal expressions; it only reports LITERAL_EXP as its static
 * EClass and leaves all other behaviour to ExpressionImpl and to its concrete subclasses.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.LiteralExp;

import org.eclipse.emf.ecore.EClass;

/**
 * Base of the literal expressions.
 */
public abstract class LiteralExpImpl extends ExpressionImpl implements LiteralExp {
	protected LiteralExpImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.LITERAL_EXP;
	}

} //LiteralExpImpl
