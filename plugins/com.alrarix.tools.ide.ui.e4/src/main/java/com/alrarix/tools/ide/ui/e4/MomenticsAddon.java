/*
 * After injection, walks all conflicting key bindings and deactivates those whose command is the
 * build-all or debug-last command, so the other bound command in each conflict can take the key;
 * other conflicts stay as they are.
 */
package com.alrarix.tools.ide.ui.e4;

import java.util.Collection;
import java.util.Iterator;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.ui.bindings.EBindingService;
import org.eclipse.jface.bindings.Binding;

public class MomenticsAddon {
	@Inject
	private EBindingService eBindingService;

	@PostConstruct
	public void init() {
		Collection<Binding> bindings = eBindingService.getAllConflicts();
		Iterator<Binding> iterator = bindings.iterator();
		while (iterator.hasNext()) {
			Binding binding = iterator.next();
			String id = binding.getParameterizedCommand().getCommand().getId();
			if (id.equals("org.eclipse.ui.project.buildAll")
					|| id.equals("org.eclipse.debug.ui.commands.DebugLast")) {
				eBindingService.deactivateBinding(binding);
			}
		}
	}
}
