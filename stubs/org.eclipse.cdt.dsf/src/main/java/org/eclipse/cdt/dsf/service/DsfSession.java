/*
 * Stand-in for CDT's DsfSession (CDT is not served): a DSF debug session: an id, an executor that runs its work in order, and its event listeners.
 */
package org.eclipse.cdt.dsf.service;

import java.util.Dictionary;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class DsfSession {
	private static final AtomicInteger COUNT = new AtomicInteger();
	private static final Map<String, DsfSession> SESSIONS = new ConcurrentHashMap<>();
	private final String id;
	private final ExecutorService executor;
	private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();
	private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

	private DsfSession(ExecutorService executor) {
		this.id = Integer.toString(COUNT.incrementAndGet());
		this.executor = executor;
	}

	/**
	 * The ownerId is ignored and the session makes its own single-thread executor, whereas in CDT
	 * the caller supplies the executor.
	 */
	public static DsfSession startSession(String ownerId) {
		DsfSession s = new DsfSession(Executors.newSingleThreadExecutor());
		SESSIONS.put(s.id, s);
		return s;
	}

	public static DsfSession getSession(String id) {
		return SESSIONS.get(id);
	}

	public static void endSession(DsfSession session) {
		SESSIONS.remove(session.id);
		session.executor.shutdown();
	}

	public String getId() {
		return id;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public void addServiceEventListener(Consumer<Object> listener) {
		listeners.add(listener);
	}

	/**
	 * The serviceProperties are ignored and each listener gets every event, whereas CDT filters
	 * listeners by those properties.
	 */
	public void dispatchEvent(final Object event, Dictionary<?, ?> serviceProperties) {
		executor.execute(() -> listeners.forEach(l -> l.accept(event)));
	}

	/** Registers a service of the session under its types. */
	public void registerService(Object service, Class<?>... types) {
		for (Class<?> t : types)
			services.put(t, service);
	}

	public <T> T getService(Class<T> type) {
		Object s = services.get(type);
		if (s == null)
			for (Object o : services.values())
				if (type.isInstance(o))
					s = o;
		return type.cast(s);
	}
}
