package com.alrarix.tools.ide.emf.edit.util;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Predicates2;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The notification broker provides simple API for hooking up to a sub-tree and
 * get notified when changes occur on that sub-tree according to filters allowed
 * on :
 * <ul>
 * <li>eClass</li>
 * <li>eFeature</li>
 * <li>selectors</li>
 * </ul>
 * <p>
 * This is not thread safe, so the user must ensure one of those two
 * conditions :
 * <p>
 * <ul>
 * <li>the sub-tree cannot change while using this class</li>
 * <li>use an external synchronization mechanism</li>
 * </ul>
 */
public class NotificationBroker extends EContentAdapter {

	private static class EClassPredicate implements Predicate<EObject> {
		private final EClass eclass;

		EClassPredicate(EClass eclass) {
			this.eclass = eclass;
		}

		@Override
		public boolean apply(EObject input) {
			// isInstance also accepts subclasses of the given class.
			return eclass.isInstance(input);
		}
	}

	/**
	 * The Relay has the same lifecycle as the Adapter; i.e., it is removed and
	 * added exactly when that happens to the Adapter.
	 */
	private final static class Relay implements Adapter, Predicate<EObject> {

		private final Block<? super Notification> callback;

		private final EStructuralFeature feature;

		private final Predicate<? super EObject> filter;

		Relay(Block<? super Notification> callback, Predicate<? super EObject> filter) {
			this.callback = callback;
			this.filter = filter;
			// Only a FeaturePredicate yields a feature, so EClass and custom filters leave it null
			// and every feature of an accepted sender is passed on.
			this.feature = filter instanceof FeaturePredicate ? ((FeaturePredicate) filter).getFeature() : null;
		}

		boolean isUniversal() {
			return filter == null;
		}

		/**
		 * Method being the reason why we incorporate the filter.
		 */
		@Override
		public boolean apply(EObject eobject) {
			if (filter != null) {
				if (!filter.apply(eobject)) {
					// does not pass the filter
					return false;
				}
			}

			// no filter, or passes the filter
			return true;
		}

		@Override
		public void notifyChanged(Notification notification) {
			// Touch notifications report no change, so they never reach a callback.
			if (!notification.isTouch()) {
				// Features are compared by identity, so the callback sees only changes of exactly
				// that feature. The FeaturePredicate filter itself only narrows senders to the
				// containing class.
				if ((feature == null) || (notification.getFeature() == feature)) {
					// send the notification on to the callback
					EditRecorder.beginTriggers(notification);
					// endTriggers runs even if the callback throws, so every beginTriggers is
					// paired with an end for the same notification.
					try {
						callback.apply(notification);
					} finally {
						EditRecorder.endTriggers(notification);
					}
				}
			}
		}

		/**
		 * One relay is shared by many notifiers, so it has no single target and ignores setTarget.
		 */
		@Override
		public Notifier getTarget() {
			// not applicable
			return null;
		}

		@Override
		public void setTarget(Notifier newTarget) {
			// not applicable
		}

		@Override
		public boolean isAdapterForType(Object type) {
			// Only a (callback, filter) pair matches, compared with equals. The filter's equality
			// therefore decides whether two registrations share a relay.
			if (type instanceof Pair<?, ?>) {
				Pair<?, ?> key = (Pair<?, ?>) type;
				return Objects.equal(key.getFirst(), callback) && Objects.equal(key.getSecond(), filter);
			}

			return false;
		}

	}

	/**
	 * We keep separate maps of relays : those that are filtered and those that
	 * are universal (will be called for every notification; their filter
	 * predicate is simply null). Filtered relays are attached to the matching
	 * elements of the sub-tree, while universal relays are forwarded every
	 * notification by this broker.
	 */
	private final Map<Pair<Block<? super Notification>, Predicate<? super EObject>>, Relay> relays = Maps.newHashMap();
	/**
	 * Keys here always have a null filter, so a key is never in both maps.
	 */
	private final Map<Pair<Block<? super Notification>, Predicate<? super EObject>>, Relay> universals = Maps
	    .newHashMap();

	/**
	 * The roots of the sub-trees that we monitor.
	 */
	private final Collection<EObject> rootTargets;

	protected NotificationBroker(EObject rootTarget) {
		this(Collections.singleton(rootTarget));
	}

