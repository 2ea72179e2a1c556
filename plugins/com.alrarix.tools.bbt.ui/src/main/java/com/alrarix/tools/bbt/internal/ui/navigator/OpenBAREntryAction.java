/*
 * Opens a selected file entry from inside a BAR archive and hands every other selection to a
 * wrapped fallback action, so enablement is the OR of the two. run extracts the entry through
 * BAREntryCache under a busy cursor. It then opens an editor on the extracted copy from the UI
 * thread and purges that copy when the editor closes or fails to open.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

class OpenBAREntryAction extends BaseSelectionListenerAction {
	private final BaseSelectionListenerAction commonOpen;
	private final ICommonViewerWorkbenchSite site;
	/**
	 * Holds the entry that run() will open; null means run() delegates to commonOpen.
	 */
	private BAREntry selectedEntry;

	OpenBAREntryAction(ICommonViewerWorkbenchSite site, BaseSelectionListenerAction commonOpen) {
		super(commonOpen.getText());
		this.site = site;
		this.commonOpen = commonOpen;
	}

	@SuppressWarnings("rawtypes")
	protected boolean updateSelection(IStructuredSelection s) {
		boolean result = false;

		// Cleared first so that an entry from an earlier selection can never be opened.
		selectedEntry = null;

		if (!s.isEmpty()) {
			// Only the first element is examined, so later file entries in a multi-selection are
			// ignored.
			Object selected = s.getFirstElement();
			if (selected instanceof BAREntry) {
				BAREntry entry = (BAREntry)selected;
				if (entry.kind() == IBBTNavigatorElement.Kind.FILE_ENTRY) {
					selectedEntry = entry;
					result = true;
				}
			}
		}

		// The fallback always sees the selection, even when an entry was found, so it stays
		// current when the next selection holds only workspace files.
		commonOpen.selectionChanged(s);
		result = result || commonOpen.isEnabled();

		return result;
	}

	/**
	 * Enablement follows the live state of the fallback as well as the entry, not only the value
	 * cached by updateSelection.
	 */
	public boolean isEnabled() {
		if (selectedEntry == null && !commonOpen.isEnabled()) {
			return false;
		}
		return true;
	}

	public boolean isHandled() {
		if (selectedEntry == null && !commonOpen.isHandled()) {
			return false;
		}
		return true;
	}

	public void run() {
		if (selectedEntry != null) {
			try {
				// busyCursorWhile runs the runnable off the UI thread behind a busy cursor, so
				// extracting a large entry doesn't freeze the workbench.
				site.getWorkbenchWindow().getWorkbench().getProgressService()
						.busyCursorWhile(new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						monitor.beginTask(Messages.OpenBAREntryAction_waitMsg,
								IProgressMonitor.UNKNOWN);
						try {
							openEntry();
						} finally {
							monitor.done();
						}
					}

				});
			} catch (InvocationTargetException ite) {
				Activator.error(ite.getTargetException());
			} catch (InterruptedException ie) {
				Activator.error(ie);
			}
		} else {
			commonOpen.run();
		}
	}

	private void openEntry() {
		try {
			final BAREntry entry = selectedEntry;
			// The cache extracts the entry's path from the BAR at its file-system location and
			// returns a URI for the copy. If it returns null, nothing opens.
			final URI uri = BAREntryCache.INSTANCE.extract(entry
					.getBARFile().getFile().getLocation(), entry.getPath());
			if (uri != null) {
				// Editors must be opened on the UI thread, and this code runs inside the
				// background runnable, so the work is posted with asyncExec.
				site.getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						IEditorInput input = new BAREntryEditorInput(entry, uri);
						final IEditorPart ed;
						try {
							IEditorDescriptor editorDescriptor = IDE.getEditorDescriptor(input.getName());
							if (editorDescriptor != null) {
								ed = IDE.openEditor(site.getPage(), input, editorDescriptor.getId());
								if (ed != null) {
									site.getPage().addPartListener(new IPartListener() {

										@Override
										public void partOpened(IWorkbenchPart part) {
										}

										@Override
										public void partDeactivated(IWorkbenchPart part) {
										}

										@Override
										public void partClosed(IWorkbenchPart part) {
											// Only the editor opened here triggers cleanup. The
											// listener removes itself, so it fires once and the
											// extracted copy is purged once.
											if (part.equals(ed)) {
												site.getPage().removePartListener(this);
												BAREntryCache.INSTANCE.purge(uri);
											}
										}

										@Override
										public void partBroughtToTop(IWorkbenchPart part) {
										}

										@Override
										public void partActivated(IWorkbenchPart part) {
										}

									});
								}
							}
						} catch (PartInitException ex) {
							Activator.error(ex);
							// A failed open leaves no editor to close, so the extracted copy is
							// purged at once.
							BAREntryCache.INSTANCE.purge(uri);
						}
					}
				});
			}
		} catch (Exception ex) {
			Activator.error(ex);
		}
	}


	/**
	 * @see org.eclipse.ui.actions.BaseSelectionListenerAction#getAccelerator()
	 */
	public int getAccelerator() {
		// This getter and those below mirror the fallback, so both open actions show the same
		// text, icons and accelerator.
		return commonOpen.getAccelerator();
	}

	/**
	 * @see org.eclipse.ui.actions.BaseSelectionListenerAction#getDescription()
	 */
	public String getDescription() {
		return commonOpen.getDescription();
	}

	/**
	 * @see org.eclipse.ui.actions.BaseSelectionListenerAction#getDisabledImageDescriptor()
	 */
	public ImageDescriptor getDisabledImageDescriptor() {
		return commonOpen.getDisabledImageDescriptor();
	}

	/**
	 * @see org.eclipse.ui.actions.BaseSelectionListenerAction#getHoverImageDescriptor()
	 */
	public ImageDescriptor getHoverImageDescriptor() {
		return commonOpen.getHoverImageDescriptor();
	}

	/**
	 * @see org.eclipse.ui.actions.BaseSelectionListenerAction#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return commonOpen.getImageDescriptor();
	}

	/**
	 * @see org.eclipse.ui.actions.BaseSelectionListenerAction#getMenuCreator()
	 */
	public IMenuCreator getMenuCreator() {
		return commonOpen.getMenuCreator();
	}

	/**
	 * @see org.eclipse.jface.action.Action#getStyle()
	 */
	public int getStyle() {
		return commonOpen.getStyle();
	}

	/**
	 * @see org.eclipse.ui.actions.BaseSelectionListenerAction#getText()
	 */
	public String getText() {
		return commonOpen.getText();
	}

	/**
	 * @see org.eclipse.ui.actions.BaseSelectionListenerAction#getToolTipText()
	 */
	public String getToolTipText() {
		return commonOpen.getToolTipText();
	}

}
