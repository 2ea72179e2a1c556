/*
 * An Eclipse view that shows call stacks for the trace in the target profiler editor.
 * targetEditorChanged looks up the editor's CallStackExtractor and sets it as the tree input. Pane
 * events then push the editor's single-cycle selection into both providers, so the frames follow
 * the cursor, and they also update the highlighted elements. A toolbar check action attaches a
 * ViewerFilter that applies the window's active trace filter, and a filter-manager listener keeps
 * that filter current. Double-clicking a frame resolves its symbol and opens its source file at
 * the start line.
 */
package com.alrarix.tools.ide.SystemProfiler.callstack.views;

import com.alrarix.tools.ide.SystemProfiler.callstack.core.CallStackExtractor;
import com.alrarix.tools.ide.SystemProfiler.callstack.core.CallStackNode;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.views.TraceViewPart;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.utils.ui.editors.EditorUtility;

import java.util.Collection;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class CallStackView extends TraceViewPart {

	public CallStackView() {
		super();
	}

	public void createPartControl(Composite parent) {
		Composite root = createViewContents(parent);
		root.setLayoutData(new GridData(GridData.FILL_BOTH));
		root.setLayout(new FillLayout());
		fCallStackViewer = new TreeViewer(root, SWT.BORDER);
		
		// Only the background is overridden. Highlighted elements get a pale yellow colour,
		// created once on first use and disposed in dispose.
		fLabelProvider = new CallStackTreeLabelProvider() {
			public Color getBackground(Object element) {
				if (PaneInfo.shouldHighlightElement(element, fHighlightedElements)) {
					if (fHighlightColor == null) {
						fHighlightColor = new Color(fCallStackViewer.getTree().getDisplay(), 255, 255, 100);
					}
					return fHighlightColor;
				}
				return null;
			}
		};
		
		fCallStackViewer.setLabelProvider(fLabelProvider);
		fContentProvider = new CallStackTreeContentProvider();
		fCallStackViewer.setContentProvider(fContentProvider);
		
		fCallStackViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection sel = event.getSelection();
				if (sel instanceof IStructuredSelection && !sel.isEmpty()) {
					Object firstElement = ((IStructuredSelection) sel).getFirstElement();
					if (firstElement instanceof CallStackNode.ICallStackNodeDetails) {
						CallStackNode.ICallStackNodeDetails node = (CallStackNode.ICallStackNodeDetails) firstElement;
						// The double-click uses the editor's current point selection, not the
						// cycle stored in the providers; a range selection, or no selection, does
						// nothing.
						final ITimelineEditor editor = getTargetTimelineEditor();
						if (editor == null) return;
						
						ITimeRangeSelection ts = editor.getSelectedRange();
						if (ts != null && !ts.isRangeSelection()) {
							ICodeSymbol functionDetails = CallStackTreeLabelProvider.getFunctionDetails(node, editor.getEventProvider().getEventByCycle(ts.getStartCycle()));
							if (functionDetails != null && functionDetails.getFilenameStr() != null) {
								try {
									// Failures to open or locate the file are reported in an error
									// dialog on the view's shell rather than thrown.
									EditorUtility.openInEditor(new Path(functionDetails.getFilenameStr()), functionDetails.getStartLine(), true);
								} catch (PartInitException e) {
									MessageDialog.openError(parent.getShell(), "Error", e.getMessage());
								} catch (EditorUtility.CannotLocateResourceException e) {
									MessageDialog.openError(parent.getShell(), "Error", e.getMessage());
								}
							}
						}
					}
				}
			}
		});

		fViewerFilter = new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Non-trace elements such as stack frames always pass, so the filter can only hide
				// owners.
				if (element instanceof ITraceElement == false) return true;

				ITraceElement traceElement = (ITraceElement) element;
				if (fTraceFilter != null) {
					return fTraceFilter.select(traceElement);
				}
				return true;
			}	
		};
		
		
		// Both callbacks respond only to this view's own window and refresh only while tracking is
		// checked.
		fTraceFilterManagerListener = new TraceFilterUIManagerListener() {
			public void activeFilterModified(Object hint, int changeType, Collection<IWorkbenchWindow> windows) {
				if (windows.contains(getSite().getWorkbenchWindow()) && fCallStackViewer != null && fTrackFilterAction != null && fTrackFilterAction.isChecked()) {
					fCallStackViewer.refresh();
				}	
			}
			
			public void filterActivated(ITraceFilterManager.TraceFilterDefinition newFilter, ITraceFilterManager.TraceFilterDefinition oldFilter, IWorkbenchWindow window) {
				if (getSite().getWorkbenchWindow().equals(window)) {
					// The new filter is recorded even while tracking is off, so turning tracking
					// on later applies the latest filter.
					fTraceFilter = newFilter.getFilter();
					if (fCallStackViewer != null && fTrackFilterAction != null && fTrackFilterAction.isChecked()) {
						fCallStackViewer.refresh();
					}
				}
			}
		};

		ITraceFilterUIManager.INSTANCE.addListener(fTraceFilterManagerListener);
		// Starting from the window's current filter means tracking works before any activation
		// event arrives.
		fTraceFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(getSite().getWorkbenchWindow()).getFilter();

		configureActions();
		
		advertiseContributions();
		setTraceViewType(0);
	}
	
	protected void advertiseContributions() {
		MenuManager manager = new MenuManager();
		// The menu is rebuilt on each show with just the standard group markers, so other plug-ins
		// contribute through the registered menu.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				mgr.add(new GroupMarker("additions"));
				mgr.add(new GroupMarker("additions-end"));
			}
		});

		Menu menu = manager.createContextMenu(fCallStackViewer.getControl());	
		fCallStackViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(manager, fCallStackViewer);
		// Making the viewer the site's selection provider exposes its selection to the workbench.
		getSite().setSelectionProvider(fCallStackViewer);
	}
	
	public void dispose() {
		if (fHighlightColor != null) fHighlightColor.dispose();
		ITraceFilterUIManager.INSTANCE.removeListener(fTraceFilterManagerListener);
		super.dispose();
	}
	
	public void setFocus() {
		fCallStackViewer.getControl().setFocus();
	}
	
	public void infoChanged(PaneInfoEvent e) {
		super.infoChanged(e);
		// Each flag bit is tested separately, so one event can trigger several updates.
		if ((e.type & 0x20) != 0) {
			updateCycleSelection();
		}
		if ((e.type & 0x2000) != 0) {
			updateHighlightedTraceElements();
		}
		if ((e.type & 0x4000) != 0) {
			fCallStackViewer.refresh();
		}
	}

	protected void updateHighlightedTraceElements() {
		ITimelineEditor editor = getTargetTimelineEditor();
		// With no target editor, the previous highlights are kept.
		if (editor == null) return;
		fHighlightedElements = editor.getHighlightedTraceElements();
		fCallStackViewer.refresh();
	}
	
	protected void configureActions() {
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		
		// The action starts unchecked, so no filtering happens until the user turns it on;
		// checking adds the filter and unchecking removes it.
		fTrackFilterAction = new Action("Track Editor Filter", IAction.AS_CHECK_BOX) {
			public void run() {
				if (isChecked()) {
					fCallStackViewer.addFilter(fViewerFilter);
				}
				else {
					fCallStackViewer.removeFilter(fViewerFilter);
				}
			}
		};
		fTrackFilterAction.setToolTipText("Synchronize with editor filters");
		fTrackFilterAction.setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("SYNC_IMAGE"));
		toolBarManager.add(fTrackFilterAction);
	}
	
	protected void updateCycleSelection() {
		ITimelineEditor editor = getTargetTimelineEditor();
		// With no editor, only the label provider's event provider is cleared; the content focus
		// stays as it was.
		if (editor == null) {
			fLabelProvider.setEventProvider(null);
			return;	
		}
		ITimeRangeSelection ts = editor.getSelectedRange();
		// Range selections leave the previous focus in place.
		if (ts != null && !ts.isRangeSelection()) {
			fContentProvider.setPositionFocus(ts.getStartCycle());
			fLabelProvider.setPositionFocus(ts.getStartCycle());
			fLabelProvider.setEventProvider(editor.getEventProvider());
		}
	}
	
	protected String getExtraContentDetails() {
		return fLoadDetail;
	}
	
	protected synchronized void targetEditorChanged(SystemProfilerEditor newTargetEditor) {
		// setInput makes the content provider reset its focus to -1, and updateCycleSelection
		// below restores it from the editor.
		CallStackExtractor extractor = newTargetEditor == null ? null : ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(CallStackExtractor.class, newTargetEditor.getTraceEventProvider());
		fLoadDetail = null;
		if (extractor == null) {
			// An empty-array input leaves the content provider without an extractor, so the tree
			// is empty.
			fCallStackViewer.setInput(new Object[0]);
		}
		else {
			fCallStackViewer.setInput(extractor);

			if (extractor.getCallStackOwners().length == 0) {
				// This message reaches the view through getExtraContentDetails.
				fLoadDetail = "No thread call stack information in log";
			}
		}
		updateCycleSelection();
		updateHighlightedTraceElements();
		updateContentDescription();

		SystemProfilerEditorUIModel model = getTargetUIModel();
		PaneInfo paneInfo = model == null ? null : model.getActivePaneInfo();
		updatePaneInfoListener(paneInfo);
		updateContentDescription();
	}
	
	TreeViewer fCallStackViewer;
	ViewerFilter fViewerFilter;
	CallStackTreeContentProvider fContentProvider;
	CallStackTreeLabelProvider fLabelProvider;
	
	IAction fTrackFilterAction;
	ITraceFilter fTraceFilter;
	ITraceFilterUIManagerListener fTraceFilterManagerListener;
	String fLoadDetail;
	Color fHighlightColor;
	/**
	 * These are the elements the editor currently highlights, and the label provider's background
	 * reads them.
	 */
	ITraceElement[] fHighlightedElements;
	Job fCurrentUpdateJob;
}