	/**
	 * Adding the broker to each root lets EContentAdapter spread it to all their contents, which
	 * then go through setTarget.
	 */
	protected NotificationBroker(Iterable<? extends EObject> rootTargets) {
		super();

		this.rootTargets = ImmutableSet.copyOf(rootTargets);

		for (EObject next : rootTargets) {
			next.eAdapters().add(this);
		}
	}

	@Override
	protected void setTarget(EObject target) {
		// Runs for each object entering the monitored sub-tree. Only filtered relays are attached
		// here, because universal relays are fed by selfAdapt.
		super.setTarget(target);

		if (!relays.isEmpty()) {
			// attach the relays that select the new target
			List<Adapter> adapters = target.eAdapters();
			for (Relay next : Iterables.filter(relays.values(), Predicates2.selects(target))) {
				adapters.add(next);
			}
		}
	}

	@Override
	protected void unsetTarget(EObject target) {
		super.unsetTarget(target);

		// All filtered relays are removed, including ones the target never held. Removing an
		// absent adapter leaves the list unchanged.
		if (!relays.isEmpty()) {
			target.eAdapters().removeAll(relays.values());
		}
	}

	@Override
	protected void selfAdapt(Notification notification) {
		// super runs first so containment tracking is up to date before any callback runs.
		super.selfAdapt(notification);

		// deliver to any universal relays
		if (!notification.isTouch() && !universals.isEmpty()) {
			// Universal relays get every non-touch change from anywhere in the sub-tree, forwarded
			// by the broker rather than attached.
			for (Relay next : universals.values()) {
				next.notifyChanged(notification);
			}
		}
	}

	@Override
	public boolean isAdapterForType(Object type) {
		return (type == NotificationBroker.class) || super.isAdapterForType(type);
	}

	/**
	 * Install a new NotificationBroker on an {@link EObject} sub-tree, or get
	 * one that is existing.
	 * 
	 * @param eObject
	 *            root the sub-tree to monitor
	 */
	public static NotificationBroker on(EObject eObject) {
		// An existing broker is found through isAdapterForType(NotificationBroker.class) and
		// reused, so repeated calls share one broker and its relays.
		NotificationBroker result = (NotificationBroker) EcoreUtil.getAdapter(eObject.eAdapters(),
				NotificationBroker.class);
		if (result == null) {
			result = new NotificationBroker(eObject);
		}

		return result;
	}

	/**
	 * Install a new NotificationBroker on a collection of
	 * {@link EObject EObjects}.
	 * 
	 * @param eObjects
	 *            root sub-trees to monitor
	 */
	public static NotificationBroker on(Iterable<? extends EObject> eObjects) {
		// Unlike the single-root form, this always creates a new broker and does not look for an
		// existing one.
		return new NotificationBroker(eObjects);
	}

	/**
	 * Queries a (fluent API) registration to specify relays.
	 * 
	 * @return an empty registration
	 */
	public Registration register() {
		return new EmptyRegistration();
	}

	/**
	 * Registers a single relay, that will be called on any change in the
	 * sub-tree.
	 * 
	 * @param callback
	 *            the callback on notifications
	 * 
	 * @return the registration
	 */
	public Registration register(Block<? super Notification> callback) {
		// A null filter makes the relay universal.
		return register(callback, (Predicate) null);
	}

	/**
	 * Registers a single relay with a filter.
	 * 
	 * @param callback
	 *            the callback on notifications
	 * @param filter
	 *            filter on senders or null. Can be used as a filter to set the
	 *            target to subclasses
	 * 
	 * @return the registration
	 */
	public Registration register(Block<? super Notification> callback, Predicate<? super EObject> filter) {
		// Nothing is attached yet. The relay takes effect only when register() is called on the
		// returned Registration.
		return new SingleRegistration(callback, filter);
	}

	/**
	 * Registers a single relay with a filter.
	 * 
	 * @param callback
	 *            the callback on notifications
	 * @param eclass
	 *            eclass on senders. Can be used as a filter to set the target
	 *            to subclasses
	 * 
	 * @return the registration
	 */
	public Registration register(Block<? super Notification> callback, EClass eclass) {
		return register(callback, new EClassPredicate(eclass));
	}

	/**
	 * Registers a single relay with a filter.
	 * 
	 * @param callback
	 *            the callback on notifications
	 * @param feature
	 *            feature of senders. Can be used as a filter to set the target
	 *            to subclasses
	 * 
	 * @return the registration
	 */
	public Registration register(Block<? super Notification> callback, EStructuralFeature feature) {
		return register(callback, new FeaturePredicate(feature));
	}

