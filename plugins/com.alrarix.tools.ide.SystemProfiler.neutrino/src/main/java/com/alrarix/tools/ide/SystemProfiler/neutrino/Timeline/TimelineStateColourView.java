/*
 * Lets the user edit state and CPU colour properties on private clones and push them to the live
 * properties only when asked. updateStateUI rebuilds a two-tab editor from the clones, and fetches
 * fresh clones through getClonedProperties when told to or when either clone is missing. Listeners
 * on the originals rebuild the editor when the live properties change, while listeners on the
 * clones mark the view dirty, which enables Apply and Revert. transferProperties writes the edits
 * back with the listeners detached, and menu actions import or export state colours as XML through
 * the inner container subclass.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.Timeline;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventsChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IEventsChangeListener;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.StatesColorsInterface;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUPropertiesInterface;
import com.alrarix.tools.ide.SystemProfiler.ui.views.TraceViewPart;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IActionBars;

public class TimelineStateColourView extends TraceViewPart {

	/**
	 * Parent whose children are all disposed and rebuilt on every updateStateUI call.
	 */
	Composite fStateComposite;
	/**
	 * Editor bound to the state clone, replaced on each rebuild; transferProperties uses the
	 * latest one to write edits into the original.
	 */
	StatesColorsInterface fStateUI;
	CPUPropertiesInterface fCPUUI;
	Button applyChanges;
	Button revertToCurrent;

	/**
	 * Live container from the trace event provider; it is null when there is no provider or
	 * container, or when getClonedProperties finds no CPU properties.
	 */
	EventPropertiesContainer fOriginalStateProperties;
	/**
	 * Working copy that the editor changes; it is set together with the original, and dispose and
	 * transferProperties rely on that when they remove listeners.
	 */
	EventPropertiesContainer fClonedStateProperties;
	CPUProperties fOriginalCPUProperties;
	CPUProperties fClonedCPUProperties;

	/**
	 * Set when the clones have changed since the last fetch or apply; it drives the "(dirty)"
	 * suffix and the save prompt.
	 */
	boolean fCloneIsDirty;

	Action fImportAction;
	Action fExportAction;

	IEventsChangeListener fOriginalPropertiesChangeListener = new IEventsChangeListener() {
		public void eventsChanged(EventsChangeEvent event) {
			// Events for other class ids are ignored. A live change refetches both clones and
			// rebuilds the editor, so pending edits are replaced once the save prompt in
			// getClonedProperties has run.
			if (event.ClassId != 4)
				return;
			updateStateUI(true);
		}
	};

	IEventsChangeListener fClonedPropertiesChangeListener = new IEventsChangeListener() {
		public void eventsChanged(EventsChangeEvent event) {
			// Edits to the clone only flag the view; nothing reaches the original until Apply.
			if (event.ClassId != 4)
				return;
			markDirty(true);
		}
	};

	IQPropertiesChangeListener fOriginalCPUPropertiesChangeListener = new IQPropertiesChangeListener() {
		public void propertyChanged(QPropertiesChangeEvent event) {
			// Unlike the state listener, this one has no class filter, so every CPU property
			// change rebuilds the editor.
			updateStateUI(true);
		}			
	};	

	IQPropertiesChangeListener fClonedCPUPropertiesChangeListener = new IQPropertiesChangeListener() {
		public void propertyChanged(QPropertiesChangeEvent event) {
			markDirty(true);
		}			
	};
	

	/**
	 * Creates the colour editing area and the apply/revert buttons.
	 */
	public void createPartControl(Composite parent) {
		// Two columns, so the buttons sit side by side under the editor area, which spans both.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(2, false));

		fStateComposite = new Composite(container, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		fStateComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		gridLayout.horizontalSpacing = 1;
		gridLayout.verticalSpacing = 1;
		fStateComposite.setLayout(gridLayout);

		applyChanges = new Button(container, SWT.NONE);
		applyChanges.setText("Apply Changes");
		applyChanges.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		applyChanges.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				transferProperties();
			}
		});
		// Both buttons start disabled, and only markDirty toggles them afterwards.
		applyChanges.setEnabled(false);
		
		revertToCurrent = new Button(container, SWT.NONE);
		revertToCurrent.setText("Revert to Current");
		revertToCurrent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		revertToCurrent.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				// Revert refetches the clones from the originals; because the view is dirty,
				// getClonedProperties first offers to export the unsaved edits.
				updateStateUI(true);
			}
		});
		revertToCurrent.setEnabled(false);

		// The buttons must exist before this first build, because getClonedProperties ends in
		// markDirty, which touches them.
		updateStateUI(true);

		createActions();
		attachMenuActions();

		setTraceViewType(0);
	}

	protected void createActions() {
		fImportAction = new Action("Import...") {
			public void run() {
				// The action does nothing while there is no state clone to import into.
				if (fClonedStateProperties == null)
					return;
				// Offers to export pending edits before the import overwrites them.
				promptUserForSave();
				FileDialog dialog = new FileDialog(getSite().getShell(), SWT.OPEN);
				String fileStr = dialog.open();
		    	// The dialog returns null when it is cancelled.
		    	if (fileStr == null || fileStr.length() == 0) return;
		    	importPreferences(fileStr);
			}
		};

		fExportAction = new Action("Export...") {
			public void run() {
				if (fClonedStateProperties == null)
					return;
				FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
				String fileStr = dialog.open();
		    	if (fileStr == null || fileStr.length() == 0) return;
		    	exportPreferences(fileStr);
			}
		};
	}

	protected void importPreferences(String fileStr) {
		// The file is loaded into a fresh container, so a failed load leaves the current clone
		// untouched and only shows an error.
		MyProperties lProperties = new MyProperties();
		if (!lProperties.myLoadFromXML(fileStr)) {
			MessageDialog.openError(getSite().getShell(), "Import Problem", "Problem importing preference file.  File not loaded");
			return;
		}

		if (fClonedStateProperties != null) {
			// Only these two properties are copied, once for each state id in
			// QNXProcessThread.states_ids; anything else in the file is ignored.
			String lProperty[] = { "State Line Color", "State Line Thickness" };
			EventClassProperties lTargetClassProperties = fClonedStateProperties.getEventClassProperties(4);
			EventClassProperties lSourceClassProperties = lProperties.getEventClassProperties(4);
			int lStateList[] = QNXProcessThread.states_ids;
			for (int i=0; i<lStateList.length; ++i) {
				EventProperties lTargetEventProperties;
				EventProperties lSourceEventProperties;	
				// A state that either container cannot supply is skipped with a console message;
				// the printed i is the list index, not the state id.
				try {
					lTargetEventProperties = lTargetClassProperties.getEventProperties(lStateList[i]);
					lSourceEventProperties = lSourceClassProperties.getEventProperties(lStateList[i]);
				} catch (Exception e) {
					System.out.println("Can't transfer for state " + i);
					continue;
				}
				for (int j=0; j<lProperty.length; ++j) {
					try {
						// Each property is copied in its own try, so a failure on the colour still
						// lets the thickness through. Writing into the clone can fire its listener
						// and mark the view dirty.
						Object o = lSourceEventProperties.getPropertyData(lProperty[j]);
						lTargetEventProperties.setPropertyData(lProperty[j], o);
					} catch (Exception e) {
						System.out.println("Can't transfer " + lProperty[j] + " for state " + i);
						continue;
					}
				}    				
			}
			// Passing false keeps the modified clone instead of refetching; the rebuild still
			// refetches if the CPU clone is null.
			updateStateUI(false);						
		} else {
			// With no clone, the loaded container becomes the original and its clone the working
			// copy; no listeners are attached on this path.
			fOriginalStateProperties = lProperties;
			fClonedStateProperties = (EventPropertiesContainer)lProperties.clone();
		}
	}

	protected void exportPreferences(String fileStr) {
		MyProperties lProperties = new MyProperties();
		// Only the state clone is written out; CPU colours are not exported.
		lProperties.transfert(fClonedStateProperties);
		if (!lProperties.mySaveToXML(fileStr))
			MessageDialog.openError(getSite().getShell(), "Export Problem", "Problem exporting preference file.  File not saved");		
	}


	protected void attachMenuActions() {
		IActionBars bars = getViewSite().getActionBars();
		IMenuManager mm = bars.getMenuManager();
		mm.add(fImportAction);
		mm.add(fExportAction);
	}

	protected void updateStateUI(boolean updateClonedProperties) {
		// Old children are disposed so that repeated calls do not stack tab folders.
		Control[] c = fStateComposite.getChildren();
		for (int i=0; i<c.length; ++i) {
			c[i].dispose();
		}
		TabFolder t = new TabFolder(fStateComposite, SWT.NONE);
		t.setLayoutData(new GridData(GridData.FILL_BOTH));

		TabItem ti = new TabItem(t,SWT.NONE);
		ti.setText("States");
		Composite stateComposite = new Composite(t,SWT.NONE); 
		stateComposite.setLayout(new GridLayout(1,true));    	    			
		ti.setControl(stateComposite);

		ti = new TabItem(t,SWT.NONE);
		ti.setText("CPUs");
		Composite cpuComposite = new Composite(t,SWT.NONE); 
		cpuComposite.setLayout(new GridLayout(1,true));    	    			
		ti.setControl(cpuComposite);

		// With false, the existing clones are reused, which keeps imported or unapplied edits,
		// unless either clone is missing.
		if (updateClonedProperties || fClonedStateProperties == null || fClonedCPUProperties == null)
			getClonedProperties();
		
		if (fClonedStateProperties == null) {
			Label label = new Label(stateComposite, SWT.NONE);
			label.setText("No state colour information available");
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));			
		} else {
			fStateUI = new StatesColorsInterface();
			fStateUI.createControls(stateComposite, fClonedStateProperties, 2);
		}
		
		if (fClonedCPUProperties == null) {
			Label label = new Label(cpuComposite, SWT.NONE);
			label.setText("No CPU colour information available");
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));			
		} else {
			fCPUUI = new CPUPropertiesInterface();
			fCPUUI.createControls(cpuComposite, fClonedCPUProperties, 1);
		}

		// Layout has to be redone because the children were added to a composite that is already
		// shown.
		fStateComposite.layout();
		fStateComposite.redraw();
	}

	protected String getContentDetailsPrefix() {
		return "Colors for";
	}

	protected String getExtraContentDetails() {
		// Appended after the prefix when updateContentDescription builds the title.
		if (fCloneIsDirty)
			return "(dirty)";
		return null;
	}

	protected void markDirty(boolean lDirty) {
		if (lDirty) {
			fCloneIsDirty = true;
			applyChanges.setEnabled(true);
			revertToCurrent.setEnabled(true);
		} else {
			fCloneIsDirty = false;
			applyChanges.setEnabled(false);
			revertToCurrent.setEnabled(false);
		}
		// Refreshes the description so that "(dirty)" appears or disappears along with the flag.
		updateContentDescription();
	}

	protected void promptUserForSave() {
		if (!fCloneIsDirty)
			return;

		// Yes runs the export action, which opens its own save dialog; with either answer the
		// caller then goes on to replace or overwrite the clones.
		if (MessageDialog.openQuestion(getSite().getShell(), "New Properties Defined", "Do you want to save your changes before switch?"))
			fExportAction.run();
	}

	/**
	 * Passes the focus request to the state composite.
	 */
	public void setFocus() {
		fStateComposite.setFocus();
	}

	public void dispose() {
		// The clone is set whenever the original is, so checking the original is enough to guard
		// both removals.
		if (fOriginalStateProperties != null) {
			fOriginalStateProperties.removeChangeListener(fOriginalPropertiesChangeListener);
			fClonedStateProperties.removeChangeListener(fClonedPropertiesChangeListener);
		}

		if (fOriginalCPUProperties != null) {
			fOriginalCPUProperties.removePropertiesChangeListener(fOriginalCPUPropertiesChangeListener);
			fClonedCPUProperties.removePropertiesChangeListener(fClonedCPUPropertiesChangeListener);
		}

		super.dispose();
	}

	/**
	 * Detaches listeners from the old pairs, offers to save, clears all four fields, then fetches
	 * new originals and clones. The state and CPU pairs are kept only together: if the CPU
	 * properties are missing, the state pair is dropped too and both tabs show their placeholder.
	 * markDirty(false) runs only when both pairs are set up.
	 */
	protected void getClonedProperties() {
		if (fOriginalStateProperties != null) {
			fOriginalStateProperties.removeChangeListener(fOriginalPropertiesChangeListener);
			fClonedStateProperties.removeChangeListener(fClonedPropertiesChangeListener);
		}

		if (fOriginalCPUProperties != null) {
			fOriginalCPUProperties.removePropertiesChangeListener(fOriginalCPUPropertiesChangeListener);
			fClonedCPUProperties.removePropertiesChangeListener(fClonedCPUPropertiesChangeListener);			
		}

		// The prompt must come before the clones are discarded; promptUserForSave returns at once
		// when the view is not dirty.
		if (fOriginalStateProperties != null || fOriginalCPUProperties != null)
			promptUserForSave();

		fClonedStateProperties = null;
		fOriginalStateProperties = null;
		fClonedCPUProperties = null;
		fOriginalCPUProperties = null;
		
		ITraceEventProvider lTEP = getTargetTraceEventProvider();
		if (lTEP == null)
			return;	

		fClonedStateProperties = null;
		// Only a non-null container is cloned and watched; otherwise both state fields stay null.
		fOriginalStateProperties = lTEP != null ? lTEP.getEventPropertiesContainer() : null;
		if (fOriginalStateProperties == null)
			return;
		fClonedStateProperties = (EventPropertiesContainer)fOriginalStateProperties.clone();
		fOriginalStateProperties.addChangeListener(fOriginalPropertiesChangeListener);
		fClonedStateProperties.addChangeListener(fClonedPropertiesChangeListener);

		// Looked up under this key from the core plugin's properties provider, and the result is
		// cast to CPUProperties.
		fOriginalCPUProperties = (CPUProperties)SystemProfilerCorePlugin.getDefault().getPropertiesProvider().getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu");
		if (fOriginalCPUProperties == null) {
			fOriginalStateProperties.removeChangeListener(fOriginalPropertiesChangeListener);
			fClonedStateProperties.removeChangeListener(fClonedPropertiesChangeListener);
			fClonedStateProperties = null;
			fOriginalStateProperties = null;
			return;
		}
		fClonedCPUProperties = (CPUProperties)fOriginalCPUProperties.clone();
		fOriginalCPUProperties.addPropertiesChangeListener(fOriginalCPUPropertiesChangeListener);
		fClonedCPUProperties.addPropertiesChangeListener(fClonedCPUPropertiesChangeListener);

		markDirty(false);
	}

	/**
	 * Listeners are detached while okPressed writes into the originals, so the write neither
	 * triggers a rebuild with refetch and prompt nor marks the view dirty; they are reattached
	 * afterwards and the dirty flag is cleared.
	 */
	protected void transferProperties() {		
		if (fOriginalStateProperties != null && fStateUI != null) {
			fOriginalStateProperties.removeChangeListener(fOriginalPropertiesChangeListener);
			fClonedStateProperties.removeChangeListener(fClonedPropertiesChangeListener);
			fStateUI.okPressed(fOriginalStateProperties);
			fOriginalStateProperties.addChangeListener(fOriginalPropertiesChangeListener);
			fClonedStateProperties.addChangeListener(fClonedPropertiesChangeListener);			
		}
		
		if (fOriginalCPUProperties != null && fCPUUI != null) {
			fOriginalCPUProperties.removePropertiesChangeListener(fOriginalCPUPropertiesChangeListener);
			fClonedCPUProperties.removePropertiesChangeListener(fClonedCPUPropertiesChangeListener);
			fCPUUI.okPressed(fOriginalCPUProperties);
			fOriginalCPUProperties.addPropertiesChangeListener(fOriginalCPUPropertiesChangeListener);
			fClonedCPUProperties.addPropertiesChangeListener(fClonedCPUPropertiesChangeListener);
		}
		markDirty(false);
	}

	/**
	 * Both branches rebuild with fresh clones taken from the new target's provider.
	 */
	protected void targetEditorChanged(SystemProfilerEditor editor) {
		if (editor == null) {
			updateStateUI(true);
			return;
		}

		updateStateUI(true);
	}

	/**
	 * Wraps the inherited XML load and save so that any exception becomes a false result for the
	 * import and export paths.
	 */
	class MyProperties extends EventPropertiesContainer {

		private static final long serialVersionUID = 1L;

		public boolean mySaveToXML(String fileStr) {
			try {
				saveToXMLFile(fileStr, true);
				return true;
			} catch (Exception e) {
				return false;
			}			
		}

		public boolean myLoadFromXML(String fileStr) {	
			try {
				loadFromXMLFile(fileStr);
				return true;
			} catch (Exception e) {
				return false;
			}			
		}
	}
	
}
