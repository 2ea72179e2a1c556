package com.alrarix.tools.ide.systembuilder.core.operations;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.utils.collect.BreadthFirstSearch;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An advice is a means to execute additional operations or enforce constraints in and around the execution of some
 * {@link IAdvisableOperation operation}. Advice runs in one of the {@link IAdviceDescriptor.Phase phases}:
 * <ul>
 * <li>Before advice. They execute before the target operation and have access to the operation's arguments.</li>
 * <li>Instead advice. They execute instead of the target operation and have access to the operation's arguments.</li>
 * <li>After advice. They are executed after the target operation and have access to both the operation's arguments
 * and its result.</li>
 * </ul>
 */
public interface IAdvice<R, A extends IArguments<A>> {

    /**
     * A disposable advice is one that may be disposed, to allow implementations to release resources.
     */
    public interface Disposable<R, A extends IArguments<A>> extends IAdvice<R, A> {

        /**
         * Disposes of the resources managed by this {@link IAdvice}.
         * 
         * @param context
         *            the advice context
         */
        public void dispose(IAdviceContext<R, A> context);
    }

    /**
     * The advice registry used to store advice and their mapping to operations (via operation inheritance)
     */
    public interface Registry {

        /**
         * Built when the Registry interface is first initialized, so the first access to INSTANCE
         * runs the AdviceRegistryReader in the Impl constructor.
         */
        public static final Registry INSTANCE = new Impl();

        /**
         * Obtain all advice that affects the given operation. This takes into account targeted advice and advice on
         * superclasses or interfaces of the target.
         * 
         * @param operation
         *            an advisable operation
         * @return an iterable over all of the applicable advice descriptors
         */
        public Iterable<? extends IAdviceDescriptor> getAdvice(IAdvisableOperation<?, ?> operation);

        /**
         * Register an advice descriptor to be applied to a specified class of advisable operations
         * 
         * @param advice
         *            the advice to be registered
         * @param targetClass
         *            the target class identifier
         */
        public void register(IAdviceDescriptor advice, String targetClass);

        /**
         * Remove an advice descriptor from the advice registry
         * 
         * @param advice
         *            the advice to be removed
         * @param targetClass
         *            the target class identifier
         */
        public void unregister(IAdviceDescriptor advice, String targetClass);

        /**
         * Remove an advice descriptor from the advice registry
         * 
         * @param advice
         *            the advice to be removed
         */
        public void unregister(IAdviceDescriptor advice);

        /**
         * The default implementation of the {@link Registry}
         */
        static final class Impl implements Registry {

            /**
             * The mapping from advisable operation class name to the advice registered for it.
             */
            private final ListMultimap<String, IAdviceDescriptor> adviceMap = ArrayListMultimap.create();

            /**
             * A cache from advisable operation class name to the advice gathered from its supertypes in breadth-first
             * order, filled out as needed.
             */
            private final Map<String, List<IAdviceDescriptor>> completeAdvice = Maps.newHashMap();

            /**
             * Initializes me.
             */
            private Impl() {
                super();

                // Runs after the field initializers, so any register call made back on this
                // half-built registry already finds both maps in place.
                new AdviceRegistryReader(this).readRegistry();
            }

            /**
             * {@inheritDoc}
             */
            public Iterable<? extends IAdviceDescriptor> getAdvice(IAdvisableOperation<?, ?> operation) {
                String key = operation.getClass().getName();

                // Each class name is computed once; register and unregister clear this cache,
                // so later changes show on the next lookup.
                if (!completeAdvice.containsKey(key)) {
                    // The linked set keeps search order and drops a descriptor met again on a
                    // later supertype, so advice registered on both a class and its interface
                    // appears once.
                    LinkedHashSet<IAdviceDescriptor> inherit = Sets.newLinkedHashSet();
                    for (Class<?> next : BreadthFirstSearch.searchSupertypes(operation.getClass()).scan()) {
                        inherit.addAll(getRegisteredAdvice(next.getName()));
                    }

                    // Immutable copy, so callers cannot alter the cached list that later lookups
                    // return.
                    completeAdvice.put(key, ImmutableList.copyOf(inherit));
                }

                return completeAdvice.get(key);
            }

            /**
             * Obtain the registered advice for a specified operation type.
             * 
             * @param key
             *            the advisable operation key
             * @return its advice
             */
            private Collection<? extends IAdviceDescriptor> getRegisteredAdvice(String key) {
                // ArrayListMultimap returns an empty view, not null, for a class with no advice.
                return adviceMap.get(key);
            }

            /**
             * {@inheritDoc}
             */
            public void register(IAdviceDescriptor advice, String targetClass) {
                // A descriptor registered twice for one class is stored twice; getAdvice collapses
                // the repeats.
                adviceMap.put(targetClass, advice);
                completeAdvice.clear();
            }

            /**
             * {@inheritDoc}
             */
            public void unregister(IAdviceDescriptor advice, String targetClass) {
                // Removes one occurrence only; a descriptor registered twice for the class stays
                // once.
                adviceMap.remove(targetClass, advice);
                completeAdvice.clear();
            }

            /**
             * {@inheritDoc}
             */
            public void unregister(IAdviceDescriptor advice) {
                // Goes through the live values view, so iter.remove deletes every equal descriptor
                // under every target class.
                for (Iterator<?> iter = adviceMap.values().iterator(); iter.hasNext();) {
                    if (advice.equals(iter.next())) {
                        iter.remove();
                    }
                }
                completeAdvice.clear();
            }

        }
    }

    /**
     * Execute the contributions of the advice to an advisable operation.
     * 
     * @param context
     *            the advice context
     * @param monitor
     *            the progress monitor on which to report progress of my execution
     * @throws CoreException
     *             on failure of my execution
     */
    public void execute(IAdviceContext<R, A> context, IProgressMonitor monitor) throws CoreException;
}
