/*
 * Runs an operation through registered advice. On the first execute, the advice descriptors for
 * this operation are fetched once from IAdvice.Registry and kept as an immutable list. With no
 * advice, execute calls doExecute directly. Otherwise an AdviceContext runs every BEFORE advice,
 * then one INSTEAD advice or doExecute, then the AFTER advice in reverse registration order, and
 * finally disposes the advice. While it runs, the context is attached to the arguments proxy so
 * the proxy can refuse argument changes outside the before phase; createArguments builds those
 * proxies from the interface given to the constructor, optionally joined with a PrivateArguments
 * helper.
 */
package com.alrarix.tools.ide.systembuilder.core.operations;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.edit.Tagged;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Iterators2;
import com.alrarix.tools.utils.collect.Predicates2;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractAdvisableOperation<R, A extends IArguments<A>> implements IAdvisableOperation<R, A> {
	
	/**
	 * Argument object for operations that take no arguments: it keeps tagged values and accepts
	 * listeners without storing them; instances come only through createNoArguments, as the
	 * constructor is package-private.
	 */
	public static final class NoArguments implements IArguments<NoArguments> {
		private final Tagged.TagSupport tags = new Tagged.TagSupport();
		
		NoArguments() {
			
		}
		
		@Override
		public <T> NoArguments addTaggedValue(Tagged.Tag<T> tag, T value) {
			tags.add(tag, value);
			return this;
		}

		@SuppressWarnings("unchecked")
		public <T> T getTaggedValue(Tagged.Tag<T> tag) {
			return tags.get(tag);
		}

		@Override
		public void addArgumentsListener(IArgumentsListener<? super NoArguments> listener) {
			
		}

		@Override
		public void removeArgumentsListener(IArgumentsListener<? super NoArguments> listener) {
			
		}
	}
	
	/**
	 * Helper a subclass can supply through createPrivateArguments to implement extra methods of
	 * the arguments proxy: the interfaces its class implements directly are added to the proxy,
	 * and calls to methods its class has are routed here through invoke.
	 */
	public static abstract class PrivateArguments<A> {
		private A arguments;
		
		protected PrivateArguments() {
			super();
		}
		
		/**
		 * Called by createArguments right after the proxy is built, so getArguments returns null
		 * before then and the wrapping proxy afterward.
		 */
		final void setArguments(A arguments) {
			this.arguments = arguments;
		}
		
		protected final A getArguments() {
			return arguments;
		}
		
		/**
		 * Default dispatch runs the method reflectively on this helper; subclasses may override it
		 * to handle calls themselves.
		 */
		protected Object invoke(Method method, Object[] args) throws Exception {
			return method.invoke(this, args);
		}
	}
	
	/**
	 * Per-execution state: the current arguments, the result set during INSTEAD and possibly
	 * replaced during AFTER, and the running phase, which is null between phases and gates
	 * updateArguments and updateResult.
	 */
	private final class AdviceContext implements IAdviceContext<R, A> {
		
		private A arguments;
		private R result;
		
		private IAdviceDescriptor.Phase phase;
		
		/**
		 * Turns a descriptor into its advice, unchecked-cast to this operation's result and
		 * argument types.
		 */
		private final Function<IAdviceDescriptor, IAdvice<R, A>> resolver = new Function<IAdviceDescriptor, IAdvice<R,A>>() {

			@SuppressWarnings("unchecked")
			@Override
			public IAdvice<R, A> apply(IAdviceDescriptor from) {
				return (IAdvice<R, A>) from.resolve();
			}
		};
		
		/**
		 * Registering with the arguments proxy lets its setters reject changes unless this context
		 * is in the BEFORE phase; with advice present the arguments must therefore be a proxy from
		 * createArguments.
		 */
		AdviceContext(A arguments) {
			this.arguments = arguments;
			
			setCurrentContext(arguments, this);
		}
		
		@Override
		public A getArguments() {
			return arguments;
		}
		
		@Override
		public R getResult() {
			return result;
		}
		
		/**
		 * Called from execute's finally block, so Disposable advice is cleaned up even when a
		 * phase threw.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		void dispose() {
			// dispose advice in the reverse order of registration
			Iterator<IAdvice<R, A>> iter = Iterators.transform(Iterators2.reverseIterator(advice), resolver);
			while (iter.hasNext()) {
				IAdvice<R, A> next = iter.next();
				if (next instanceof IAdvice.Disposable) {
					((IAdvice.Disposable) next).dispose(this);
				}
			}
			
			// Detaching the context lifts the setter check once the operation has ended.
			setCurrentContext(arguments, null);
		}
		
		/**
		 * Registration order is used for BEFORE and INSTEAD, reverse order for AFTER; with around
		 * advice X then Y registered, the run is X before, Y before, core, Y after, X after.
		 */
		private Iterator<IAdvice<R, A>> advice(IAdviceDescriptor.Phase phase) {
			Iterator<IAdviceDescriptor> descriptors = advice.iterator();
			if (phase == IAdviceDescriptor.Phase.AFTER) {
				descriptors = Iterators2.reverseIterator(advice);
			}
			
			descriptors = Iterators.filter(descriptors, Predicates2.<IAdviceDescriptor.Phase> selects(phase));
			return Iterators.transform(descriptors, resolver);
		}
		
		/**
		 * Each advice gets one tick of the monitor; resetting phase in finally keeps a failing
		 * advice from leaving updates enabled.
		 */
		void executeBeforeAdvice(SubMonitor monitor) throws CoreException {
			try {
				phase = IAdviceDescriptor.Phase.BEFORE;
				
				for (Iterator<IAdvice<R, A>> iter = advice(phase); iter.hasNext();) {
					iter.next().execute(this, monitor.newChild(1));
				}
			}
			finally {
				phase = null;
			}
		}
		
		void executeInsteadAdvice(SubMonitor monitor) throws CoreException {
			// Only this one INSTEAD descriptor, as chosen by Iterables2.any, is run; when it is
			// null the operation's own doExecute supplies the result.
			IAdviceDescriptor instead = Iterables2.any(advice, Predicates2.<IAdviceDescriptor.Phase> selects(IAdviceDescriptor.Phase.INSTEAD));
			
			try {
				phase = IAdviceDescriptor.Phase.INSTEAD;
				
				if (instead == null) {
					// use the advised operation implementation
					R result = doExecute(getArguments(), monitor.newChild(1));
					updateResult(result);
				}
				else {
					// The replacing advice must call updateResult itself, or the result stays
					// null.
					instead.<R, A> resolve().execute(this, monitor.newChild(1));
				}
			}
			finally {
				phase = null;
			}
		}

		void executeAfterAdvice(SubMonitor monitor) throws CoreException {
			try {
				phase = IAdviceDescriptor.Phase.AFTER;
				
				for (Iterator<IAdvice<R, A>> iter = advice(phase); iter.hasNext();) {
					iter.next().execute(this, monitor.newChild(1));
				}
			}
			finally {
				phase = null;
			}
		}
		
		/**
		 * Before advice may swap in a new arguments proxy: tags carry over, and the context moves
		 * from the old proxy to the new one, so the old proxy becomes writable and the new one is
		 * guarded.
		 */
		@Override
		public void updateArguments(A newArguments) {
			if (!isBefore()) {
				throw new IllegalStateException("Only before advice can update the arguments.");
			}
			if (newArguments == null) {
				throw new IllegalArgumentException("Arguments must not be null");
			}
			
			copyTags(arguments, newArguments);
			
			setCurrentContext(arguments, null);
			arguments = newArguments;
			setCurrentContext(arguments, this);
		}

		/**
		 * Allowed only during INSTEAD and AFTER; executeInsteadAdvice relies on being in INSTEAD
		 * when it stores doExecute's result here.
		 */
		@Override
		public void updateResult(R newResult) {
			if (!isAfter() && !isInstead()) {
				throw new IllegalStateException("Only after or instead advice can update the result.");
			}
			
			result = newResult;
		}

		@Override
		public boolean isBefore() {
			if (phase == IAdviceDescriptor.Phase.BEFORE) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isInstead() {
			if (phase == IAdviceDescriptor.Phase.INSTEAD) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isAfter() {
			if (phase == IAdviceDescriptor.Phase.AFTER) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Interface the argument proxies implement; the constructor rejects classes because Proxy can
	 * only implement interfaces.
	 */
	private final Class<A> argumentsType;
	
	/**
	 * Null until the first execute loads it; it then stays fixed for the life of this operation.
	 */
	private List<IAdviceDescriptor> advice;
	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected AbstractAdvisableOperation(Class<A> argumentsType) {
		if (!argumentsType.isInterface()) {
			throw new IllegalArgumentException("argumentsType is not an interface");
		}
		
		this.argumentsType = argumentsType;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final R execute(A arguments, IProgressMonitor monitor) throws CoreException {
		if (arguments == null) {
			throw new IllegalArgumentException("No arguments for operation execution.");
		}
		
		if (advice == null) {
			loadAdvice();
		}
		
		// One tick per advice descriptor plus one for the core step, e.g. three descriptors give
		// four ticks.
		SubMonitor sub = SubMonitor.convert(monitor, advice.size() + 1);
		R result;
		
		try {
			if (advice.isEmpty()) {
				// simplest case
				result = doExecute(arguments, sub);
			}
			else {
				AdviceContext ctx = new AdviceContext(arguments);
				try {
					ctx.executeBeforeAdvice(sub);
					ctx.executeInsteadAdvice(sub);
					ctx.executeAfterAdvice(sub);
					result = ctx.getResult();
				} 
				finally {
					ctx.dispose();
				}
			}
		}
		finally {
			sub.done();
		}
		
		return result;
	}
	
	/**
	 * The operation's own behaviour, run directly when there is no advice, or in the INSTEAD phase
	 * when no INSTEAD advice is registered.
	 */
	protected abstract R doExecute(A arguments, IProgressMonitor monitor) throws CoreException;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public A createArguments() {
		// Without private arguments the proxy implements only argumentsType; otherwise it also
		// implements each interface the helper's class declares directly, and the helper gets the
		// proxy back through setArguments.
		PrivateArguments<A> privateArgs = createPrivateArguments();
		List<Class<?>> interfaces;
		if (privateArgs == null) {
			interfaces = Collections.<Class<?>> singletonList(argumentsType);
		}
		else {
			interfaces = Lists.asList(argumentsType, privateArgs.getClass().getInterfaces());
		}
		
		A result = (A) Proxy.newProxyInstance(argumentsType.getClassLoader(), Iterables.toArray(interfaces, Class.class), new ArgumentsInvocationHandler(privateArgs));
		if (privateArgs != null) {
			privateArgs.setArguments(result);
		}
		
		return result;
	}

	/**
	 * Hook returning null by default, meaning proxies implement only argumentsType.
	 */
	protected PrivateArguments<A> createPrivateArguments() {
		return null;
	}
	
	protected final NoArguments createNoArguments() {
		return new NoArguments();
	}
	
	/**
	 * Lets operations with a Void result return from doExecute without writing a cast.
	 */
	protected final Void voidResult() {
		return null;
	}
	
	/**
	 * Both hooks forward to the handler and so need arguments proxies made by createArguments.
	 */
	protected void setCurrentContext(A arguments, IAdviceContext<R, A> context) {
		ArgumentsInvocationHandler.setCurrentContext(arguments, context);
	}
	
	protected void copyTags(A sourceArguments, A targetArguments) {
		ArgumentsInvocationHandler.copyTags(sourceArguments, targetArguments);
	}
	
	/**
	 * Copying the registry's list keeps later registry changes from altering the advice this
	 * operation runs.
	 */
	private void loadAdvice() {
		advice = ImmutableList.copyOf(IAdvice.Registry.INSTANCE.getAdvice(this));
	}
}
