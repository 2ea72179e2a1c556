/*
 * Holds reported violations in insertion order and notifies listeners when they change. With
 * aggregation on, addViolation wraps each violation in a ViolationKey. If an equal key is already
 * stored, the violation joins that key's MudflapAggregatedViolation and an updated event fires.
 * Otherwise a new aggregated entry is stored and an added event fires. With aggregation off, each
 * violation is stored under itself.
 */
package com.alrarix.tools.ide.mudflap.core.model;

import com.alrarix.tools.ide.mudflap.core.MudFlapActivator;
import com.alrarix.tools.ide.mudflap.core.internal.model.MudflapAggregatedViolation;
import com.alrarix.tools.ide.mudflap.core.internal.model.MudflapEvent;
import com.alrarix.tools.ide.mudflap.core.internal.model.MudflapViolation;

import java.util.Collection;
import java.util.LinkedHashMap;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

public class MudflapModelRoot extends EventManager {

	/**
	 * Keyed by ViolationKey when aggregation is on, or by the violation itself when it is off;
	 * LinkedHashMap keeps getViolations in first-seen order.
	 */
	private LinkedHashMap violations = new LinkedHashMap();

	private boolean aggregationOn = true;

	/**
	 * Copied into an aggregated entry only when that entry is created, so later changes leave
	 * existing entries alone.
	 */
	private int maxDuplicateCount = 10;

	/**
	 * Equality key: the types must match; then leaks must share the first nearby object; other
	 * types need equal location strings, or, when both locations are null, equal backtrace pc
	 * values (two null backtraces also count as equal).
	 */
	static class ViolationKey extends MudflapViolation {
		public ViolationKey(IMudflapViolation orig) {
			super(orig);
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj instanceof ViolationKey) {
				ViolationKey x = (ViolationKey) obj;
				if (x.getType() != getType())
					return false;
				if (getType() == IMudflapViolation.TYPE_LEAK) {
					// Leak keys need at least one nearby object; the parser always attaches one to
					// a leak.
					return getNearByObjects()[0].equals(x.getNearByObjects()[0]);
				} else if (x.getLocation() == null) {
					if (getLocation() == null) {
						if (x.getBacktrace() == null || getBacktrace() == null) {
							return x.getBacktrace() == getBacktrace();
						}
						if (x.getBacktrace().getPc() == getBacktrace().getPc()) { 
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else if (!x.getLocation().equals(getLocation())) {
					return false;
				}
				return true;
			}
			return false;
		}

		/**
		 * Mixes the same fields that equals compares, so equal keys hash alike; e.g. TYPE_WRITE
		 * with no location and no backtrace gives (37*17+0)*17+1 = 10694.
		 */
		public int hashCode() {
			int h = 37;
			if (getType() == IMudflapViolation.TYPE_LEAK) {
				h = h * 17 + getNearByObjects()[0].hashCode();
			} else {
			h = h * 17
					+ (getLocation() != null ? getLocation().hashCode()
							: getBacktrace() != null ? (int) getBacktrace().getPc() : 0);
			}
			h = h * 17 + getType();
			return h;
		}
	}

	/**
	 * Adds new violation to this instance. It is first stored in internal map
	 * and compared with other violations. If another similar violation is found
	 * the new one is added to the existing aggregated entry.
	 * 
	 * @param violation
	 */
	public void addViolation(IMudflapViolation violation) {
		// tracks the first error occurrence
		if (aggregationOn) {
			Object key = getKey(violation);
			MudflapAggregatedViolation val = (MudflapAggregatedViolation) violations.get(key);
			if (val != null) {
				// Listeners get the aggregated entry, not the incoming violation.
				val.addViolation(violation);
				violationUpdated(val);
			} else {
				val = new MudflapAggregatedViolation();
			
				// TODO: Should the duplicates max count be set always?
				val.setDuplicatesMaxCount(getMaxDuplicateCount());
				val.addViolation(violation);
				this.violations.put(key, val);
				violationAdded(val);
			}
		} else {
			// just add violation without aggregation
			violations.put(violation, violation);
			violationAdded(violation);
		}
	}

	/**
	 * Runs every registered listener synchronously on the caller's thread; SafeRunner logs any
	 * exception through the activator, and the loop goes on with the remaining listeners.
	 */
	protected void fireEvent(final IMudflapEvent event) {
		Object[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final IMudflapListener li = (IMudflapListener) listeners[i];
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable exception) {
					MudFlapActivator.getDefault().log(exception);
				}

				public void run() throws Exception {
					li.processMudflapEvent(event);
				}
			});
		}
	}

	public void addChangeListener(IMudflapListener li) {
		addListenerObject(li);
	}

	public void removeChangeListener(IMudflapListener li) {
		removeListenerObject(li);
	}

	private Object getKey(IMudflapViolation violation) {
		return new ViolationKey(violation);
	}

	/**
	 * A live view of the map values: aggregated entries, raw violations, or both if the
	 * aggregation flag changed between additions.
	 */
	public Collection getViolations() {
		return violations.values();
	}

	public boolean isAggregationOn() {
		return aggregationOn;
	}

	/**
	 * Affects only later additions; stored entries keep the form they were added in.
	 */
	public void setAggregationOn(boolean aggregationOn) {
		this.aggregationOn = aggregationOn;
	}
	private void violationAdded(IMudflapViolation val) {
		this.fireEvent(new MudflapEvent(IMudflapEvent.VIOLATION_ADDED, this,
							val));

	}
	public void violationUpdated(IMudflapViolation val) {
		this.fireEvent(new MudflapEvent(IMudflapEvent.VIOLATION_UPDATED, this,
				val));
	}

	/**
	 * @param maxDuplicateCount The maxDuplicateCount to set.
	 */
	public void setMaxDuplicateCount(int maxDuplicateCount) {
		this.maxDuplicateCount = maxDuplicateCount;
	}
	
	/**
	 * @return Returns the maxDuplicateCount.
	 */
	public int getMaxDuplicateCount() {
		return maxDuplicateCount;
	}
	
	/**
	 * Fires no event, so listeners are not told that the entries are gone.
	 */
	public void clear() {
		this.violations.clear();
	}
	
}
