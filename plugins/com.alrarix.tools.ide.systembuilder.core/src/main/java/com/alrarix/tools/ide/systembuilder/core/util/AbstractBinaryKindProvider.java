/*
 * Computes the BinaryKind of a build-file entry by resolving its path against an Atom context and
 * asking the registered IBinaryInspector service for the kind. Results are memoized per resolved
 * Path in one static map that every subclass and instance shares. The map is cleared after each
 * workspace build that is not a clean build, so later lookups inspect the files again. The
 * Adapter.Internal contract is kept minimal: the class answers only to BinaryKindProvider and
 * holds no target, so one instance can be attached to many notifiers.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.collect.MapMaker;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IServiceRegistry;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.util.BinaryKindProvider;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;

abstract class AbstractBinaryKindProvider implements BinaryKindProvider,
		Adapter.Internal {

	/**
	 * Keyed by the resolved host path. Files that failed to read are stored as NONE, so they are
	 * not inspected again until the next clear.
	 */
	private static final Map<Path, BinaryKind> cache;
	static {
		// MapMaker yields a concurrent map, so the build listener can clear it while lookups are
		// in progress.
		cache = new MapMaker().makeMap();

		// forget cached kinds after every build other than a clean
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				new IResourceChangeListener() {
					public void resourceChanged(IResourceChangeEvent event) {
						if (event.getBuildKind() != IncrementalProjectBuilder.CLEAN_BUILD) {
							cache.clear();
						}
					}
				}, IResourceChangeEvent.POST_BUILD);
	}

	@Override
	public BinaryKind computeBinaryKind(Path path, Atom context) {
		// NONE is the answer when the path does not resolve against the context.
		BinaryKind result = BinaryKind.NONE;
		Path resolved = PathUtil.resolveHostFile(path, context);
		if (resolved != null) {
			result = getCache(resolved);
			// A null from the cache means the kind has not been computed since the last clear.
			if (result == null) {
				result = BinaryKind.NONE;
				IBinaryInspector inspector = IServiceRegistry.INSTANCE
						.getService(IBinaryInspector.class);
				try {
					// getKind is read only after parse succeeds; on IOException the result stays
					// NONE and is still cached below.
					inspector.parse(resolved);
					result = inspector.getKind();
				} catch (IOException e) {
					// ignore for now
				}
				cache(resolved, result);
			}
		}
		return result;
	}

	/**
	 * Only BinaryKindProvider is accepted, so EMF lookups for other adapter types skip this
	 * instance.
	 */
	public boolean isAdapterForType(Object type) {
		if (type == BinaryKindProvider.class) {
			return true;
		}
		return false;
	}

	public void notifyChanged(Notification notification) {
	}

	/**
	 * No target is kept, so this returns null even while the adapter is attached.
	 */
	public Notifier getTarget() {
		return null;
	}

	public void setTarget(Notifier newTarget) {
	}

	public void unsetTarget(Notifier oldTarget) {
	}

	protected static BinaryKind getCache(Path path) {
		return cache.get(path);
	}

	protected static void cache(Path path, BinaryKind kind) {
		cache.put(path, kind);
	}
}
