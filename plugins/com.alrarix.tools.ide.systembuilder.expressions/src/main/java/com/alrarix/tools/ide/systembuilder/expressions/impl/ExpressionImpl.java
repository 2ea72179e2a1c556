/*
 * Base of every expression object: it holds an optional context EClass and hands evaluation off to
 * the static Evaluator, together with the caller's environment. The context is a non-containment
 * reference that may hold an unresolved proxy. getContext resolves the proxy on first read and
 * stores the result. The reflective eGet, eSet, eUnset and eIsSet map the context feature ID onto
 * these accessors and pass any other ID up to TypedElementImpl.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationException;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.util.Evaluator;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Base of the expressions; evaluation is done by the {@link Evaluator}.
 */
public abstract class ExpressionImpl extends TypedElementImpl implements Expression {
	/**
	 * Null means unset; until getContext runs it may be an EMF proxy rather than the real EClass.
	 */
	protected EClass context;

	protected ExpressionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.EXPRESSION;
	}

	@Override
	public EClass getContext() {
		// A proxy is swapped for the resolved object in place, so later reads skip resolution. If
		// resolution gives back the same object, no RESOLVE notification is sent.
		if (context != null && context.eIsProxy()) {
			InternalEObject oldContext = (InternalEObject) context;
			context = (EClass) eResolveProxy(oldContext);
			if (context != oldContext) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ExpressionsPackage.EXPRESSION__CONTEXT, oldContext, context));
			}
		}
		return context;
	}

	/**
	 * Returns the stored value without resolving, so it can be a proxy; eGet uses it when resolve
	 * is false.
	 */
	public EClass basicGetContext() {
		return context;
	}

	@Override
	public void setContext(EClass newContext) {
		EClass oldContext = context;
		context = newContext;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.EXPRESSION__CONTEXT, oldContext, context));
	}

	/**
	 * All evaluation logic lives in Evaluator; an EvaluationException from it passes straight
	 * through to the caller.
	 */
	@Override
	public Object evaluate(EvaluationEnvironment environment) throws EvaluationException {
		return Evaluator.evaluate(this, environment);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExpressionsPackage.EXPRESSION__CONTEXT:
				if (resolve)
					return getContext();
				return basicGetContext();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExpressionsPackage.EXPRESSION__CONTEXT:
				setContext((EClass) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.EXPRESSION__CONTEXT:
				// Unsetting stores null, which is exactly the state eIsSet reports as not set.
				setContext((EClass) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.EXPRESSION__CONTEXT:
				return context != null;
		}
		return super.eIsSet(featureID);
	}

} //ExpressionImpl
