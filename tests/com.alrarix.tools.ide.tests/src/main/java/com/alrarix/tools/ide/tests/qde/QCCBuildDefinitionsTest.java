package com.alrarix.tools.ide.tests.qde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.junit.Test;

/**
 * The managed build definitions of the SDK compiler are expanded once per compiler of
 * the SDK (stand-in SDK; its x86 compiler is described once per language, and counts once): the
 * templates give way to a debug and a release configuration per compiler, each once, every
 * "@variable" substituted, and the generated target options tool-chain is there.
 */
public class QCCBuildDefinitionsTest {

	@Test
	public void definitionsAreExpandedPerSdkCompiler() {
		Set<String> compilers = Arrays.stream(QCCCompilerInfo.getCompilerInfo()).map(c -> c.getId() + ' ' + c.getVersion() + ' ' + c.getPlatform()).collect(Collectors.toSet());
		assertTrue(compilers.size() > 0);
		IProjectType exe = ManagedBuildManager.getExtensionProjectType("com.alrarix.nto.exe"); //$NON-NLS-1$
		assertNotNull(exe);
		assertEquals(2 * compilers.size(), exe.getConfigurations().length);
		assertEquals(exe.getConfigurations().length, Arrays.stream(exe.getConfigurations()).map(IConfiguration::getName).distinct().count());
		for (IConfiguration c : exe.getConfigurations()) {
			assertFalse(c.getName(), c.getName().contains("@")); //$NON-NLS-1$
			assertFalse(c.getToolChain().getId(), c.getToolChain().getId().contains("@")); //$NON-NLS-1$
		}
		assertNull(ManagedBuildManager.getExtensionConfiguration("template.com.alrarix.qcc.config")); //$NON-NLS-1$
		ICompilerInfo first = QCCCompilerInfo.getSortedCompilers()[0];
		String cpu = first.getCPU() + ("x86".equals(first.getCPU()) ? "" : first.getEndian()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotNull(ManagedBuildManager.getExtensionToolChain("com.alrarix.qcc.toolChain." + first.getId() + '.' + first.getVersion() + '.' + cpu)); //$NON-NLS-1$
		assertNotNull(ManagedBuildManager.getExtensionToolChain("com.alrarix.qcc.toolChain.gen")); //$NON-NLS-1$
	}

	/** The generated Target Compiler option defaults to the value of the SDK's default compiler. */
	@Test
	public void targetCompilerDefaultIsOneOfItsValues() {
		IOption target = ManagedBuildManager.getExtensionTool("com.alrarix.qcc").getOptionById("com.alrarix.qcc.option.target"); //$NON-NLS-1$ //$NON-NLS-2$
		assertNotNull(QCCCompilerInfo.getDefaultCompilerInfo());
		assertNotNull(String.valueOf(target.getDefaultValue()), target.getEnumName((String) target.getDefaultValue()));
	}
}
