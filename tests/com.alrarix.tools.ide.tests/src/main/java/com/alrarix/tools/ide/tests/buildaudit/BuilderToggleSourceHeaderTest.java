/*
 * Builds a throwaway C project with src and include folders holding foo.c, its header foo.h and
 * bar.c, then runs the toggle on each file inside one UI-thread block. Editors opened on the
 * project's files are closed before the project is deleted, whatever the assertions find.
 */
package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * Navigate > Toggle Source/Header of the C/C++ editor opens the header a source file
 * includes under its own name, and the source of a header; a source file without such a header
 * opens nothing.
 */
public class BuilderToggleSourceHeaderTest {

	/** Runs the editor's Toggle Source/Header menu item; returns the file of the editor then active. */
	private static String toggle(IWorkbenchPage page, IFile file) throws Exception {
		// Opening in the C/C++ editor is a precondition: the menu path looked up next is only
		// searched in this editor's menu.
		IEditorPart editor = IDE.openEditor(page, file);
		assertEquals("org.eclipse.cdt.ui.editor.CEditor", editor.getSite().getId()); //$NON-NLS-1$
		IContributionItem item = editor.getEditorSite().getActionBars().getMenuManager()
				.findUsingPath("navigate/com.alrarix.tools.ide.qde.enhancements.ceditor.ToggleEditorAction"); //$NON-NLS-1$
		// The editor's action bars may hand back the contribution wrapped in a
		// SubContributionItem, so it is unwrapped to reach the action behind it.
		if (item instanceof SubContributionItem)
			item = ((SubContributionItem) item).getInnerItem();
		((ActionContributionItem) item).getAction().run();
		// The result comes from whichever editor is active after the action, so a toggle that
		// opens nothing leaves the file's own editor active and returns its own path, as
		// "src/bar.c" does below.
		return ((IFileEditorInput) page.getActiveEditor().getEditorInput()).getFile().getProjectRelativePath().toString();
	}

	@Test
	public void togglesBetweenSourceAndHeader() throws Exception {
		IProject project = UiSupport.project("toggleSH"); //$NON-NLS-1$
		try {
			CProjectNature.addCNature(project, null);
			project.getFolder("src").create(true, true, null); //$NON-NLS-1$
			project.getFolder("include").create(true, true, null); //$NON-NLS-1$
			IFile source = file(project, "src/foo.c", "#include <stdio.h>\n#include \"foo.h\"\nint foo(void) { return 1; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
			IFile header = file(project, "include/foo.h", "int foo(void);\n"); //$NON-NLS-1$ //$NON-NLS-2$
			// bar.c includes foo.h, but the header's name does not match its own, so it is the
			// case with no header to open.
			IFile alone = file(project, "src/bar.c", "#include \"foo.h\"\nint bar(void) { return foo(); }\n"); //$NON-NLS-1$ //$NON-NLS-2$
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					assertEquals("include/foo.h", toggle(page, source)); //$NON-NLS-1$
					assertEquals("src/foo.c", toggle(page, header)); //$NON-NLS-1$
					assertEquals("src/bar.c", toggle(page, alone)); //$NON-NLS-1$
				} finally {
					// Only editors on this project's files are collected, so editors open
					// beforehand stay open; closing without saving discards any edits.
					List<IEditorReference> mine = new ArrayList<>();
					for (IEditorReference ref : page.getEditorReferences())
						if (ref.getEditorInput() instanceof IFileEditorInput && ((IFileEditorInput) ref.getEditorInput()).getFile().getProject().equals(project))
							mine.add(ref);
					page.closeEditors(mine.toArray(new IEditorReference[0]), false);
				}
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}

	private static IFile file(IProject project, String path, String text) throws Exception {
		IFile file = project.getFile(path);
		file.create(new java.io.ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}
}