	/**
	 * Get a relay, if we have one already, from its key
	 * 
	 * @param key
	 *            the callback and filter
	 * 
	 * @return the relay that we had already, or <code>null</code> if it isn't
	 *         registered
	 */
	private Relay get(Pair<Block<? super Notification>, Predicate<? super EObject>> key) {
		// A key lives in at most one map, because put picks the map from the key's own filter.
		Relay result = relays.get(key);
		if (result == null) {
			result = universals.get(key);
		}

		return result;
	}

	/**
	 * Put a relay into the appropriate map.
	 * 
	 * @param key
	 *            the callback and filter
	 */
	private void put(Pair<Block<? super Notification>, Predicate<? super EObject>> key, Relay relay) {
		(relay.isUniversal() ? universals : relays).put(key, relay);
	}

	private static class FeaturePredicate extends EClassPredicate {

		private final EStructuralFeature feature;

		FeaturePredicate(EStructuralFeature feature) {
			// This selects instances of the class declaring the feature, including subclasses.
			// Relay then narrows delivery to that one feature.
			super(feature.getEContainingClass());
			this.feature = feature;
		}

		EStructuralFeature getFeature() {
			return feature;
		}

	}

	/**
	 * Abstract implementation of the {@link Registration} API.
	 */
	private static abstract class RegistrationImpl implements Registration {

		public Registration add(Block<? super Notification> callback) {
			return add(callback, (Predicate) null);
		}

		@Override
		public Registration add(Block<? super Notification> callback, EClass eclass) {
			return add(callback, new EClassPredicate(eclass));
		}

		@Override
		public Registration add(Block<? super Notification> callback, EStructuralFeature feature) {
			return add(callback, new FeaturePredicate(feature));
		}
	}

	/**
	 * The initial (empty) state of a registration.
	 */
	private final class EmptyRegistration extends RegistrationImpl {

		public Registration add(Block<? super Notification> callback, Predicate<? super EObject> filter) {
			return new SingleRegistration(callback, filter);
		}

		public Registration register() {
			// nothing to do at this point
			return this;
		}

		public Registration unregister() {
			return this;
		}
	}

	/**
	 * Implementation of single relay registration/de-registration (fast path).
	 */
	private final class SingleRegistration extends RegistrationImpl {

		private final Pair<Block<? super Notification>, Predicate<? super EObject>> key;

		SingleRegistration(Block<? super Notification> callback, Predicate<? super EObject> filter) {
			super();

			this.key = Pair.of(callback, filter);
		}

		public Registration add(Block<? super Notification> callback, Predicate<? super EObject> filter) {
			// Moving to a multi-registration keeps this key first and registers nothing yet.
			return new MultiRegistration().add(key.getFirst(), key.getSecond()).add(callback, filter);
		}

		public Registration register() {
			// we may have a relay already registered for this callback
			Relay relay = get(key);
			boolean isNew = relay == null;
			if (isNew) {
				relay = new Relay(key.getFirst(), key.getSecond());
				put(key, relay);
			}

			// Universal relays are never attached to elements. The broker forwards to them.
			if (isNew && !relay.isUniversal()) {
				// add it to any existing elements
				for (TreeIterator<EObject> iter = EcoreUtil.getAllContents(rootTargets); iter.hasNext();) {
					EObject next = iter.next();

					if (relay.apply(next)) {
						next.eAdapters().add(relay);
					}
				}
			}

			return this;
		}

		public Registration unregister() {
			Relay relay = get(key);

			if (relay != null) {
				if (!relay.isUniversal()) {
					// remove it from all elements
					relays.remove(key);

					for (TreeIterator<EObject> iter = EcoreUtil.getAllContents(rootTargets); iter.hasNext();) {
						EObject next = iter.next();
						// The relay is removed from every element, whether or not it passes the
						// filter.
						next.eAdapters().remove(relay);
					}
				} else {
					universals.remove(key);
				}
			} // else wasn't registered anyways

			return this;
		}
	}

	/**
	 * Implementation of multiple relay registration/de-registration.
	 */
	private final class MultiRegistration extends RegistrationImpl {

		private final List<Pair<Block<? super Notification>, Predicate<? super EObject>>> keys = Lists.newArrayList();

		MultiRegistration() {
			super();
		}

