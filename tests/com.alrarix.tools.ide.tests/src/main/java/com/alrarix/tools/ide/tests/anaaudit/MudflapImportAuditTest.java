package com.alrarix.tools.ide.tests.anaaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.core.model.MudflapModelRoot;
import com.alrarix.tools.ide.mudflap.ui.Activator;
import com.alrarix.tools.ide.mudflap.ui.importWizards.ImportWizard;
import com.alrarix.tools.ide.mudflap.ui.preferences.PreferenceConstants;
import com.alrarix.tools.ide.mudflap.ui.views.mfv.MudflapViolationsView;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The mudflap Import wizard opens a log chosen in the workspace, with the program given on
 * its page, in the violations view. The symbol loading API (BinaryLoader) the view hands the
 * program to resolves the log's backtrace address to the source file and line of the program, built
 * here with gcc. The duplicate limit set on the view's preference page reaches the open log.
 * The wizard's source lookup page is the QDE UI's SourceLookupPanel2.
 */
public class MudflapImportAuditTest {

	private static final String SOURCE = "char buf[4];\nvoid overrun(int i)\n{\n\tbuf[i] = 1;\n}\nint main(void)\n{\n\toverrun(8);\n\treturn 0;\n}\n"; //$NON-NLS-1$

	@Test
	public void wizardOpensTheLogWithTheProgramsSymbols() throws Exception {
		IProject project = UiSupport.project("mudflapImport"); //$NON-NLS-1$
		try {
			File dir = project.getLocation().toFile();
			Files.write(new File(dir, "prog.c").toPath(), SOURCE.getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
			File exe = new File(dir, "prog"); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-O0", "-no-pie", "-o", exe.getPath(), "prog.c").directory(dir).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			String symbols = new String(new ProcessBuilder("nm", exe.getPath()).start().getInputStream().readAllBytes(), StandardCharsets.US_ASCII); //$NON-NLS-1$
			long overrun = Long.parseLong(symbols.replaceAll("(?s).*?([0-9a-f]+) T overrun\n.*", "$1"), 16); //$NON-NLS-1$ //$NON-NLS-2$
			String frame = Long.toHexString(overrun + 8);
			String line = new String(new ProcessBuilder("addr2line", "-e", exe.getPath(), frame).start().getInputStream().readAllBytes(), //$NON-NLS-1$ //$NON-NLS-2$
					StandardCharsets.US_ASCII).trim().replaceAll(".*:", ""); //$NON-NLS-1$ //$NON-NLS-2$
			IFile log = project.getFile("prog.mudflap"); //$NON-NLS-1$
			log.create(new ByteArrayInputStream(("*******\nmudflap violation 1 (check/write): time=1300000000.5 ptr=0x404020 size=1\n" //$NON-NLS-1$
					+ "pc=0x401136 location=`prog.c:4:9 (overrun)' thread=1\n      ./prog(overrun+0x8) [0x" + frame + "]\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "number of nearby objects: 0\n").getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
			project.refreshLocal(IResource.DEPTH_ONE, null);

			ImportWizard wizard = new ImportWizard();
			WizardDialog dialog = UiSupport.sync(() -> {
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(log));
				WizardDialog d = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				d.setBlockOnOpen(false);
				d.open();
				fieldAfter(d.getShell(), "Executable File:").setText(exe.getPath()); //$NON-NLS-1$
				return d;
			});
			try {
				assertTrue(UiSupport.sync(wizard::canFinish));
				assertEquals("[]", UiSupport.closingDialogs(wizard::performFinish).toString()); //$NON-NLS-1$
			} finally {
				UiSupport.sync(dialog::close);
			}
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				assertTrue(UiSupport.waitFor(() -> page.findView(MudflapViolationsView.ID) != null, 5000));
				MudflapViolationsView view = (MudflapViolationsView) page.findView(MudflapViolationsView.ID);
				assertTrue(UiSupport.waitFor(() -> view.getViewer().getTree().getItemCount() == 1, 5000));
				MudflapModelRoot root = (MudflapModelRoot) view.getViewer().getInput();
				IBacktraceFrame first = ((IMudflapViolation) root.getViolations().iterator().next()).getBacktrace().getFrames()[0];
				assertNotNull("frame not resolved", first.getSourceFile()); //$NON-NLS-1$
				assertTrue(first.getSourceFile(), first.getSourceFile().endsWith("prog.c")); //$NON-NLS-1$
				assertEquals(Integer.parseInt(line), first.getSourceLine());

				// The preference page's duplicate limit is applied to the log open in the view
				try {
					PreferenceDialog prefs = PreferencesUtil.createPreferenceDialogOn(null,
							"com.alrarix.tools.ide.mudflap.ui.preferences.MudflapViewPreferencePage", null, null); //$NON-NLS-1$
					prefs.setBlockOnOpen(false);
					prefs.open();
					fieldAfter(prefs.getShell(), "Number of duplicate violations to keep").setText("3"); //$NON-NLS-1$ //$NON-NLS-2$
					for (Button button : UiSupport.find(prefs.getShell(), Button.class))
						if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
							button.notifyListeners(SWT.Selection, null);
					assertEquals(3, Activator.getDefault().getPreferenceStore().getInt(PreferenceConstants.PREF_DUP_MAX));
					assertEquals(3, ((MudflapModelRoot) view.getViewer().getInput()).getMaxDuplicateCount());
				} finally {
					Activator.getDefault().getPreferenceStore().setToDefault(PreferenceConstants.PREF_DUP_MAX);
				}
				page.hideView(view);
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}

	/** The text field that follows the label in its parent, as the field editors lay them out. */
	static Text fieldAfter(Control root, String label) {
		for (Label l : UiSupport.find(root, Label.class))
			if (label.equals(l.getText())) {
				Control[] siblings = l.getParent().getChildren();
				for (int i = java.util.Arrays.asList(siblings).indexOf(l) + 1; i < siblings.length; i++)
					if (siblings[i] instanceof Text)
						return (Text) siblings[i];
			}
		throw new AssertionError("no field " + label); //$NON-NLS-1$
	}
}
