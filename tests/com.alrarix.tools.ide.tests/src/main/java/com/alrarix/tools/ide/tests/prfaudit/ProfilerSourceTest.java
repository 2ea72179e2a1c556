/*
 * Builds and profiles a two-function C program from a hand-written gmon.out, then drives the
 * sample view and the preference page through their widgets. The first test compiles prof.c, reads
 * main's address with nm and writes a histogram over main. It launches in profile mode, waits for
 * the profiler to stop, double-clicks the one sample row, and checks the opened editor's caret,
 * ruler column and annotations before removing the elements. The second test unchecks the
 * reuse-editor option on the profiler preference page and checks the stored value. Each test puts
 * back what it changed in a finally block.
 */
package com.alrarix.tools.ide.tests.prfaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerElement;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.internal.ui.editor.ProfilerAnnotationModel;
import com.alrarix.tools.ide.profiler.internal.ui.editor.ProfilerVerticalRulerColumn;
import com.alrarix.tools.ide.profiler.internal.ui.launch.ProfilerLaunchDelegate;
import com.alrarix.tools.ide.profiler.ui.IProfilerUIConstants;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * A double click on a function of the sample view opens its source file at the function,
 * with the profiler ruler column and the profiler annotations of its lines; samples the
 * profiler reports removed take their annotations away.
 * The profiler preference page shows the default set by the initializer and stores a change.
 */
public class ProfilerSourceTest {

