/*
 * Creates model-to-model Transform instances and keeps a trace graph that links source EObjects to
 * the objects made from them. Each traced object carries one TraceAdapter in its EMF adapter list,
 * found again by the TraceLink.class key, holding a forward and a reverse TraceLink. traceTo
 * writes both ends of a link, and each TraceLink grows from NullTrace to OneToOneTrace to
 * OneToManyTrace, with the adapter keeping whichever link the last call returned. Removing an
 * adapter disposes its links, which untraces every linked object in turn.
 */
package com.alrarix.tools.ide.systembuilder.core.transforms;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class Transforms {

    /**
     * Holds static helpers only, so no instances are made.
     */
    private Transforms() {
        super();
    }

    /**
     * Picks a concrete transform for one of four fixed type pairs and returns null for any other
     * pair. The test is by Class identity, so passing a subtype of one of these model interfaces
     * finds no transform.
     */
    public static <F extends EObject, T extends EObject> Transform<F, T> create(Class<F> fromType, Class<T> toType) {
        Transform<F, T> result = null;
        if (BuildModel.class == fromType) {
            if (SystemModel.class == toType)
                result = (Transform<F, T>) new BuildToComponentModel();
        } else if (SystemModel.class == fromType) {
            if (BuildModel.class == toType)
                result = (Transform<F, T>) new ComponentToBuildModel();
            else if (MakefileModel.class == toType)
                result = (Transform<F, T>) new ImageProcessingToMakefileModel();
        } else if (MakefileModel.class == fromType) {
            if (SystemModel.class == toType)
                result = (Transform<F, T>) new MakefileToImageProcessingModel();
        }

        // TODO switch to exception signaling unimplemented transform

        if (result != null) {
            result.setFromType(fromType);
            result.setToType(toType);
        }
        return result;
    }

    /**
     * Builds a fixed mapping that accepts exactly the object from and always yields the object to,
     * paired with an inverse that does the opposite.
     */
    public static <F extends EObject, T extends EObject> Transform<F, T> create(final F from, final T to) {

        Transform<F, T> result = new Transform() {

            private Transform inverse;

            {
                // orig captures the outer transform so the inverse can hand it back, which makes
                // inverse().inverse() the same instance as this transform.
                final Transform orig = this;
                // the inverse maps the target back to the source
                inverse = new Transform() {

                    @Override
                    protected void checkInitialConditions(EObject sourceModel) {
                        // Identity comparison, so an equal but distinct object is rejected.
                        if (sourceModel != to) {
                            fail("Static mapping transformation invoked with wrong input: " + sourceModel);
                        }
                    }

                    @Override
                    protected EObject transform(EObject sourceModel) {
                        return from;
                    }

                    @Override
                    public Transform inverse() {
                        return orig;
                    }

                };
                inverse.setFromType(to.getClass());
                inverse.setToType(from.getClass());
            }

            @Override
            protected void checkInitialConditions(EObject sourceModel) {
                if (sourceModel != from) {
                    fail("Static mapping transformation invoked with wrong input: " + sourceModel);
                }
            }

            @Override
            protected EObject transform(EObject sourceModel) {
                return to;
            }

            @Override
            public Transform inverse() {
                return inverse;
            }
        };

        // The types come from getClass, so they are the runtime implementation classes of the two
        // objects, not the declared type parameters.
        result.setFromType((Class<F>) from.getClass());
        result.setToType((Class<T>) to.getClass());
        return result;
    }

    /**
     * Records the link on both ends, forward on the source and reverse on the target, then returns
     * the target so a caller can wrap the creation of the target in this call.
     */
    public static EObject traceTo(EObject source, EObject target) {
        ensureAdapter(source).traceTo(target, Direction.FORWARD);
        ensureAdapter(target).traceTo(source, Direction.REVERSE);
        return target;
    }

    /**
     * Reuses an existing adapter when there is one; a new TraceAdapter registers itself on the
     * object in its constructor.
     */
    private static TraceAdapter ensureAdapter(EObject source) {
        TraceAdapter result = adapter(source);
        if (result == null)
            result = new TraceAdapter(source);
        return result;
    }

    private static TraceAdapter adapter(EObject source) {
        // TraceAdapter.isAdapterForType answers true only for TraceLink.class, which is what makes
        // this lookup find it.
        return (TraceAdapter) EcoreUtil.getExistingAdapter(source, TraceLink.class);
    }

    public static boolean tracesTo(EObject source, EObject target) {
        return traces(source, target, Direction.FORWARD);
    }

    public static boolean tracesFrom(EObject target, EObject source) {
        return traces(target, source, Direction.REVERSE);
    }

    /**
     * Searches transitively: if the direct link lacks the target, each linked object is searched
     * the same way. Example: with links a to b and b to c, traces(a, c, FORWARD) misses on a,
     * recurses into b and finds c. An object without an adapter gives false and gets no adapter
     * attached.
     */
    private static boolean traces(EObject source, EObject target, Direction direction) {
        TraceAdapter adapter = adapter(source);
        boolean result;
        if (adapter == null) {
            result = false;
        } else {
            TraceLink trace = adapter.trace(direction);
            result = trace.tracesTo(target);
            if (!result) {
                Iterator<? extends EObject> iter = trace.trace(EObject.class).iterator();
                while (!result && iter.hasNext()) {
                    result = traces(iter.next(), target, direction);
                }
            }
        }
        return result;
    }

    public static Iterable<? extends EObject> trace(EObject source) {
        return trace(source, EObject.class);
    }

    public static Iterable<? extends EObject> reverse(EObject target) {
        return reverse(target, EObject.class);
    }

    /**
     * Unlike tracesTo, this goes through ensureAdapter, so querying an untraced object attaches an
     * empty adapter to it.
     */
    public static <T extends EObject> Iterable<? extends T> trace(EObject source, Class<T> type) {
        return ensureAdapter(source).trace(Direction.FORWARD).trace(type);
    }

    public static <T extends EObject> Iterable<? extends T> reverse(EObject target, Class<T> type) {
        return ensureAdapter(target).trace(Direction.REVERSE).trace(type);
    }

    public static EObject traceSingle(EObject source) {
        return traceSingle(source, EObject.class);
    }

    public static EObject reverseSingle(EObject target) {
        return reverseSingle(target, EObject.class);
    }

    public static <T extends EObject> T traceSingle(EObject source, Class<T> type) {
        return traceSingle(source, type, Direction.FORWARD, false, false);
    }

    public static <T extends EObject> T reverseSingle(EObject target, Class<T> type) {
        return traceSingle(target, type, Direction.REVERSE, false, false);
    }

    public static <T extends EObject> T traceExpecting(EObject source, Class<T> targetType) {
        return traceSingle(source, targetType, Direction.FORWARD, true, false);
    }

    public static <T extends EObject> T traceExpecting(EObject source, Class<T> targetType, boolean destroy) {
        return traceSingle(source, targetType, Direction.FORWARD, true, destroy);
    }

    public static <T extends EObject> T reverseExpecting(EObject source, Class<T> targetType) {
        return traceSingle(source, targetType, Direction.REVERSE, true, false);
    }

    public static <T extends EObject> T reverseExpecting(EObject source, Class<T> targetType, boolean destroy) {
        return traceSingle(source, targetType, Direction.REVERSE, true, destroy);
    }

    /**
     * With untrace set, targets not of targetType are dropped from the link, and with destroy also
     * set they are passed to EcoreUtil2.destroy first.
     */
    private static <T extends EObject> T traceSingle(EObject source, Class<T> targetType, Direction direction, boolean untrace, boolean destroy) {
        return ensureAdapter(source).trace(direction).traceSingle(targetType, untrace, destroy);
    }

    /**
     * Removing an Adapter.Internal from the list makes EMF call its unsetTarget, which disposes
     * both links and so untraces each linked object as well.
     */
    public static void untrace(EObject source) {
        final TraceAdapter adapter = adapter(source);
        if (adapter != null) {
            source.eAdapters().remove(adapter);
        }
    }

    /**
     * Only forward links are checked, since traceTo adds a reverse link only after the matching
     * forward one. Example: after traceTo(a, b), a later traceTo(b, a) asks whether a already
     * traces to b; it does, so the call throws before b gets a new link.
     */
    static void checkTrace(EObject source, EObject target, Direction direction) {
        switch (direction) {
        case FORWARD:
            if (tracesTo(target, source)) {
                throw new IllegalArgumentException("cyclic trace relationship");
            }
        }
    }

    private enum Direction {
        FORWARD, REVERSE;
    }

    /**
     * Per-object holder of the two trace links; forward and reverse stay null until EMF calls
     * setTarget on registration.
     */
    private static final class TraceAdapter implements Adapter.Internal {

        private TraceLink forward;
        private TraceLink reverse;

        TraceAdapter(EObject source) {
            super();
            source.eAdapters().add(this);
        }

        TraceLink trace(Direction direction) {
            return direction == Direction.FORWARD ? forward : reverse;
        }

        /**
         * The assignment is needed because a link may return a new, larger link rather than
         * changing itself.
         */
        void traceTo(EObject target, Direction direction) {
            switch (direction) {
            case FORWARD:
                forward = forward.traceTo(target);
                break;
            case REVERSE:
                reverse = reverse.traceTo(target);
                break;
            }
        }

        /**
         * Disposes both links, which untraces their targets, then clears the slots.
         */
        @Override
        public void unsetTarget(Notifier oldTarget) {
            forward.dispose();
            forward = null;
            reverse.dispose();
            reverse = null;
        }

        /**
         * Fills only slots that are still null, so links already present are kept.
         */
        @Override
        public void setTarget(Notifier newTarget) {
            if (forward == null)
                forward = new NullTrace((EObject) newTarget, Direction.FORWARD);
            if (reverse == null)
                reverse = new NullTrace((EObject) newTarget, Direction.REVERSE);
        }

        @Override
        public boolean isAdapterForType(Object type) {
            if (type == TraceLink.class) {
                return true;
            }
            return false;
        }

        /**
         * Trace links do not react to changes in the model object.
         */
        @Override
        public void notifyChanged(Notification notification) {
        }

        @Override
        public Notifier getTarget() {
            return null;
        }

    }

    /**
     * Empty link for an object with no traces in one direction; every query returns nothing.
     */
    private static class NullTrace implements TraceLink {

        private final EObject source;

        private final Direction direction;

        NullTrace(EObject source, Direction direction) {
            super();
            this.source = source;
            this.direction = direction;
        }

        @Override
        public Direction direction() {
            return direction;
        }

        @Override
        public <T extends EObject> Iterable<? extends T> trace(Class<T> type) {
            return Collections.emptyList();
        }

        @Override
        public <T extends EObject> T traceSingle(Class<T> expectedType, boolean untrace, boolean destroy) {
            return null;
        }

        @Override
        public boolean tracesTo(EObject target) {
            return false;
        }

        /**
         * The first link replaces this empty one with a one-target link.
         */
        @Override
        public TraceLink traceTo(EObject target) {
            checkTrace(source, target, direction());
            return new OneToOneTrace(source, direction(), target);
        }

        @Override
        public void dispose() {
        }

    }

    /**
     * Link with exactly one target.
     */
    private static class OneToOneTrace implements TraceLink {

        private final EObject source;
        private final EObject target;
        private final Direction direction;

        OneToOneTrace(EObject source, Direction direction, EObject target) {
            super();
            this.source = source;
            this.target = target;
            this.direction = direction;
        }

        @Override
        public Direction direction() {
            return direction;
        }

        @Override
        public <T extends EObject> Iterable<? extends T> trace(Class<T> type) {
            return type.isInstance(target) ? Collections.singletonList((T) target) : Collections.<T> emptyList();
        }

        /**
         * On a type mismatch with untrace set, the whole source adapter is removed, not only this
         * link, so both directions of the source lose their traces.
         */
        @Override
        public <T extends EObject> T traceSingle(Class<T> expectedType, boolean untrace, boolean destroy) {
            T result = expectedType.isInstance(target) ? (T) target : null;
            if (result == null && untrace) {
                if (destroy) {
                    EcoreUtil2.destroy(target);
                }
                untrace(source);
            }
            return result;
        }

        @Override
        public boolean tracesTo(EObject target) {
            if (target == this.target) {
                return true;
            }
            return false;
        }

        /**
         * A second target upgrades the link to a list holding the old target followed by the new
         * one.
         */
        @Override
        public TraceLink traceTo(EObject target) {
            checkTrace(source, target, direction());
            return new OneToManyTrace(source, direction(), this.target, target);
        }

        @Override
        public void dispose() {
            untrace(target);
        }

    }

    /**
     * Link with two or more targets kept in insertion order.
     */
    private static class OneToManyTrace implements TraceLink {

        private final EObject source;
        private final List<EObject> targets;
        private final Direction direction;

        OneToManyTrace(EObject source, Direction direction, EObject target, EObject... moreTargets) {
            super();
            this.source = source;
            this.direction = direction;
            // Lists.asList joins the first target with the rest as a fixed view; copying it into
            // an ArrayList makes the list growable for traceTo and shrinkable for traceSingle.
            targets = Lists.newArrayList(Lists.asList(target, moreTargets));
        }

        @Override
        public Direction direction() {
            return direction;
        }

        @Override
        public <T extends EObject> Iterable<? extends T> trace(Class<T> type) {
            return Iterables.filter(targets, type);
        }

        /**
         * Throws if more than one target matches the type. Example: targets [b, c] where only b is
         * of expectedType, with untrace set: count is 1, not 2, so c is removed from targets (and
         * destroyed if asked) and b is returned.
         */
        @Override
        public <T extends EObject> T traceSingle(Class<T> expectedType, boolean untrace, boolean destroy) {
            Iterable<? extends T> traces = trace(expectedType);
            int count = Iterables.size(traces);
            if (count > 1) {
                throw new IllegalStateException("source traces to multiple targets of type " + expectedType.getSimpleName());
            }
            if (count != targets.size() && untrace) {
                // traces is a filtered view over targets, so it is copied into a list before being
                // used with removeAll.
                List<EObject> toUntrace = Lists.newArrayList(targets);
                toUntrace.removeAll(ImmutableList.copyOf(traces));
                if (destroy) {
                    EcoreUtil2.destroy(toUntrace);
                }
                targets.removeAll(toUntrace);
            }
            // Picks the matching element through Iterables2.any with a predicate that accepts
            // everything.
            return Iterables2.any(traces, Predicates.<T>alwaysTrue());
        }

        @Override
        public boolean tracesTo(EObject target) {
            return targets.contains(target);
        }

        /**
         * Duplicates are not filtered, and the same instance is returned because the list grows in
         * place.
         */
        @Override
        public TraceLink traceTo(EObject target) {
            checkTrace(source, target, direction());
            targets.add(target);
            return this;
        }

        /**
         * Untraces every target, which in turn disposes the links on those objects.
         */
        @Override
        public void dispose() {
            for (EObject next : targets) {
                untrace(next);
            }
        }

    }

    /**
     * One direction of an object's traces; traceTo may return a different link, which the caller
     * must store in place of the old one.
     */
    private interface TraceLink {

        Direction direction();

        boolean tracesTo(EObject target);

        <T extends EObject> Iterable<? extends T> trace(Class<T> type);

        <T extends EObject> T traceSingle(Class<T> expectedType, boolean untrace, boolean destroy);

        TraceLink traceTo(EObject target);

        void dispose();

    }

}