		public Registration add(Block<? super Notification> callback, Predicate<? super EObject> filter) {
			keys.add(Pair.of(callback, filter));
			return this;
		}

		public Registration register() {
			List<Relay> toAdd = Lists.newArrayListWithCapacity(keys.size());
			for (Pair<Block<? super Notification>, Predicate<? super EObject>> next : keys) {
				// we may have a relay already registered for this callback
				Relay relay = get(next);
				// Only relays created now are scanned in. A relay found already is left as it is.
				if (relay == null) {
					relay = new Relay(next.getFirst(), next.getSecond());
					put(next, relay);

					if (!relay.isUniversal()) {
						toAdd.add(relay);
					}
				}
			}

			// A single pass over the sub-tree serves all new relays, rather than one scan per
			// relay.
			if (!toAdd.isEmpty()) {
				// add them to any existing elements
				for (TreeIterator<EObject> iter = EcoreUtil.getAllContents(rootTargets); iter.hasNext();) {
					EObject next = iter.next();

					for (Relay relay : toAdd) {
						if (relay.apply(next)) {
							next.eAdapters().add(relay);
						}
					}
				}
			}

			return this;
		}

		public Registration unregister() {
			List<Relay> toRemove = Lists.newArrayListWithCapacity(keys.size());
			// Keys that were never registered are skipped, so unregister can be called repeatedly
			// and register can follow it again.
			for (Pair<Block<? super Notification>, Predicate<? super EObject>> next : keys) {
				Relay relay = get(next);

				if (relay != null) {
					if (relay.isUniversal()) {
						universals.remove(next);
					} else {
						toRemove.add(relay);
						relays.remove(next);
					}
				} // else wasn't registered anyways
			}

			if (!toRemove.isEmpty()) {
				// remove them from any existing elements
				for (TreeIterator<EObject> iter = EcoreUtil.getAllContents(rootTargets); iter.hasNext();) {
					EObject next = iter.next();

					for (Relay relay : toRemove) {
						// The relay is removed only from elements that pass its filter.
						if (relay.apply(next)) {
							next.eAdapters().remove(relay);
						}
					}
				}
			}

			return this;
		}
	}

	/**
	 * Interface representing a notification relay registration, which supports
	 * basic in-line operations for defining multiple relays and making them
	 * available with a single command. This is for efficiency because each of
	 * the {@link #register()} and {@link #unregister()} operations involve a
	 * complete scan of the sub-tree(s) being monitored, to check for existing
	 * elements that may receive notifications.
	 */
	public static interface Registration {

		/**
		 * Subsequently register another relay.
		 * 
		 * @param callback
		 *            the callback on notifications
		 * 
		 * @return this registration, ready to handle the additional relay
		 */
		public Registration add(Block<? super Notification> callback);

		/**
		 * Subsequently register another relay. Can be used as a filter to
		 * restrict the notifications to the given subclass.
		 * 
		 * @param callback
		 *            the callback on notifications
		 * @param filter
		 *            filter on senders or null. Can be used as a filter to set
		 *            the target to subclasses.
		 * 
		 * @return this registration, ready to handle the additional relay
		 */
		public Registration add(Block<? super Notification> callback, Predicate<? super EObject> filter);

		/**
		 * Subsequently register another relay. Can be used as a filter to set
		 * the target to subclasses.
		 * 
		 * @param callback
		 *            the callback on notifications
		 * @param eclass
		 *            eclass on senders. Can be used as a filter to set the
		 *            target to subclasses.
		 * 
		 * @return this registration, ready to handle the additional relay
		 */
		public Registration add(Block<? super Notification> callback, EClass eclass);

		/**
		 * Subsequently register another relay. Can be used as a filter set the
		 * target to subclasses.
		 * 
		 * @param callback
		 *            the callback on notifications
		 * 
		 * @param feature
		 *            feature of senders. Can be used as a filter to set the
		 *            target to subclasses.
		 * 
		 * @return this registration, ready to handle the additional relay
		 */
		public Registration add(Block<? super Notification> callback, EStructuralFeature feature);

		/**
		 * Effect all the registered relays for real.
		 * 
		 * @return this registration, which can be used to un-register the
		 *         registered relays
		 */
		public Registration register();

		/**
		 * Effect a de-registration of all the registered relays.
		 * 
		 * @return this registration, which can be used to re-register the
		 *         registered relays
		 */
		public Registration unregister();

	}
}
