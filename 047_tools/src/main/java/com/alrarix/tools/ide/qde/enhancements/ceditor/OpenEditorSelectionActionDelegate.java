/*
 * Opens the header named by the include directive that starts on the cursor's line in the active C
 * editor. run takes the editor that is active at that moment and passes it, if it is a CEditor, to
 * openAsHeaderFile. That method gets the editor's working copy and flattens its element tree. It
 * keeps only source elements of type 72 and picks the first one whose start offset lies on the
 * selection's start line. That element is wrapped in a one-off selection provider so that CDT's
 * OpenIncludeAction can open it. No state is kept between calls, and the other delegate methods do
 * nothing.
 */
package com.alrarix.tools.ide.qde.enhancements.ceditor;

import com.alrarix.tools.ide.qde.enhancements.EnhancementsPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.cdt.internal.core.model.SourceManipulation;
import org.eclipse.cdt.internal.ui.CFileElementWorkingCopy;
import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.cdt.internal.ui.editor.OpenIncludeAction;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.IWorkingCopyManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * This action delegate opens the file named by the include directive on the cursor line of the active C editor.
 */
public class OpenEditorSelectionActionDelegate implements IWorkbenchWindowActionDelegate {
	public OpenEditorSelectionActionDelegate() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Only the editor that is active when the action runs is used; nothing is kept from init.
		IEditorPart fEditor = EnhancementsPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// Editors other than C editors are ignored without any message.
		if (!(fEditor instanceof CEditor)) {
			return;
		}
		// Passing true makes the match actually open; with false the method would only report
		// whether an include sits on the cursor line.
		openAsHeaderFile((CEditor) fEditor, true);
	}

	/**
	 * Returns the working copy that the CDT working-copy manager has for the editor's input, or
	 * null when the editor is null or the manager has none.
	 */
	private IWorkingCopy getTranslationUnit(CEditor fEditor) {
		CFileElementWorkingCopy unit = null;
		if (fEditor != null) {
			IEditorInput editorInput = fEditor.getEditorInput();
			IWorkingCopyManager manager = CUIPlugin.getDefault().getWorkingCopyManager();
			return manager.getWorkingCopy(editorInput);
		}
		return unit;

	}

	/**
	 * Returns true when an include on the cursor line was found (and opened if execute is set).
	 * Returns false when there is no working copy, no selection, no include or no match, or when
	 * any exception is thrown inside the try.
	 */
	private boolean openAsHeaderFile(CEditor fEditor, boolean execute) {
		IWorkingCopy tu = getTranslationUnit(fEditor);
		if (tu == null) {
			return false;
		}
		ISelection currentSelection = fEditor.getSelectionProvider().getSelection();
		IDocument doc = fEditor.getDocumentProvider().getDocument(fEditor.getEditorInput());

		ITextSelection selection = (ITextSelection) currentSelection;
		if (selection == null) {
			return false;
		}
		// Only the start line is compared, so a selection spanning several lines matches the
		// include on its first line.
		int cursorLine = selection.getStartLine();
		int cursorPos = selection.getOffset();
		try {
			ArrayList allElements = new ArrayList();
			allElements.addAll(Arrays.asList(tu.getChildren()));
			// Flatten the element tree; children are inserted right after their parent
			for (int i = 0; i < allElements.size(); i++) {
				// The list grows during the loop and size() is read again on each pass, so nested
				// children are expanded as well, in pre-order: [A, B] where A has children a1 and
				// a2 becomes [A, a1, a2, B].
				ICElement element = (ICElement) allElements.get(i);
				// Elements that are not SourceManipulation are not expanded, so their children
				// never enter the list.
				if (!(element instanceof SourceManipulation)) {
					continue;
				}
				ICElement[] children = ((SourceManipulation) element).getChildren();
				if (children != null && children.length > 0) {
					allElements.addAll(i + 1, Arrays.asList(children));
				}

			}

			// This second pass drops every element except SourceManipulation elements of type 72,
			// and the survivors stay in document pre-order.
			for (Iterator iter = allElements.iterator(); iter.hasNext();) {
				ICElement element = (ICElement) iter.next();
				if (!(element instanceof SourceManipulation)) {
					iter.remove();
					continue;
				}
				switch (element.getElementType()) {
				case 72: // include elements are kept
					continue;
				}
				// Every other element type falls out of the switch and is removed here.
				iter.remove();
			}
			if (allElements.isEmpty()) {
				return false;
			}
			ICElement targetInclude = null;
			for (int i = 0; i < allElements.size(); i++) {
				ICElement element = (ICElement) allElements.get(i);
				int lineOffset = doc.getLineOfOffset(((SourceManipulation) element).getStartPos());
				if (lineOffset == cursorLine) {
					targetInclude = element;
					break;
				}
			}
			if (targetInclude == null) {
				return false;
			}
			if (execute) {
				IStructuredSelection cElementSelection = new StructuredSelection(targetInclude);
				// OpenIncludeAction reads its target from a selection provider, so this provider
				// always returns the single matched element and ignores listener and setSelection
				// calls.
				ISelectionProvider selectionProvider = new ISelectionProvider() {
					public ISelection getSelection() {
						return cElementSelection;
					}

					public void addSelectionChangedListener(ISelectionChangedListener listener) {
					}

					public void removeSelectionChangedListener(ISelectionChangedListener listener) {
					}

					public void setSelection(ISelection selection) {
					}
				};
				OpenIncludeAction openIncludeAction = new OpenIncludeAction(selectionProvider);
				openIncludeAction.run();
			}

		} catch (Exception e) {
			// getLineOfOffset can throw BadLocationException, and model calls can fail; every such
			// failure is reported as false.
			return false;
		}
		return true;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}
}
