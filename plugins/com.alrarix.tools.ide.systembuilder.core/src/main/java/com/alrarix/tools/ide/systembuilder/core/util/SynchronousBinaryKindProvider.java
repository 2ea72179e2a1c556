package com.alrarix.tools.ide.systembuilder.core.util;

import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.util.BinaryKindProvider;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.ListIterator;

import org.eclipse.emf.common.notify.Adapter;

/**
 * Binary kind computation performed synchronously for SystemModels.
 */
public class SynchronousBinaryKindProvider extends AbstractBinaryKindProvider {
	/**
	 * @see com.alrarix.tools.ide.systembuilder.model.system.util.BinaryKindProvider#updateBinaryKind(com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path, com.alrarix.tools.ide.systembuilder.model.system.Atom, com.alrarix.tools.ide.systembuilder.model.system.util.BinaryKindProvider.Updater)
	 */
	public void updateBinaryKind(Path path, Atom context, BinaryKindProvider.Updater updateCallback) {
		// The callback runs before this method returns, on the caller's thread.
		updateCallback.setBinaryKind(computeBinaryKind(path, context));
	}

	/**
	 * Installs this provider in a set of {@link SystemModel}s.
	 * 
	 * @param models the system models to install
	 */
	public void install(Iterable<? extends SystemModel> models) {
		for (SystemModel next : models) {
			install(next);
		}
	}

	/**
	 * Installs this provider in a {@link SystemModel}.
	 * 
	 * @param model the system model to install in
	 */
	public void install(SystemModel model) {
		// Install myself in all File elements
		elements: for (Element next : model.getElement()) {
			if (next instanceof File) {
				// Only File elements get the provider. If no provider is found, the loop leaves
				// iter at the end, so the add below appends.
				ListIterator<Adapter> iter = next.eAdapters().listIterator();

				// If there is an existing adapter for a BinaryKindProvider, replace it with myself
				while (iter.hasNext()) {
					// Only the first BinaryKindProvider adapter found is replaced; later entries
					// in the list are not examined.
					if (iter.next().isAdapterForType(BinaryKindProvider.class)) {
						iter.set(this);
						// Moves on to the next element, skipping the add below.
						continue elements;
					}
				}

				// No binary kind provider currently installed; install me
				iter.add(this);
			}
		}
	}
}
