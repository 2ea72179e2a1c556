/*
 * Command handler that shows the samples editor in the active workbench page, bringing an already
 * open one to the front instead of opening a second copy.
 */
package com.alrarix.tools.ide.welcome.samples;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenSamplesCommand extends AbstractHandler {
	
	public static final String ID = "com.alrarix.tools.ide.welcome.samples.OpenSamplesCommand"; //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// open editor
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		SamplesEditorInput input = new SamplesEditorInput();
		// Finding the editor works with a new input object because SamplesEditorInput treats every
		// instance as equal, so any open samples editor matches.
		IEditorPart editor = page.findEditor(input);
		if (editor != null) {
			page.activate(editor);
		} else {
			try {
				page.openEditor(input, "com.alrarix.tools.ide.welcome.samples"); //$NON-NLS-1$
			} catch (PartInitException e) {
				e.printStackTrace();
				// The PartInitException is kept as the cause, so the command framework receives
				// the real reason the editor failed to open.
				throw new ExecutionException("Could not open the samples editor", e); //$NON-NLS-1$
			}
		}
		return null;
	}

}
