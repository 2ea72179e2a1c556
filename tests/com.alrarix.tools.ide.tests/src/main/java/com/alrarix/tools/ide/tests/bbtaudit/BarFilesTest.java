package com.alrarix.tools.ide.tests.bbtaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.internal.ui.editor.bar.BAREditor;
import com.alrarix.tools.bbt.internal.ui.navigator.BARFileElement;
import com.alrarix.tools.bbt.internal.ui.navigator.BARFilesContainer;
import com.alrarix.tools.bbt.internal.ui.navigator.BAREntry;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.ExpressionTagNames;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A .bar file of a project is a BAR file (a signed one
 * when its first entry is the author signature) and the project has the SDK, by the content types
 * and the property tester; the BAR Viewer shows its manifest, the Project Explorer lists it with its
 * entries, the decorator marks the signed one, and the Install BAR command installs it on the one
 * device target, the stand-in. The viewer and the explorer read the BAR through the
 * concurrent helpers; the install logs in with the device password the persisted
 * credentials provider holds.
 */
public class BarFilesTest {

	private static final String MANIFEST = "Package-Name: com.example.audit\nPackage-Id: abc\nApplication-Name: Audit\nEntry-Point: run\n"; //$NON-NLS-1$

	private static byte[] bar(String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	private static boolean test(Object receiver, String property, String value) throws Exception {
		Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element test = doc.createElement(ExpressionTagNames.TEST);
		test.setAttribute("property", property); //$NON-NLS-1$
		if (value != null)
			test.setAttribute("value", value); //$NON-NLS-1$
		return ExpressionConverter.getDefault().perform(test).evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
	}

	private static List<Integer> overlays(ILightweightLabelDecorator decorator, Object element) {
		List<Integer> result = new ArrayList<>();
		decorator.decorate(element, new IDecoration() {
			public void addOverlay(ImageDescriptor overlay) {
				result.add(-1);
			}

			public void addOverlay(ImageDescriptor overlay, int quadrant) {
				result.add(quadrant);
			}

			public void addPrefix(String prefix) {
			}

			public void addSuffix(String suffix) {
			}

			public void setForegroundColor(org.eclipse.swt.graphics.Color color) {
			}

			public void setBackgroundColor(org.eclipse.swt.graphics.Color color) {
			}

			public void setFont(org.eclipse.swt.graphics.Font font) {
			}

			public IDecorationContext getDecorationContext() {
				return DecorationContext.DEFAULT_CONTEXT;
			}
		});
		return result;
	}

	@Test
	public void barFileIsRecognisedViewedListedDecoratedAndInstalled() throws Exception {
		IProject project = UiSupport.project("bbtaudit1"); //$NON-NLS-1$
		StandInTarget target = StandInTarget.start();
		String deployPort = System.setProperty("com.alrarix.bbt.deploy.port", Integer.toString(target.port)); //$NON-NLS-1$
		IProject device = project.getWorkspace().getRoot().getProject("bbtaudit-device"); //$NON-NLS-1$
		try {
			IFile app = project.getFile("app.bar"); //$NON-NLS-1$
			app.create(new ByteArrayInputStream(bar("META-INF/MANIFEST.MF", MANIFEST, "run", "#!/bin/sh\n")), true, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IFile signed = project.getFile("signed.bar"); //$NON-NLS-1$
			signed.create(new ByteArrayInputStream(bar("META-INF/AUTHOR.SF", "Signature\n", "META-INF/MANIFEST.MF", MANIFEST)), true, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IFile text = project.getFile("notes.bar"); //$NON-NLS-1$
			text.create(new ByteArrayInputStream("not a zip".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$

			// The content types and the SDK property
			assertEquals("com.alrarix.tools.bbt.core.bar", app.getContentDescription().getContentType().getId()); //$NON-NLS-1$
			assertEquals("com.alrarix.tools.bbt.core.bar.signed", signed.getContentDescription().getContentType().getId()); //$NON-NLS-1$
			assertTrue(text.getContentDescription() == null || !text.getContentDescription().getContentType().getId().startsWith("com.alrarix.tools.bbt.core.bar")); //$NON-NLS-1$
			assertTrue(test(project, "com.alrarix.tools.bbt.core.hasBlackBerryTabletSDK", null)); //$NON-NLS-1$
			assertFalse(test("no resource", "com.alrarix.tools.bbt.core.hasBlackBerryTabletSDK", null)); //$NON-NLS-1$ //$NON-NLS-2$

			// The BAR Viewer opens on the .bar and shows its manifest
			String shown = UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = IDE.openEditor(page, app);
				assertTrue(String.valueOf(editor), editor instanceof BAREditor);
				UiSupport.processEvents();
				String document = ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()).get();
				page.closeEditor(editor, false);
				return document;
			});
			assertTrue(shown, shown.contains("Application-Name: Audit")); //$NON-NLS-1$

			// The Project Explorer lists the project's BAR files and their entries
			CommonNavigator explorer = UiSupport.sync(() -> (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("org.eclipse.ui.navigator.ProjectExplorer")); //$NON-NLS-1$
			ITreeContentProvider content = UiSupport.sync(() -> (ITreeContentProvider) explorer.getCommonViewer().getContentProvider());
			Object[][] found = new Object[1][];
			assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> {
				for (Object child : content.getChildren(project)) {
					if (child instanceof BARFilesContainer) {
						Object[] bars = ((BARFilesContainer) child).getChildren();
						if (bars.length == 2 && Arrays.stream(bars).allMatch(b -> b instanceof BARFileElement)) {
							found[0] = bars;
							return true;
						}
					}
				}
				return false;
			}, 20000)));
			BARFileElement appElement = (BARFileElement) Arrays.stream(found[0]).filter(b -> ((BARFileElement) b).getFile().equals(app)).findFirst().get();
			List<String> entries = new ArrayList<>();
			assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> {
				entries.clear();
				for (Object entry : content.getChildren(appElement))
					if (entry instanceof BAREntry)
						entries.add(((BAREntry) entry).getPath().toString());
				return entries.contains("run"); //$NON-NLS-1$
			}, 20000)));
			assertTrue(entries.toString(), entries.contains("META-INF/")); //$NON-NLS-1$

			// The lock overlay on the signed one only
			String decoratorId = "com.alrarix.tools.bbt.ui.decorators.signedBAR"; //$NON-NLS-1$
			assertTrue(PlatformUI.getWorkbench().getDecoratorManager().getEnabled(decoratorId));
			// the workbench makes the decorator when it first decorates a resource of the explorer
			UiSupport.sync(() -> {
				explorer.selectReveal(new StructuredSelection(signed));
				return null;
			});
			ILightweightLabelDecorator[] made = new ILightweightLabelDecorator[1];
			assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> (made[0] = PlatformUI.getWorkbench().getDecoratorManager().getLightweightLabelDecorator(decoratorId)) != null, 20000)));
			ILightweightLabelDecorator decorator = made[0];
			assertEquals(Collections.singletonList(IDecoration.BOTTOM_LEFT), overlays(decorator, signed));
			assertTrue(overlays(decorator, app).isEmpty());


			// Install BAR on the selected file puts the application on the device
			BBTTargetUIUtil.createTarget(device.getName(), target.host, "secret", new NullProgressMonitor()); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(device.getName()) != null, 20000));
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			ParameterizedCommand install = ParameterizedCommand.generateCommand(commands.getCommand("com.alrarix.tools.bbt.ui.actions.DeploymentCommand"), //$NON-NLS-1$
					Collections.singletonMap("com.alrarix.tools.bbt.ui.actions.DeploymentCommand.actionParam", "com.alrarix.tools.bbt.ui.actions.Install")); //$NON-NLS-1$ //$NON-NLS-2$
			List<String> errors = UiSupport.closingDialogs(() -> {
				explorer.selectReveal(new StructuredSelection(app));
				return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(install, null);
			});
			assertTrue(errors.toString(), errors.isEmpty());
			assertTrue(UiSupport.waitFor(() -> target.root.resolve("apps/com.example.audit.abc/run").toFile().isFile(), 20000)); //$NON-NLS-1$
			// the install job ends before the device goes: one cut off fails, and its error dialog
			// stays open and takes in the errors of later tests
			assertTrue(UiSupport.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals("Install BAR")), 20000)); //$NON-NLS-1$
		} finally {
			if (deployPort == null)
				System.clearProperty("com.alrarix.bbt.deploy.port"); //$NON-NLS-1$
			else
				System.setProperty("com.alrarix.bbt.deploy.port", deployPort); //$NON-NLS-1$
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.hideView(page.findView("org.eclipse.ui.navigator.ProjectExplorer")); //$NON-NLS-1$
				return null;
			});
			if (device.exists())
				device.delete(true, true, null);
			project.delete(true, true, null);
			target.stop();
		}
	}
}
