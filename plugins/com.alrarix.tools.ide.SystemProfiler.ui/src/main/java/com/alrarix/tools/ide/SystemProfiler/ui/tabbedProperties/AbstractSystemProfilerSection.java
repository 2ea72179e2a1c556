package com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Provides a skeleton implementation for sections appearing in the System Profiler
 * tabbed properties view.  Takes care of panel handling and switching from and to
 * panels that contains just a "Please select a loaded trace file." label if there is
 * currently no trace provider available.
 * 
 *
 */
public abstract class AbstractSystemProfilerSection extends AbstractPropertySection implements IPropertyChangeListener {

	/**
	 * The stack layout of the root composite.
	 */
	private StackLayout stack;
	
	/**
	 * The not loaded composite (shown if trace is not loaded).
	 */
	private Composite notLoadedComposite;
	
	/**
	 * The loaded composite (shown if trace is loaded).
	 */
	private Composite loadedComposite;
	
	/**
	 * The root composite.
	 */
	private Composite rootComposite;
	
	/**
	 * The editor this section is registered with as a part property listener, or null when there
	 * is none. setInput replaces it and dispose clears it.
	 */
	private SystemProfilerEditor editor;
	
	/**
	 * Once set, setInput and propertyChange return at once. Nothing clears it again.
	 */
	private boolean disposed = false;
	
	/**
	 * Returns the kernel trace editor for which the properties are currently 
	 * being displayed.
	 * @return
	 */
	public SystemProfilerEditor getTargetEditor() {
		return editor;
	}
	/**
	 * Creates the section's controls to edit a trace file's properties.  The parent 
	 * composite has a stack layout.  Implementers should fill in the contents for the
	 * returned composite.
	 * @param formComposite The parent to create the properties in
	 */
	public abstract Composite createSectionControls(Composite formComposite);
	
	/**
	 * Called when the target editor changes.  The editor may be null.
	 * @param editor
	 */
	public abstract void targetEditorChanged(SystemProfilerEditor editor);
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		
		// Stack layout to flip between trace loaded (show properties) 
		// and trace not loaded (show just a descriptive label)
		stack = new StackLayout();
		// With the stack layout, only the child named as topControl is shown. The other child
		// stays created but hidden.
		rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayout(stack);
		rootComposite.setBackground(parent.getBackground());
		
		// Fill in the not loaded composite (no trace loaded)
		notLoadedComposite = new Composite(rootComposite, SWT.NONE);
		notLoadedComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		notLoadedComposite.setLayout(new GridLayout(1, false));
		notLoadedComposite.setBackground(parent.getBackground());
		Label label = new Label(notLoadedComposite, SWT.NONE);
		label.setText("Please select a loaded trace file.");
		label.setBackground(parent.getBackground());
		
		// Fill in the loaded composite (trace loaded)
		loadedComposite = createSectionControls(rootComposite);
		
		// Default is the not loaded composite
		stack.topControl = notLoadedComposite;
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		
		// After dispose, new input is ignored so the section's controls are not touched again.
		if (disposed)
			return;
		
		// Use the part if it is a System Profiler editor, otherwise the active editor
		SystemProfilerEditor newEditor = part instanceof SystemProfilerEditor ? 
				(SystemProfilerEditor) part : SystemProfilerEditor.getActiveEditor();
		
		// If we haven't changed editors, we don't have to do anything
		if (newEditor == editor)
			return;

		// Unregister from old editor and register as listener to the new one
		if (editor != null)
			editor.removePartPropertyListener(this);
		// The old editor is unregistered before the field is replaced, so the field always names
		// the editor being listened to.
		editor = newEditor;
		if (editor != null)
			editor.addPartPropertyListener(this);

		// Subclasses refill their contents for the new editor first, and only then is the loaded
		// or not-loaded panel picked.
		targetEditorChanged(editor);
		updateUI(editor);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (disposed)
			return;
		
		// Monitor provider loaded event for changes
		if (event.getProperty().equals("providerLoaded")) {
			// The panel choice uses the event source, which is cast to SystemProfilerEditor. The
			// refill uses the stored editor, because the provider may only exist now that loading
			// has finished.
			updateUI((SystemProfilerEditor) event.getSource());
			targetEditorChanged(editor);
		}
	}
	
	/**
	 * Updates the user interface to match the state of the specified editor and the
	 * properties of its associated loaded trace.
	 * @param editor
	 */
	private void updateUI(SystemProfilerEditor editor) {
		boolean isLoaded = false;
		
		if (editor != null) {
			// parseBoolean yields false for null or any text other than "true" (any case). A
			// missing property therefore counts as not loaded.
			isLoaded = Boolean.parseBoolean(editor.getPartProperty("providerLoaded"));
		}
		// Flip between loaded/not loaded state depending on the trace
		stack.topControl = isLoaded ? loadedComposite : notLoadedComposite;
		// Without a new layout pass, changing topControl does not show the other panel.
		rootComposite.layout();
	}
	
	@Override
	public void dispose() {
		// Sets the flag and unregisters from the editor. Later calls to setInput and propertyChange become no-ops.
		disposed = true;
		if (editor != null)
			editor.removePartPropertyListener(this);
		editor = null;
	}
}