	@Test
	public void sampleOpensTheSourceWithProfilerAnnotations() throws Exception {
		// The project's folder on disk receives the source, the binary and the gmon.out.
		IProject project = UiSupport.project("prfsource"); //$NON-NLS-1$
		File dir = project.getLocation().toFile();
		Files.write(new File(dir, "prof.c").toPath(), "int f(int x){return x+1;}\nint main(){return f(1);}\n".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
		// -g gives the line information that maps samples to source lines, and -no-pie keeps main
		// at the fixed address nm prints, the address the histogram below must cover. A nonzero
		// compiler exit fails the test before anything is profiled.
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-no-pie", "-o", "prof", "prof.c").directory(dir).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// Stays -1 if nm lists no text symbol named main.
		long main = -1;
		Process nm = new ProcessBuilder("nm", "prof").directory(dir).start(); //$NON-NLS-1$ //$NON-NLS-2$
		try (BufferedReader r = new BufferedReader(new InputStreamReader(nm.getInputStream()))) {
			// Each nm line reads address, type, name; the hex text before the first space is the
			// address.
			for (String line; (line = r.readLine()) != null;)
				if (line.endsWith(" T main")) //$NON-NLS-1$
					main = Long.parseLong(line.substring(0, line.indexOf(' ')), 16);
		}
		// BSD gmon.out: one bin over main with 4 hits, no arcs
		ByteBuffer b = ByteBuffer.allocate(32 + 2).order(ByteOrder.LITTLE_ENDIAN);
		// Header fields in order: low pc main, high pc main+4, byte count 34 (the 32-byte header
		// plus one 2-byte bin), version, rate 100, then 12 spare bytes and the single bin of 4
		// hits. The buffer ends there, so the file has no arcs. The casts need main to fit in 32
		// bits, which the non-PIE build gives.
		b.putInt((int) main).putInt((int) main + 4).putInt(32 + 2).putInt(0x00051879).putInt(100).put(new byte[12]).putShort((short) 4);
		File gmon = new File(dir, "gmon.out"); //$NON-NLS-1$
		Files.write(gmon.toPath(), b.array());
		// Refreshes so the workspace sees files written through java.io before the launch looks up
		// the program.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		ILaunchConfigurationWorkingCopy wc = ProfilerLaunchDelegate.createLaunchConfiguration("prfsource"); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "prof"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute(ProfilerLaunchDelegate.ATTR_GMON_FILE_LIST, Collections.singletonList(gmon.getPath()));
		// doSave stores the configuration, so the finally block can delete it through
		// launch.getLaunchConfiguration().
		ILaunch launch = wc.doSave().launch("profile", null); //$NON-NLS-1$
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		// One-element arrays carry the editor and the sample out of the lambdas, whose captured
		// locals must be effectively final; the finally block reads editor[0] to close it.
		IEditorPart[] editor = new IEditorPart[1];
		IProfilerFunctionSample[] function = new IProfilerFunctionSample[1];
		try {
			IProfilerTarget target = (IProfilerTarget) launch.getDebugTargets()[0];
			IProfiler profiler = target.getProfiler();
			// Waits up to 10 seconds for the profiler to finish reading the file before the view
			// is given it.
			assertTrue(UiSupport.waitFor(profiler::isStopped, 10000));
			// Every dialog raised while the view is driven is collected here and checked below.
			List<String> dialogs = UiSupport.closingDialogs(() -> {
				com.alrarix.tools.ide.profiler.internal.ui.views.SampleView samples = (com.alrarix.tools.ide.profiler.internal.ui.views.SampleView) page
						.showView(IProfilerUIConstants.ID_SAMPLE_VIEW);
				// Setting the input directly ties the view to this launch's profiler.
				samples.getViewer().setInput(profiler);
				Table table = (Table) samples.getViewer().getControl();
				// Exactly one row is expected, since only main has hits.
				assertTrue(UiSupport.waitFor(() -> table.getItemCount() == 1, 5000));
				table.select(0);
				// Keeps the sample behind the row, because its line samples are removed later.
				function[0] = (IProfilerFunctionSample) table.getItem(0).getData();
				// Synthetic events in the order a real click gives: the selection first, then the
				// double click that opens the source.
				table.notifyListeners(SWT.Selection, new Event());
				table.notifyListeners(SWT.MouseDoubleClick, new Event());
				editor[0] = page.getActiveEditor();
				return null;
			});
			// The open must not have raised any dialog.
			assertEquals("[]", dialogs.toString()); //$NON-NLS-1$
			assertEquals("prof.c", editor[0].getEditorInput().getName()); //$NON-NLS-1$
			// the caret is on main's line, the ruler has the profiler column and the document the profiler's annotations
			UiSupport.sync(() -> {
				ITextEditor text = (ITextEditor) editor[0];
				// getStartLine is zero-based, so 1 is the second line of prof.c, where main is.
				int offset = ((org.eclipse.jface.text.ITextSelection) text.getSelectionProvider().getSelection()).getStartLine();
				assertEquals(1, offset);
				CompositeRuler ruler = (CompositeRuler) text.getAdapter(IVerticalRulerInfo.class);
				boolean column = false;
				// The profiler column must be among the composite ruler's decorators; column stays
				// true once any decorator matches.
				for (Iterator<?> it = ruler.getDecoratorIterator(); it.hasNext();)
					column |= it.next() instanceof ProfilerVerticalRulerColumn;
				assertTrue(column);
				// The profiler's own model is fetched from the document's annotation model
				// extension by its key and must hold at least one annotation after the open.
				ProfilerAnnotationModel model = (ProfilerAnnotationModel) ((IAnnotationModelExtension) text.getDocumentProvider()
						.getAnnotationModel(text.getEditorInput())).getAnnotationModel("QNXProfiler"); //$NON-NLS-1$
				assertTrue(model.getAnnotationIterator().hasNext());
				// the profiler reports main and its lines removed: their annotations go
				List<IProfilerElement> removed = new ArrayList<>(List.of(function[0].getLineSamples()));
				// List.of is immutable, so it is copied before main itself is added; removed then
				// holds every line sample plus the function.
				removed.add(function[0]);
				model.removeProfilerElements(removed.toArray(new IProfilerElement[0]));
				// Polls up to 5 seconds until the model has no annotation left.
				assertTrue(UiSupport.waitFor(() -> !model.getAnnotationIterator().hasNext(), 5000));
				return null;
			});
		} finally {
			// editor[0] stays null when nothing was opened; the lambda must return a value, which
			// closeEditor's result supplies, and the editor closes without saving.
			UiSupport.sync(() -> editor[0] == null || page.closeEditor(editor[0], false));
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			launch.getLaunchConfiguration().delete();
			project.delete(true, true, null);
		}
	}

	@Test
	public void preferencePageStoresReuseEditor() throws Exception {
		String id = "com.alrarix.tools.ide.profiler.ui.ProfilerPreferencePage"; //$NON-NLS-1$
		org.eclipse.jface.preference.IPreferenceStore store = ProfilerUIPlugin.getDefault().getPreferenceStore();
		// The initializer's default must be true before the page is opened.
		assertTrue(store.getDefaultBoolean(IProfilerUIConstants.PREF_REUSE_EDITOR));
		try {
			UiSupport.sync(() -> {
				// The dialog is filtered to this page alone, so getSelectedPage returns it.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null);
				try {
					dialog.create();
					org.eclipse.jface.preference.PreferencePage prefs = (org.eclipse.jface.preference.PreferencePage) dialog.getSelectedPage();
					// The first Button on the page is taken as the reuse-editor check box.
					Button reuse = UiSupport.find(prefs.getControl(), Button.class).get(0);
					assertTrue(reuse.getSelection());
					reuse.setSelection(false);
					// setSelection sends no event, so the Selection event is sent by hand for the
					// page's listener to see the change.
					reuse.notifyListeners(SWT.Selection, new Event());
					// performOk writes the page's values to the store and must return true.
					assertTrue(prefs.performOk());
				} finally {
					dialog.close();
				}
				return null;
			});
			// Read after the dialog has closed, so the value comes from the store itself.
			assertEquals(false, store.getBoolean(IProfilerUIConstants.PREF_REUSE_EDITOR));
		} finally {
			// Restores the default so later tests see the initializer's value.
			store.setToDefault(IProfilerUIConstants.PREF_REUSE_EDITOR);
		}
	}
}
