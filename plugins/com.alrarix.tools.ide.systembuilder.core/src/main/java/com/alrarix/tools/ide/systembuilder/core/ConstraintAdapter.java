/*
 * Provides the base class for EMF adapters that attach constraint evaluators to Condition model
 * objects. Factory makes one adapter per condition type. OCL conditions get an
 * OCLConstraintAdapter, and plain conditions get Null, which always evaluates to false. Adapters
 * made by the factory share one context map, which the factory holds only weakly. Attaching an
 * adapter calls init with the condition and that map, and detaching it calls dispose.
 */
package com.alrarix.tools.ide.systembuilder.core;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.OCLCondition;
import com.alrarix.tools.ide.systembuilder.model.system.util.SystemAdapterFactory;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * A common interface for validating constraints.
 */
abstract class ConstraintAdapter<T extends Condition> extends AdapterImpl {
	/**
	 * Must be set before the adapter is attached, because setTarget passes it to init.
	 */
	private Map<Object, Object> context;
	
	ConstraintAdapter() {
		super();
	}
	
	abstract void init(T condition, Map<Object, Object> context);
	
	abstract boolean evaluate(EObject component, IConstraintEvaluationContext context);
	
	void setContext(Map<Object, Object> context) {
		this.context = context;
	}
	
	protected void dispose() {
		context = null;
	}
	
	@Override
	public boolean isAdapterForType(Object type) {
		boolean result = false;
		
		// Only lookups by ConstraintAdapter.class find this adapter, so EMF adapt calls must use
		// that exact type.
		if (type == ConstraintAdapter.class) {
			result = true;
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setTarget(Notifier newTarget) {
		// The superclass stores the target first, so getCondition already works inside init.
		super.setTarget(newTarget);
		
		if (newTarget instanceof Condition) {
			init((T) newTarget, context);
		}
	}
	
	@Override
	public final void unsetTarget(Notifier oldTarget) {
		// Runs while the target is still set. The method is final, so subclasses clean up by
		// overriding dispose.
		dispose();
		
		super.unsetTarget(oldTarget);
	}
	
	@SuppressWarnings("unchecked")
	protected final T getCondition() {
		return (T) getTarget();
	}
	
	static final class Factory extends SystemAdapterFactory {
		/**
		 * A weak reference keeps the map alive only while some adapter holds it. After that it can
		 * be collected, and getContext makes a fresh, empty one.
		 */
		private Reference<Map<Object, Object>> context;
		
		@Override
		public boolean isFactoryForType(Object object) {
			// Accepting ConstraintAdapter.class lets EMF adapt calls for that type use this
			// factory.
			return (object == ConstraintAdapter.class) || super.isFactoryForType(object);
		}
		
		private Map<Object, Object> getContext() {
			Map<Object, Object> result = context == null ? null : context.get();
			
			if (result == null) {
				result = Maps.newHashMap();
				context = new WeakReference<Map<Object, Object>>(result);
			}
			
			return result;
		}
		
		@Override
		public Adapter createOCLConditionAdapter() {
			ConstraintAdapter<OCLCondition> result = new OCLConstraintAdapter();
			result.setContext(getContext());
			return result;
		}
		
		@Override
		public Adapter createJavaConditionAdapter() {
			return null;
		}
		
		@Override
		public Adapter createConditionAdapter() {
			// Generic conditions get an adapter that ignores its condition.
			return new Null();
		}
	}
	
	private static final class Null extends ConstraintAdapter<Condition> {
		@Override
		void init(Condition condition, Map<Object, Object> context) {
			// Discard the parameters
		}
		
		@Override
		boolean evaluate(EObject component, IConstraintEvaluationContext context) {
			// A plain condition is never satisfied.
			return false;
		}
	}
}
