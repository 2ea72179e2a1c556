/*
 * Configures a project as a QCC make project and collects the configuration text of each QCC
 * compiler the SDK reports. It then runs the massage-template command handler with the
 * configurations template and clicks Finish in the wizard it opens. Afterwards the project's
 * configuration names must include every compiler's text, and its make targets must be exactly
 * clean, hinstall and install.
 */
package com.alrarix.tools.ide.tests.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.ide.remotepackage.ui.ConfigMakefileProjects;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.projects.ui.internal.massage.actions.RunMassageTemplateCommandHandler;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.After;
import org.junit.Test;

/**
 * The "Build Configurations and Make Targets" massage template run on a QCC make project
 * adds one build configuration per compiler of the SDK and the clean, hinstall and install targets.
 */
public class CreateConfigurationsAndTargetsTest {

	/**
	 * Assigned as the first step of the test so tearDown deletes the project even when a later
	 * step throws.
	 */
	private IProject project;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			project.delete(true, true, null);
	}

	@Test
	public void templateAddsConfigurationPerCompilerAndMakeTargets() throws Exception {
		project = UiSupport.project("configured"); //$NON-NLS-1$
		// a make project on the QCC tool-chain, as the package import makes it
		new ConfigMakefileProjects(null, null, List.of(project), null, null, project.getLocation().toOSString())
				.configProject(project, new NullProgressMonitor());
		// A TreeSet drops duplicate texts and sorts them, which keeps failure messages stable from
		// run to run.
		Set<String> compilers = Arrays.stream(QCCCompilerInfo.getCompilerInfo()).map(ICompilerInfo::getConfigurationText)
				.collect(Collectors.toCollection(TreeSet::new));
		// Without at least one compiler, the containsAll check below would pass on an empty set
		// and prove nothing.
		assertTrue(!compilers.isEmpty());
		UiSupport.closingDialogs(() -> {
			EvaluationContext context = new EvaluationContext(null, project);
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
			context.addVariable(ISources.ACTIVE_SHELL_NAME, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			// Unlike a bare handler call, this event carries the real command from the command
			// service and the template id as PARAM_TEMPLATE, which selects the template to run.
			return new RunMassageTemplateCommandHandler().execute(new ExecutionEvent(
					PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.alrarix.tools.projects.ui.massage.actions.RunMassageTemplateCommand"), //$NON-NLS-1$
					Map.of(RunMassageTemplateCommandHandler.PARAM_TEMPLATE, "com.alrarix.tools.projects.core.massage.template.configurations"), null, context)); //$NON-NLS-1$
		}, dialog -> UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("&Finish")).findFirst().get() //$NON-NLS-1$
				.notifyListeners(SWT.Selection, null));
		Set<String> configurations = Arrays.stream(CoreModel.getDefault().getProjectDescription(project).getConfigurations())
				.map(ICConfigurationDescription::getName).collect(Collectors.toCollection(TreeSet::new));
		// containsAll rather than equals, so configurations besides the compilers' ones may also
		// exist without failing the test.
		assertTrue(configurations.toString(), configurations.containsAll(compilers));
		Set<String> targets = Arrays.stream(MakeCorePlugin.getDefault().getTargetManager().getTargets(project)).map(IMakeTarget::getName)
				.collect(Collectors.toCollection(TreeSet::new));
		// Set equality compares only the elements, so the sorted TreeSet equals Set.of when it
		// holds exactly these three names.
		assertEquals(Set.of("clean", "hinstall", "install"), targets); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
