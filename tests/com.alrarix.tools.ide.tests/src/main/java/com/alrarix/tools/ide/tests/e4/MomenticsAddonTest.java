/*
 * Checks that a MomenticsAddon object is among the application's add-ons. Then, on the UI thread,
 * it binds one key sequence in the window context to both Build All and another command, and
 * activates both bindings so that the binding service reports two conflicts. Creating a new
 * MomenticsAddon through injection must leave the other command's binding as the perfect match.
 * The finally block deactivates both bindings so the key sequence is left as it was found.
 */
package com.alrarix.tools.ide.tests.e4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.ui.e4.MomenticsAddon;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.bindings.EBindingService;
import org.eclipse.e4.ui.model.application.MAddon;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The add-on of the model fragment drops the binding of Build All that conflicts with
 * another command's binding.
 */
public class MomenticsAddonTest {

	@Test
	public void conflictingBuildAllBindingIsDropped() throws Exception {
		MApplication application = PlatformUI.getWorkbench().getService(MApplication.class);
		// With |= the flag stays true once any add-on matches. An add-on whose object is not yet
		// created gives null, and instanceof then yields false.
		boolean registered = false;
		for (MAddon addon : application.getAddons())
			registered |= addon.getObject() instanceof MomenticsAddon;
		assertTrue("the fragment's add-on runs", registered); //$NON-NLS-1$

		UiSupport.sync(() -> {
			IEclipseContext context = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IEclipseContext.class);
			EBindingService bindings = context.get(EBindingService.class);
			ECommandService commands = context.get(ECommandService.class);
			// M1, M2 and M3 are the platform-neutral modifier keys of the binding service.
			TriggerSequence keys = bindings.createSequence("M1+M2+M3+F11"); //$NON-NLS-1$
			ParameterizedCommand buildAll = commands.createCommand("org.eclipse.ui.project.buildAll", null); //$NON-NLS-1$
			ParameterizedCommand other = commands.createCommand("com.alrarix.tools.ide.ui.commands.sdkInfo", null); //$NON-NLS-1$
			Binding conflicting = bindings.createBinding(keys, buildAll, "org.eclipse.ui.contexts.window", null); //$NON-NLS-1$
			Binding kept = bindings.createBinding(keys, other, "org.eclipse.ui.contexts.window", null); //$NON-NLS-1$
			bindings.activateBinding(conflicting);
			bindings.activateBinding(kept);
			try {
				// This checks the precondition: without a real conflict, the perfect-match check
				// after the add-on runs could pass without the add-on doing anything.
				assertEquals(2, bindings.getConflictsFor(keys).size());
				// Only construction and injection run here. The test relies on them alone to drop
				// the Build All binding.
				ContextInjectionFactory.make(MomenticsAddon.class, context);
				assertEquals(kept, bindings.getPerfectMatch(keys));
			} finally {
				bindings.deactivateBinding(kept);
				bindings.deactivateBinding(conflicting);
			}
			// sync needs a value back, so null is returned.
			return null;
		});
	}
}
