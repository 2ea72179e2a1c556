/*
 * Accepts a launch configuration if any binary in the collection matches it, delegating each
 * binary to the single-binary predicate.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This predicate matches all launchconfigurations that match at least one of the given binaries.
 */
public class PredicateLaunchConfigurationMatchesBinaries implements Predicate<ILaunchConfiguration> {
	private Collection<IBinary> bins;

	public PredicateLaunchConfigurationMatchesBinaries(Collection<IBinary> bins) {
		this.bins = bins;
	}

	@Override
	public boolean apply(ILaunchConfiguration config) {
		// A null collection defers to the single-binary predicate with a null binary, while an
		// empty collection skips the loop and returns false.
		if (bins == null) {
			PredicateLaunchConfigurationMatchesBinary binMatch = new PredicateLaunchConfigurationMatchesBinary((IBinary) null);
			return binMatch.apply(config);
		}
		Iterator<IBinary> iterator = bins.iterator();
		while (iterator.hasNext()) {
			IBinary ibin = iterator.next();
			// Stops at the first match.
			if (new PredicateLaunchConfigurationMatchesBinary(ibin).apply(config)) {
				return true;
			}
		}
		
		return false;
	}

}
