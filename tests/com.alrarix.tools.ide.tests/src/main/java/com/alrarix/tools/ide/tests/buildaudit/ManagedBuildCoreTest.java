package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCRegMakeConverter;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;
import org.junit.Test;

/**
 * JQDE-44: the QCC property tester tells QCC projects, and of them the managed ones from the
 * makefile ones, as an enablement expression asks it. JQDE-42, JQDE-45: applied settings are
 * validated by the registered rules (the linker soname rule, through MBSMetadataUtil) into
 * problem markers, which the soname quick fix (JQDE-50) clears. JQDE-38: the build environment
 * of a QCC configuration names the tool-chain's tools (GenericEnvironmentSupplier).
 */
public class ManagedBuildCoreTest {

	/** The properties isQCCProject, isQCCManagedProject and isQCCMakeProject of the project. */
	private static String test(IProject project) throws Exception {
		StringBuilder result = new StringBuilder();
		for (String property : new String[] { "isQCCProject", "isQCCManagedProject", "isQCCMakeProject" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String xml = "<enablement><test forcePluginActivation='true' property='com.alrarix.tools.ide.qde.managedbuilder.core." + property + "'/></enablement>"; //$NON-NLS-1$ //$NON-NLS-2$
			result.append(ExpressionConverter.getDefault()
					.perform(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement())
					.evaluate(new EvaluationContext(null, project)).toString().charAt(0));
		}
		return result.toString();
	}

	@Test
	public void testerAndEnvironmentOfQccProjects() throws Exception {
		IProject project = UiSupport.project("qccTester", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			assertEquals("fff", test(project)); //$NON-NLS-1$
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			assertEquals("ttf", test(project)); //$NON-NLS-1$
			IConfiguration config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
			assertEquals("qcc", ManagedBuildManager.getEnvironmentVariableProvider().getVariable("LD", config, true).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void sonameProblemIsMarkedAndFixed() throws Exception {
		IProject project = UiSupport.project("qccSoname", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			IConfiguration config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
			ITool linker = config.getToolsBySuperClassId("com.alrarix.qcc.tool.linker")[0]; //$NON-NLS-1$
			ManagedBuildManager.setOption(config, linker, linker.getOptionBySuperClassId("com.alrarix.qcc.option.linker.soname"), "libother.so.1"); //$NON-NLS-1$ //$NON-NLS-2$
			ManagedBuildManager.updateCoreSettings(config);
			String type = "com.alrarix.tools.ide.qde.managedbuilder.core.mbsConfigProblem"; //$NON-NLS-1$
			// the marker is made, then given its attributes
			assertTrue(UiSupport.waitFor(() -> markers(project, type).length == 1
					&& "com.alrarix.qcc.linker.soname".equals(markers(project, type)[0].getAttribute("rule", null)), 20000)); //$NON-NLS-1$ //$NON-NLS-2$
			IMarker marker = markers(project, type)[0];

			WorkbenchMarkerResolution fix = (WorkbenchMarkerResolution) UiSupport.sync(() -> IDE.getMarkerHelpRegistry().getResolutions(marker)[0]);
			fix.run(new IMarker[] { marker }, new NullProgressMonitor());
			config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
			linker = config.getToolsBySuperClassId("com.alrarix.qcc.tool.linker")[0]; //$NON-NLS-1$
			assertEquals("qccSoname.so.1", linker.getOptionBySuperClassId("com.alrarix.qcc.option.linker.soname").getStringValue()); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(UiSupport.waitFor(() -> markers(project, type).length == 0, 20000));
		} finally {
			project.delete(true, true, null);
		}
	}

	private static IMarker[] markers(IProject project, String type) {
		try {
			return project.findMarkers(type, false, IResource.DEPTH_INFINITE);
		} catch (Exception e) {
			return new IMarker[0];
		}
	}
}
