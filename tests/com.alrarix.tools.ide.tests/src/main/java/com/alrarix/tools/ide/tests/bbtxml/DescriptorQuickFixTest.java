package com.alrarix.tools.ide.tests.bbtxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation.AppDescriptorValidator;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * The descriptor check of a saved descriptor marks each shared library
 * packaged into lib/ while neither the application nor the library's configuration sets
 * LD_LIBRARY_PATH (code 1, on the asset's element); the marker is offered the LD_LIBRARY_PATH fix,
 * which adds the variable to the descriptor file, after which the check finds nothing. Building the
 * project checks its descriptor too. The Problems view's Quick Fix applies it (the check's
 * markers stay put through the auto-builds that follow, so the view keeps them selected). Other
 * codes are offered nothing.
 */
public class DescriptorQuickFixTest {

	private static final String MARKER = "com.alrarix.tools.bbt.xml.problem"; //$NON-NLS-1$

	/** The command of the Problems view's Quick Fix */
	private static final String QUICK_FIX = "org.eclipse.jdt.ui.edit.text.java.correction.assist.proposals"; //$NON-NLS-1$

	private static final String DESCRIPTOR = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n" //$NON-NLS-1$
			+ "<qnx xmlns=\"http://www.qnx.com/schemas/application/1.0\">\n" //$NON-NLS-1$
			+ "    <id>com.example.hello</id>\n" //$NON-NLS-1$
			+ "    <name>Hello</name>\n" //$NON-NLS-1$
			+ "    <asset path=\"arm/o.le-v7/hello\" entry=\"true\" type=\"Qnx/Elf\">hello</asset>\n" //$NON-NLS-1$
			+ "    <asset path=\"lib/libfoo.so\">lib/libfoo.so</asset>\n" //$NON-NLS-1$
			+ "    <configuration name=\"Device-Debug\">\n" //$NON-NLS-1$
			+ "        <env var=\"LD_LIBRARY_PATH\" value=\"app/native/lib\"/>\n" //$NON-NLS-1$
			+ "        <asset path=\"lib/libbar.so.1\">lib/libbar.so.1</asset>\n" //$NON-NLS-1$
			+ "    </configuration>\n" //$NON-NLS-1$
			+ "    <configuration name=\"Device-Release\">\n" //$NON-NLS-1$
			+ "        <asset path=\"lib/libbaz.so.2\">lib/libbaz.so.2</asset>\n" //$NON-NLS-1$
			+ "        <asset path=\"lib/notes.txt\">lib/notes.txt</asset>\n" //$NON-NLS-1$
			+ "    </configuration>\n" //$NON-NLS-1$
			+ "</qnx>\n"; //$NON-NLS-1$

	private static Set<String> problems(IFile descriptor) throws CoreException {
		Set<String> result = new TreeSet<>();
		for (IMarker next : descriptor.findMarkers(MARKER, false, IResource.DEPTH_ZERO))
			result.add(next.getAttribute("code", -1) + " " + next.getAttribute("element", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return result;
	}

	private static boolean has(IFile descriptor, Set<String> expected) {
		try {
			return problems(descriptor).equals(expected);
		} catch (CoreException e) {
			return false;
		}
	}

	/** Selects the marker's entry in the Problems view, as a click does; false while the view does not show it. */
	private static boolean select(TreeViewer problems, IMarker marker) {
		try {
			return UiSupport.sync(() -> {
				problems.expandAll();
				for (TreeItem category : problems.getTree().getItems())
					for (TreeItem item : category.getItems())
						if (marker.equals(Adapters.adapt(item.getData(), IMarker.class))) {
							problems.setSelection(new StructuredSelection(item.getData()));
							return true;
						}
				return false;
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void savedDescriptorIsCheckedAndItsMissingLibraryPathFixed() throws Exception {
		IProject project = DeviceProject.create("bbtxmlfix", BuildStyle.MAKEFILE); //$NON-NLS-1$
		try {
			IFile descriptor = project.getFile("bar-descriptor.xml"); //$NON-NLS-1$
			descriptor.setContents(new ByteArrayInputStream(DESCRIPTOR.getBytes(StandardCharsets.UTF_8)), true, false, null);
			Set<String> expected = new TreeSet<>(Set.of("1 //@assets.1", "1 //@configurations.1/@assets.0")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(String.valueOf(problems(descriptor)), UiSupport.waitFor(() -> has(descriptor, expected), 20000));

			// a build checks the descriptor again
			descriptor.deleteMarkers(MARKER, false, IResource.DEPTH_ZERO);
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertTrue(String.valueOf(problems(descriptor)), UiSupport.waitFor(() -> has(descriptor, expected), 20000));

			// the check's marker changes are followed by an auto-build, as every workspace operation is: that
			// one runs no check again, so the markers stay (and the Problems view keeps them selected)
			assertTrue(UiSupport.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.belongsTo(ResourcesPlugin.FAMILY_AUTO_BUILD)
					|| job.getClass().getName().startsWith(AppDescriptorValidator.class.getName())), 20000));
			assertTrue(String.valueOf(problems(descriptor)), has(descriptor, expected));
			IMarker marker = null;
			for (IMarker next : descriptor.findMarkers(MARKER, false, IResource.DEPTH_ZERO))
				if ("//@assets.1".equals(next.getAttribute("element", ""))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					marker = next;
			assertEquals(IMarker.SEVERITY_WARNING, marker.getAttribute(IMarker.SEVERITY, -1));
			assertTrue(IDE.getMarkerHelpRegistry().hasResolutions(marker));
			IMarkerResolution[] fixes = IDE.getMarkerHelpRegistry().getResolutions(marker);
			assertEquals(1, fixes.length);
			assertEquals("Add LD_LIBRARY_PATH", fixes[0].getLabel()); //$NON-NLS-1$
			// the Problems view offers it: its Quick Fix, on the marker selected there, applies the fix
			IMarker fixed = marker;
			TreeViewer problems = UiSupport.sync(() -> (TreeViewer) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(IPageLayout.ID_PROBLEM_VIEW).getSite().getSelectionProvider());
			assertTrue(UiSupport.waitFor(() -> select(problems, fixed), 20000));
			List<String> dialogs = UiSupport.closingDialogs(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(QUICK_FIX, null), dialog -> {
				for (Button button : UiSupport.find(dialog.getShell(), Button.class))
					if (IDialogConstants.FINISH_LABEL.equals(button.getText()))
						button.notifyListeners(SWT.Selection, new Event());
			});
			assertEquals("[Quick Fix]", dialogs.toString()); //$NON-NLS-1$

			String text = DeviceProject.read(descriptor);
			assertTrue(text, text.contains("<env var=\"LD_LIBRARY_PATH\" value=\"app/native/lib\"/>")); //$NON-NLS-1$
			assertTrue(text, text.contains("<id>com.example.hello</id>")); //$NON-NLS-1$
			// the variable of the whole application serves every configuration's libraries
			assertTrue(String.valueOf(problems(descriptor)), UiSupport.waitFor(() -> has(descriptor, Set.of()), 20000));

			IMarker other = descriptor.createMarker(MARKER);
			other.setAttribute("code", 2); //$NON-NLS-1$
			assertFalse(IDE.getMarkerHelpRegistry().hasResolutions(other));
		} finally {
			project.delete(true, true, null);
		}
	}
}
