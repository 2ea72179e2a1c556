/*
 * Builds stubs of the trace interfaces with java.lang.reflect.Proxy and feeds the gatherer three
 * events over one provider. Two events belong to element a and one to element b. An always-true
 * condition is counted over the range with a filter that accepts only a, so the count shows the
 * filter is applied before the condition is tallied.
 */
package com.alrarix.tools.ide.trace.statistics;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.Test;

/**
 * Condition counts over a small trace of events in cycle order.
 */
public class ConditionStatsGathererTest {

	/**
	 * equals and hashCode work by identity, so stubs compare and hash as distinct objects. Every
	 * other call passes its name and arguments to the answer function. A null answer for a
	 * primitive return type becomes 0L, 0 or false, because a proxy returning null for a primitive
	 * throws NullPointerException.
	 */
	private static Object stub(Class<?> type, java.util.function.Function<Object[], Object> answer) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getName().equals("equals")) //$NON-NLS-1$
				return proxy == args[0];
			if (method.getName().equals("hashCode")) //$NON-NLS-1$
				return System.identityHashCode(proxy);
			Object value = answer.apply(new Object[] { method.getName(), args });
			if (value != null || !method.getReturnType().isPrimitive())
				return value;
			return method.getReturnType() == long.class ? Long.valueOf(0) : method.getReturnType() == int.class ? Integer.valueOf(0) : Boolean.FALSE;
		});
	}

	@Test
	public void onlyEventsOfFilteredElementsAreCounted() {
		final ITraceElement a = (ITraceElement) stub(ITraceElement.class, x -> null);
		ITraceElement b = (ITraceElement) stub(ITraceElement.class, x -> null);
		final TraceEvent[] events = new TraceEvent[3];
		// The provider answers an end cycle of 100 and a rate of 1000000000 cycles per second. A
		// lookup by cycle always returns the first event, and a lookup by index walks the array.
		ITraceEventProvider provider = (ITraceEventProvider) stub(ITraceEventProvider.class, x -> {
			String name = (String) x[0];
			Object[] args = (Object[]) x[1];
			switch (name) {
			case "getEndCycle": return Long.valueOf(100); //$NON-NLS-1$
			case "getCyclesPerSecond": return Long.valueOf(1000000000L); //$NON-NLS-1$
			case "getEventByCycle": return events[0]; //$NON-NLS-1$
			case "getEventByIndex": { //$NON-NLS-1$
				long i = ((Long) args[0]).longValue();
				// Indexes past 2 return null, so nothing exists beyond the third event.
				return i < events.length ? events[(int) i] : null;
			}
			default: return null;
			}
		});
		events[0] = new TraceEvent(1, 1, 0, 10, 0, null, true, a, provider);
		events[1] = new TraceEvent(1, 1, 0, 20, 1, null, true, b, provider);
		events[2] = new TraceEvent(1, 1, 0, 30, 2, null, true, a, provider);

		ITraceEventCondition any = new ITraceEventCondition() {
			public boolean select(ITraceEventProvider p, TraceEvent event, HashMap variables) {
				return true;
			}
			public String getConditionName() {
				return "any"; //$NON-NLS-1$
			}
		};
		ConditionStatsGatherer gatherer = new ConditionStatsGatherer();
		gatherer.addCondition(any);
		// With a single bucket, every count lands in bucket 0.
		gatherer.setNumberOfBuckets(1);
		// The range is 0 to 100, and the filter keeps only events whose element is a.
		gatherer.gatherStatistics(provider, 0, 100, new ITraceElementFilter() {
			public boolean select(ITraceElement element) {
				return element == a;
			}
		}, null);

		// The condition accepts all three events, but the filter drops b's one event, leaving 3 -
		// 1 = 2.
		assertEquals(2, gatherer.getConditionStatistics(any, 0));
	}
}
