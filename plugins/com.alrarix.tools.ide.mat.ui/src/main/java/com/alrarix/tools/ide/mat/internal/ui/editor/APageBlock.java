/*
 * Base for a block of UI tied to an AMATPage. It keeps the owning page and a disposed flag that
 * dispose sets and isDispose reads. It also has a helper that switches a composite's cursor
 * between the system wait cursor and the default, always on the UI thread through syncExec.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

public class APageBlock {
	
	ILock pageLock = Job.getJobManager().newLock();
	
	private Cursor fCursorWait;

	private boolean fIsDispose = false;

	private AMATPage fPage;
	
	protected APageBlock(AMATPage page) {
		fPage = page;
	}

	protected  AMATPage getPage() { return fPage; }

	public boolean isDispose() { return fIsDispose; }

	public void dispose() { fIsDispose = true; }

	public  void reload() {}
	
	protected  void setBusyCursor(final Composite composite, final boolean isBusy) {
		if (composite.isDisposed()) return;
		if (isBusy) {
			composite.getDisplay().syncExec(new Runnable() { 
				public void run() { 
					// The wait cursor is a display-owned system cursor, so it is fetched once and
					// reused on later busy calls.
					if (fCursorWait == null) fCursorWait = composite.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
					composite.setCursor(fCursorWait);
					}});
		} else {
			composite.getDisplay().syncExec(new Runnable() { 
				public void run() {
					composite.setCursor(null);
				}});
		}
	}

}
