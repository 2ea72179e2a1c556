package com.alrarix.tools.ide.tests.managedbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCRegMakeConverter;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager.IDiscoveredPathInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * A build of a managed QCC project runs the scanner discovery profile the managed-build
 * core selects for the workspace (qccScannerInfo); its per-project collector
 * (QCCScannerInfoPerProjectCollector) gives the project the include folders and macros of its
 * configuration's SDK compiler (the stand-in SDK's compiler description), the SDK folder resolved.
 */
public class ScannerDiscoveryTest {

	@Test
	public void buildDiscoversTheSdkCompilerSettings() throws Exception {
		IProject project = UiSupport.project("qccDiscovery", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			project.getFile("main.c").create(new ByteArrayInputStream("int main(void) { return 0; }\n".getBytes()), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			MakeCorePlugin.getDefault().getDiscoveryManager().removeDiscoveredInfo(project);
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);

			IDiscoveredPathInfo info = MakeCorePlugin.getDefault().getDiscoveryManager().getDiscoveredInfo(project);
			assertEquals(Arrays.asList(QNXIdePlugin.getQnxTargetPath(project).append("usr/include")), Arrays.asList(info.getIncludePaths())); //$NON-NLS-1$
			assertEquals("", info.getSymbols().get("__QNXNTO__")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(info.getSymbols().toString(), info.getSymbols().containsKey("__X86__")); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}
}
