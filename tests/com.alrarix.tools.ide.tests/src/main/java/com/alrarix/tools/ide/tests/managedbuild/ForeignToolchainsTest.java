package com.alrarix.tools.ide.tests.managedbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.internal.core.toolchains.ForeignToolchainManager;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainWorkingCopy;
import com.alrarix.tools.ide.qde.internal.core.toolchains.QCCDelegate;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ForeignToolchainConfigurationProvider;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates.TemplateKind;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates.ToolchainTemplateFactory;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.qdetemplate.NewCProjectWizard;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * The managed build definitions that ForeignToolchainConfigurationProvider generates at
 * load for the foreign tool chains found on disk (the SDK stand-in's): each has its tool chain,
 * whose tools run the tool chain's programs, and a configuration on it; a managed C project made on
 * that tool chain with the New C/C++ Project wizard (its Hello World ANSI C template, to which the
 * provider adds the tool chains, with the greeting entered on the template's page) is told as one
 * on the foreign tool chain, has the tool chain's bin folder first on its build PATH and builds
 * with the tool chain's programs a program that prints the greeting. A template kind or tool chain
 * kind with no template file adds nothing. A foreign tool chain removed at run time (as the Foreign
 * Toolchains preference page removes one) has its definitions purged without a restart, and added
 * again (as the page adds the tool chains of the SDK's QCC driver) gets them back.
 */
@SuppressWarnings("restriction")
public class ForeignToolchainsTest {

	private static final String QCC_TOOLCHAIN = "SDP 6.6.0 QCC: GNU C Compiler 4.7.3"; //$NON-NLS-1$

	@Test
	public void foreignToolchainGivesAManagedConfigurationThatBuilds() throws Exception {
		Collection<IForeignToolchain> foreign = IForeignToolchain.Registry.INSTANCE.getToolchains();
		assertFalse(foreign.isEmpty());
		Map<IForeignToolchain, IToolChain> generated = new ForeignToolchainConfigurationProvider().mapToolchains(foreign);
		assertEquals(foreign.size(), generated.size());
		IForeignToolchain toolchain = foreign.iterator().next();
		String cc = Strings.nullToEmpty(toolchain.getToolPrefix()) + toolchain.getCCompiler() + Strings.nullToEmpty(toolchain.getDriverSuffix());
		IToolChain mbs = generated.get(toolchain);
		assertEquals(toolchain.getName(), mbs.getName());
		assertEquals(cc, ToolchainUtil.getTool(mbs, ".c.compiler").getToolCommand()); //$NON-NLS-1$

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("foreignToolchain"); //$NON-NLS-1$
		try {
			NewCProjectWizard.create(project.getName(), "Hello World ANSI C Project", mbs.getName(), page -> //$NON-NLS-1$
					UiSupport.find(page.getControl(), Text.class).get(1).setText("Hello from a foreign tool chain")); //$NON-NLS-1$
			IConfiguration config = MBSMetadataUtil.getActiveConfiguration(project);
			assertEquals(toolchain.getID() + ".qnx.custom.default", config.getParent().getId()); //$NON-NLS-1$

			IToolChain used = ToolchainUtil.getToolchain(project);
			assertTrue(used.getId(), ToolchainUtil.isForeignToolchain(used));
			assertEquals(toolchain, ToolchainUtil.getMetadata(used));
			IBuildEnvironmentVariable path = ManagedBuildManager.getEnvironmentVariableProvider().getVariable("PATH", config, true); //$NON-NLS-1$
			assertEquals(toolchain.getBinDirectory().toOSString() + File.pathSeparator + System.getenv("PATH"), path.getValue()); //$NON-NLS-1$

			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			Process run = new ProcessBuilder(project.getLocation().append(config.getName()).append(project.getName()).toOSString()).start();
			assertEquals("Hello from a foreign tool chain", new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim()); //$NON-NLS-1$
		} finally {
			NewCProjectWizard.delete(project);
		}
	}

	/**
	 * On the SDK's QCC tool chain a header edit rebuilds a Hello World ANSI C project without a
	 * clean: its compiler writes the header dependencies.
	 */
	@Test
	public void headerEditRebuildsWithoutClean() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("foreignDeps"); //$NON-NLS-1$
		try {
			NewCProjectWizard.create(project.getName(), "Hello World ANSI C Project", QCC_TOOLCHAIN, null); //$NON-NLS-1$
			project.getFile("value.h").create(text("#define VALUE 1\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.getFile("foreignDeps.c").setContents(text("#include \"value.h\"\nint main(void) { return VALUE; }\n"), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			String program = project.getLocation().append(MBSMetadataUtil.getActiveConfiguration(project).getName()).append(project.getName()).toOSString();
			assertEquals(1, new ProcessBuilder(program).start().waitFor());
			Thread.sleep(1100);
			project.getFile("value.h").setContents(text("#define VALUE 2\n"), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			assertEquals(2, new ProcessBuilder(program).start().waitFor());
		} finally {
			NewCProjectWizard.delete(project);
		}
	}

	/** On the SDK's QCC tool chain a Hello World C++ project using iostream links as C++ and runs. */
	@Test
	public void cppHelloWorldLinksAsCpp() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("foreignCpp"); //$NON-NLS-1$
		try {
			NewCProjectWizard.create(project.getName(), "Hello World C++ Project", QCC_TOOLCHAIN, null); //$NON-NLS-1$
			project.getFile("foreignCpp.cpp").setContents(text("#include <iostream>\nint main() { std::cout << \"Hello C++\" << std::endl; return 0; }\n"), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			Process run = new ProcessBuilder(project.getLocation().append(MBSMetadataUtil.getActiveConfiguration(project).getName()).append(project.getName()).toOSString()).start();
			assertEquals("Hello C++\n", new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8)); //$NON-NLS-1$
		} finally {
			NewCProjectWizard.delete(project);
		}
	}

	private static ByteArrayInputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void kindsWithNoTemplateFileAddNothing() throws Exception {
		assertNotNull(ToolchainTemplateFactory.createTemplate(TemplateKind.CUSTOM, ToolchainKind.GCC));
		assertNull(ToolchainTemplateFactory.createTemplate(TemplateKind.CUSTOM, ToolchainKind.QCC));
		assertNull(ToolchainTemplateFactory.createTemplate(TemplateKind.RECURSIVE, ToolchainKind.GCC));
	}

	@Test
	public void toolchainRemovedAndAddedAtRunTimeFollowsInTheDefinitions() throws Exception {
		ManagedBuildManager.getExtensionToolChainMap(); // the definitions are in use
		ForeignToolchainManager manager = ForeignToolchainManager.getInstance();
		// an SDK tool chain that is no platform default, removed and added again as on the page
		IForeignToolchain sdk = manager.getToolchains().stream().filter(t -> !t.isDefaultForTargetPlatform()).findFirst().get();
		String id = sdk.getID() + ".toolchain.base"; //$NON-NLS-1$
		assertNotNull(ManagedBuildManager.getExtensionToolChain(id));
		ForeignToolchainManager.Transaction xa = manager.createTransaction();
		xa.delete(sdk.createWorkingCopy());
		xa.commit();
		try {
			assertTrue(UiSupport.waitFor(() -> ManagedBuildManager.getExtensionToolChain(id) == null, 20000));
			assertNull(ManagedBuildManager.getExtensionConfiguration(sdk.getID() + ".qnx.custom.default")); //$NON-NLS-1$
		} finally {
			// adding the SDK's QCC driver adds its tool chains that are not registered
			xa = manager.createTransaction();
			for (IForeignToolchainWorkingCopy next : QCCDelegate.createQCCToolchains(ForeignToolchainManager.getSDPInstall(sdk.getBinDirectory())))
				xa.save(next);
			xa.commit();
		}
		assertTrue(UiSupport.waitFor(() -> ManagedBuildManager.getExtensionToolChain(id) != null, 20000));
		assertEquals(sdk.getName(), ManagedBuildManager.getExtensionToolChain(id).getName());
	}
}
