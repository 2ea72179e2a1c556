/*
 * Holds the split-pane container of a profiler editor and resolves the active pane's PaneInfo
 * through the container's active stack; a missing container, stack or pane yields null. The static
 * getUIModel obtains the model by adapting a workbench part to this class. When no model exists
 * yet and a listener is supplied, it registers a property listener that retries the adaptation on
 * property id 2. Once a model appears, that property listener removes itself and passes the model
 * to the caller's listener.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;

public class SystemProfilerEditorUIModel {
	
	/**
	 * Called once the model becomes available for the part it was registered on.
	 */
	public interface ISystemProfilerEditorUIModelListener{
		void modelAvailable(IWorkbenchPart part, SystemProfilerEditorUIModel model);
	}
	
	SplitedPanesContainer fSplitPaneContainer;
	public SystemProfilerEditorUIModel(SplitedPanesContainer cont){
		fSplitPaneContainer = cont;
	}
	public SplitedPanesContainer getSplitedPanesContainer(){
		return fSplitPaneContainer;
	}
	public StackedPanesContainer getActiveStackedPaneContainer(){
		if (fSplitPaneContainer == null) return null;
		return fSplitPaneContainer.getActiveStack();
	}
	public PaneInfo getActivePaneInfo(){
		StackedPanesContainer container = getActiveStackedPaneContainer();
		if (container == null) return null;
		return container.getPaneInfo();
	}
	
	/**
	 * Retrieves a SystemProfilerEditorUIModel from an eclipse IWorkbenchPart. If no model is available yet, returns null.*/
	public static SystemProfilerEditorUIModel getUIModel(IWorkbenchPart part){
		return getUIModel(part, null);
	}
	
	/**
	 * Retrieves a SystemProfilerEditorUIModel from an eclipse IWorkbenchPart. If no model is available yet, the  uiModelListener can be used to asynchronously
	 * retrieve the model when it is available*/
	public static SystemProfilerEditorUIModel getUIModel(final IWorkbenchPart part, ISystemProfilerEditorUIModelListener uiModelListener){
		// A null part yields null without registering anything.
		if (part == null) return null;
		SystemProfilerEditorUIModel model;
		model = part.getAdapter(SystemProfilerEditorUIModel.class);
		if (model != null) return model;
		if (uiModelListener == null) return null;
		final ISystemProfilerEditorUIModelListener userListener = uiModelListener;
		IPropertyListener listener = new IPropertyListener(){
			public void propertyChanged(Object source, int propId){
				// Only property id 2 triggers a retry; other ids are ignored and the listener
				// stays registered.
				if (propId != 2) return;
				final SystemProfilerEditorUIModel model =part.getAdapter(SystemProfilerEditorUIModel.class);
				if (model == null) return;
				// Removal happens before the callback, so the callback runs once per registration;
				// any exception it throws is swallowed.
				part.removePropertyListener(this);
				try{
					userListener.modelAvailable(part, model);
				}catch(Exception e){}
				
			}
		};
		part.addPropertyListener(listener);
		// Returns null even after registering, so the caller receives the model only through the
		// callback.
		return null;
	}
}
