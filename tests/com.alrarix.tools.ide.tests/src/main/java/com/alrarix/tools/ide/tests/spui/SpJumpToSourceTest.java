/*
 * Compiles a small C program with gcc into the project's bin folder, reads the address of work()
 * with nm, and reads that address's source line with addr2line. It then writes a trace whose last
 * event carries the address. With address translation on, bin as the binary folder and a signature
 * mapping "app" to the file, the action delegate is given two selections in turn. The test then
 * checks that run opened app.c with that line selected. gcc, nm and addr2line must be found on the
 * PATH for ProcessBuilder to start them.
 */
package com.alrarix.tools.ide.tests.spui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.actions.JumpToSourceActionDelegate;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * "Show Source" on an interrupt whose address lies in a program built here with gcc
 * (address translation on for the trace) opens the program's source and selects the line; on an
 * event with no address it stays disabled.
 */
public class SpJumpToSourceTest {

	@Test
	public void showSourceSelectsTheInterruptedLine() throws Exception {
		IProject project = UiSupport.project("spuisource"); //$NON-NLS-1$
		IEditorPart[] editor = new IEditorPart[1];
		try {
			IFolder bin = project.getFolder("bin"); //$NON-NLS-1$
			// Forced, and created locally as well as in the workspace.
			bin.create(true, true, null);
			IFile source = bin.getFile("app.c"); //$NON-NLS-1$
			source.create(new ByteArrayInputStream("int work(int x)\n{\n\treturn x * 2;\n}\n\nint main(void)\n{\n\treturn work(21);\n}\n" //$NON-NLS-1$
					.getBytes(StandardCharsets.US_ASCII)), true, null);
			// linked where the target's programs load, as the trace's addresses are 32 bits
			Process gcc = new ProcessBuilder("gcc", "-g", "-O0", "-no-pie", "-Wl,-Ttext-segment=0x8000000", "-o", "app", "app.c") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					.directory(bin.getLocation().toFile()).inheritIO().start();
			// An exit code of 0 means the program was built; inheritIO sends gcc's output to the
			// test's own console.
			assertEquals(0, gcc.waitFor());
			String symbols = new String(new ProcessBuilder("nm", "app").directory(bin.getLocation().toFile()).start() //$NON-NLS-1$ //$NON-NLS-2$
					.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
			// The regex keeps the hex address on the "T work" line of nm's output and drops the
			// rest. Adding 4 puts the address inside work() past its first byte: for example
			// "08000420 T work" gives 0x08000424. parseUnsignedInt accepts addresses above
			// Integer.MAX_VALUE.
			int work = Integer.parseUnsignedInt(symbols.replaceAll("(?s).*?([0-9a-f]+) T work\n.*", "$1"), 16) + 4; //$NON-NLS-1$ //$NON-NLS-2$
			// addr2line prints "file:line", so the greedy ".*:" removes everything up to the last
			// colon: ".../app.c:3" becomes "3".
			String line = new String(new ProcessBuilder("addr2line", "-e", "app", Integer.toHexString(work)).directory(bin.getLocation().toFile()).start() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim().replaceAll(".*:", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// gcc wrote app outside the workspace API, so bin is refreshed for the workspace to
			// see it.
			bin.refreshLocal(IResource.DEPTH_ONE, null);

			// process 100 "app" runs its thread 1, which is interrupted inside work()
			int[] app = SpUi.name("app"); //$NON-NLS-1$
			IFile kev = project.getFile("source.kev"); //$NON-NLS-1$
			// The event at cycle 1030 carries work as its last word; the selections below use the
			// events at 1020 and 1030.
			ITraceEventProvider provider = SpUi.load(kev, new int[] { 1, 1, 1000, 0, 0 }, new int[] { 4, 192, 1010, 1, 100, app[0], app[1] },
					new int[] { 4, 1, 1020, 100, 1 }, new int[] { 3, 1, 1030, 5, work });
			// Translation on for this trace, bin searched for binaries, and the name "app" matched
			// to the file app.
			AddressTranslationUtil.setAddressTranslationEnabled(kev, true);
			AddressTranslationUtil.storeBinaryContainerLocations(kev, new IContainer[] { bin });
			AddressTranslationUtil.storeExecutionSignatures(kev, new ExecutionSignature[] { new ExecutionSignature("app", "app") }); //$NON-NLS-1$ //$NON-NLS-2$

			JumpToSourceActionDelegate delegate = new JumpToSourceActionDelegate();
			// A bare Action stands in for the menu item whose enablement the delegate sets.
			Action action = new Action() {
				// the popup menu's action
			};
			UiSupport.sync(() -> {
				// The event at 1020 carries no address, so the action must stay disabled; at 1030
				// it is enabled.
				delegate.selectionChanged(action, new StructuredSelection(provider.getEventByCycle(1020)));
				assertFalse(action.isEnabled());
				delegate.selectionChanged(action, new StructuredSelection(provider.getEventByCycle(1030)));
				assertTrue(action.isEnabled());
				delegate.run(action);
				IWorkbenchPage page = SpUi.window().getActivePage();
				editor[0] = page.getActiveEditor();
				assertEquals(source, editor[0].getEditorInput().getAdapter(IFile.class));
				ITextEditor text = (ITextEditor) editor[0];
				IDocument document = text.getDocumentProvider().getDocument(text.getEditorInput());
				ITextSelection selection = (ITextSelection) text.getSelectionProvider().getSelection();
				// addr2line counts lines from 1 and IDocument from 0, hence the -1. The selection
				// must start on that line and span its full length, which excludes the line
				// delimiter.
				assertEquals(Integer.parseInt(line) - 1, document.getLineOfOffset(selection.getOffset()));
				assertEquals(document.getLineInformation(Integer.parseInt(line) - 1).getLength(), selection.getLength());
				return null;
			});
		} finally {
			// Closes the editor without saving, if one was opened, before the project is deleted.
			UiSupport.sync(() -> editor[0] == null || editor[0].getSite().getPage().closeEditor(editor[0], false));
			project.delete(true, true, null);
		}
	}
}
