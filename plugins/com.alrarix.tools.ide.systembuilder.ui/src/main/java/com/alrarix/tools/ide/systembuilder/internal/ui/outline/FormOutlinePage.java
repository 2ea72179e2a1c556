package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.SortAction;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * A <code>FormOutlinePage</code> is a {@link ContentOutlinePage} that is initialized
 * from an outline configuration for a formatted text control. It embeds a sort action
 * to allow the user to toggle the viewer sort order, and honours its preference for
 * this setting across reconfigurations.
 */
public abstract class FormOutlinePage extends ContentOutlinePage implements SortAction.PersistentCheckState {

	private IOutlineConfigurator configurator;
	/**
	 * The supplier defers the lookup, since the tree viewer does not exist yet when this field is
	 * initialised.
	 */
	private SortAction sortAction = new SortAction(new Supplier<StructuredViewer>() {
		@Override
		public StructuredViewer get() {
			return getTreeViewer();
		}}, this);
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		
		// Applies a configuration that was given before the viewer existed.
		if (configurator != null) {
			configure(configurator);
		}
	}
	
	@Override
	public void setActionBars(IActionBars actionBars) {
	    super.setActionBars(actionBars);
		actionBars.getToolBarManager().add(sortAction);
	}
	
	/**
	 * Configures me with the given <code>configurator</code>. If my viewer
	 * does not exist yet, the configuration is applied when it is created.
	 * 
	 * @param configurator my new configurator
	 */
	public void configure(IOutlineConfigurator configurator) {
		TreeViewer viewer = getTreeViewer();
		if (viewer != null) {
			if (this.configurator != null) {
				// The old configurator is released before its providers are replaced.
				this.configurator.disconnect(this);
			}
			// Clears the old comparator first so it is never applied to elements from the new
			// content provider.
			viewer.setComparator(null);
			viewer.setContentProvider(configurator.createContentProvider());
			viewer.setLabelProvider(configurator.createLabelProvider());
			viewer.setInput(configurator.getInput());
			// Handing the comparator to the sort action lets its check state decide whether the
			// viewer sorts.
			sortAction.setViewerComparator(configurator.createViewerComparator());
			configurator.connect(this);
		}
		
		// Stored even without a viewer, so createControl can apply it later.
		this.configurator = configurator;
	}
}
