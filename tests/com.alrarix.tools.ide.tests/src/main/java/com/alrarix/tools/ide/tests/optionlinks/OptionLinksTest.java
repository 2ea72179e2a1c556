package com.alrarix.tools.ide.tests.optionlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.BBTProjectNature;
import com.alrarix.tools.ide.bbt.internal.ui.wizards.AddLibraryWizard;
import com.alrarix.tools.ide.qde.managedbuilder.core.OptionHyperlinkRegistry;
import com.alrarix.tools.ide.qde.managedbuilder.core.OptionHyperlinkRegistry.IApplyChangesPolicy;
import com.alrarix.tools.ide.qde.managedbuilder.core.OptionHyperlinkRegistry.IApplyChangesPolicy.ProjectChangeSummary;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.bbtreport.AddLibraryWizardTest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Test;

/**
 * JQDE-43: the option hyperlink registry answers for a link target through the providers
 * contributed to its extension point; the tests bundle contributes the device plug-in's Add Library
 * provider for a link target of its own (plugin.xml). A managed device project's configuration gets
 * the link's action, which opens the Add Library wizard on the project, and the provider's
 * apply-changes policy; where no provider answers (a managed project that is no device project, a
 * target no provider is contributed for) there is no action and the policy approves every change.
 */
public class OptionLinksTest {

	private static final String TARGET = "com.alrarix.tools.ide.tests.optionlinks.addLibrary"; //$NON-NLS-1$

	private static final String STORAGE = "com.alrarix.tools.ide.qde.managedbuilder.core"; //$NON-NLS-1$

	/** The device plug-in's provider, contributed by the tests bundle. */
	public static class Provider extends AddLibraryWizard.HyperlinkActionProvider {
	}

	private final List<IProject> projects = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		for (IProject project : projects)
			project.delete(true, true, null);
	}

	@Test
	public void deviceProjectGetsTheAddLibraryLink() throws Exception {
		IConfiguration config = managedProject("optionlinks1", true); //$NON-NLS-1$
		OptionHyperlinkRegistry registry = OptionHyperlinkRegistry.INSTANCE;
		assertTrue(registry.hasHyperlinkAction(config, TARGET));
		OptionHyperlinkRegistry.IHyperlinkAction action = (OptionHyperlinkRegistry.IHyperlinkAction) registry.getHyperlinkAction(config, TARGET);
		List<Object> wizards = new ArrayList<>();
		List<String> closed = UiSupport.closingDialogs(() -> {
			action.run(config);
			return null;
		}, dialog -> wizards.add(((WizardDialog) dialog).getCurrentPage().getWizard()));
		assertEquals(1, closed.size());
		assertTrue(wizards.get(0) instanceof AddLibraryWizard);

		// the policy carries the wizard's library settings of the working description into the applied one
		IApplyChangesPolicy policy = registry.getApplyChangesPolicy(config, TARGET);
		assertTrue(policy.affects(new ProjectChangeSummary(ProjectChangeSummary.LN_TRANSIENT_BBT)));
		assertFalse(policy.affects(new ProjectChangeSummary()));
		IProject project = config.getOwner().getProject();
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription target = manager.getProjectDescription(project, true);
		ICProjectDescription working = manager.getProjectDescription(project, true);
		working.getConfigurationById(config.getId()).getStorage(STORAGE, true).setAttribute("allowedLibraries", "m"); //$NON-NLS-1$ //$NON-NLS-2$
		manager.setProjectDescription(project, working);
		policy.merge(config, working, target);
		assertEquals("m", target.getConfigurationById(config.getId()).getStorage(STORAGE, true).getAttribute("allowedLibraries")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void noProviderAnswers() throws Exception {
		assertNoLink(managedProject("optionlinks2", false), TARGET); //$NON-NLS-1$
		assertNoLink(managedProject("optionlinks3", true), "com.alrarix.tools.ide.tests.optionlinks.none"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void assertNoLink(IConfiguration config, String linkTarget) {
		OptionHyperlinkRegistry registry = OptionHyperlinkRegistry.INSTANCE;
		assertFalse(linkTarget, registry.hasHyperlinkAction(config, linkTarget));
		assertNull(registry.getHyperlinkAction(config, linkTarget));
		assertSame(IApplyChangesPolicy.ALWAYS_APPROVE, registry.getApplyChangesPolicy(config, linkTarget));
	}

	/** A project with a managed configuration of the QCC executable; a device project if asked. */
	private IConfiguration managedProject(String name, boolean device) throws Exception {
		IProject project = UiSupport.project(name);
		projects.add(project);
		if (device)
			BBTProjectNature.addNature(project);
		return AddLibraryWizardTest.addConfiguration(project);
	}
}
