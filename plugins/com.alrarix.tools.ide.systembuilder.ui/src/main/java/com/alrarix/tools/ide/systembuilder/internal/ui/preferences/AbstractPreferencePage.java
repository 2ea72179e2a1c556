package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Support class for pages in the preferences and properties UIs.
 */
abstract class AbstractPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage, IWorkbenchPropertyPage,
		IBlockContainer {
	/**
	 * Element the property page was opened on. It is null on the workspace preference page, which
	 * makes getProject return null.
	 */
	private IAdaptable element;

	/**
	 * Created in createContents, so methods that use it must not run before the contents exist.
	 */
	private IPreferencesBlock block;

	/**
	 * Set by performDefaults and cleared by basicPerformDefaults, so the block's default revert
	 * and the page's own defaults handling run only once between them.
	 */
	private boolean reverting;

	/**
	 * Initializes me with the specified label.
	 * 
	 * @param title my display label
	 */
	public AbstractPreferencePage( String title ) {
		super(title);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		IProject project = getProject();
		
		// The block is created before any controls so that its initial enablement is known when
		// the checkbox is set up.
		block = createPreferencesBlock(project);
		
		Control result;
		
		// On the workspace page there is no project toggle, and the block fills the page by
		// itself.
		if (project == null) {
			result = block.createControl(parent);
		} else {
			Composite outer = new Composite(parent, SWT.NONE);
			outer.setLayout(new GridLayout(2, false));
			
			final Button enableCheck = new Button(outer, SWT.CHECK);
			enableCheck.setText("Enable project-specific settings");
			GridData data = new GridData();
			data.grabExcessHorizontalSpace = true;
			enableCheck.setLayoutData(data);
			enableCheck.setSelection(block.isEnabled());
			
			enableCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					block.setEnabled(enableCheck.getSelection());
					// Refresh so the block switches between showing its own values and the
					// workspace values.
					block.refresh();
				}
			});
			
			Link link = new Link(outer, SWT.NONE);
			link.setText("Configure <A>workspace settings</A>.");
			data = new GridData();
			data.horizontalIndent = 30;
			link.setLayoutData(data);
			
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					openWorkspacePrefs();
				}
			});
			
			Control contents = block.createControl(outer);
			data = new GridData(GridData.FILL_BOTH);
			data.horizontalSpan = 2;
			contents.setLayoutData(data);
			
			// The block's controls exist only now, so enablement is pushed once more. A SelfBlock
			// returns early when the state is unchanged, because createControl already applied it.
			block.setEnabled(enableCheck.getSelection());
			
			result = outer;
		}
		
		return result;
	}

	/**
	 * <p>
	 * Creates the compound of controls specific to me.  This default implementation
	 * throws an {@linkplain UnsupportedOperationException}, so subclasses that use
	 * the default {@linkplain SelfBlock} must override it; others override
	 * {@linkplain #createPreferencesBlock(IProject)} instead.
	 * </p>
	 * 
	 * @return the control created for my block
	 */
	protected Control selfCreateBlockControl(Composite parent) {
		throw new UnsupportedOperationException("Self-delegating page block used without overriding selfCreateBlockControl(Composite).");
	}
	
	/**
	 * Called to refresh the compound of controls specific to me from
	 * the model data.  This default implementation does nothing.
	 */
	protected void selfRefresh() {
		// pass
	}
	
	/**
	 * Default implementation of this hook: workspace-wide settings are
	 * enabled, project settings are disabled.  Subclasses may enable project
	 * settings that differ from the global defaults.
	 */
	protected boolean selfInitiallyEnabled() {
		if (getProject() == null) {
			// workspace-wide settings are always enabled
			return true;
		} else {
			// project-specific settings are disabled by default

			return false;
		}
	}
	
	/**
	 * <p>
	 * Default implementation assumes that there is an enable/disable toggle
	 * for project-specific settings.
	 * </p>
	 */
	protected boolean isShowDefaults() {
		// Valid only once createContents has created the block. On the workspace page a SelfBlock
		// is always enabled, so this is false there.
		return !block.isEnabled();
	}
	
	/**
	 * Creates a block of preference controls.  Subclasses may override
	 * to customize the block.  The default implementation creates a
	 * block that delegates to my own <tt>self*</tt> hooks.
	 * 
	 * @param project the project for which to create the preference controls
	 * @return the preferences block (not necessarily associated with the specified <tt>project</tt>)
	 */
	protected IPreferencesBlock createPreferencesBlock(IProject project) {
		return new SelfBlock();
	}
	
	/**
	 * Queries the page ID to use with my {@linkplain PreferenceDialog}s to open
	 * this page in the workspace (global) context.
	 * 
	 * @return my workspace page ID (for opening workspace settings when project-specific enabled)
	 */
	protected abstract String getPageID();
	
	/**
	 * Forwarding to my {@linkplain SelfBlock} delegate, if I have one.
	 * 
	 * @see #selfCreateBlockControl(Composite)
	 */
	protected void trackEnablement(Control control) {
		if (block instanceof SelfBlock) {
			((SelfBlock) block).trackEnablement(control);
		}
	}

	/**
	 * Forwarding to my {@linkplain SelfBlock} delegate, if I have one.
	 * 
	 * @see #selfCreateBlockControl(Composite)
	 */
	protected void trackEnablement(Viewer viewer) {
		trackEnablement(viewer.getControl());
	}
	
	/*
	 * Page Implementation
	 */
	
	@Override
	public boolean performOk() {
		// The block writes its values before the page's own OK handling runs.
		boolean result = block.apply();
		
		return (block instanceof SelfBlock) ? result : result && basicPerformOK();
	}

	protected boolean basicPerformOK() {
		return super.performOk();
	}
	
	@Override
	public boolean performCancel() {
		boolean result = block.revert();
		
		return (block instanceof SelfBlock) ? result : basicPerformCancel() && result;
	}

	protected boolean basicPerformCancel() {
		return super.performCancel();
	}
	
	@Override
	protected final void performDefaults() {
		// distinguish restore of global defaults from
		//   *running* restore of project-block defaults
		reverting = true;
		// A SelfBlock calls basicPerformDefaults from here, which clears the flag. Blocks that
		// don't call it leave the flag set, and the page runs it below instead.
		block.revertToDefaults();
		
		if (reverting) {
			basicPerformDefaults();
		}
	}

	protected void basicPerformDefaults() {
		// don't trigger another revert of the block
		reverting = false;
		
		super.performDefaults();
	}
	
	protected IProject getProject() {
		IAdaptable element = getElement();
		
		// Null when the page has no element or the element does not adapt to a project.
		return (element == null) ? null : element.getAdapter(IProject.class);
	}
	
	/*
	 * PreferencePage/IWorkbenchPropertyPage Implementation
	 */
	
	@Override
	public void init(IWorkbench workbench) {
		// pass
	}
	
	public IAdaptable getElement() {
		return element;
	}

	public void setElement(IAdaptable element) {
		this.element = element;
	}
	
	private void openWorkspacePrefs() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				getShell(), getPageID(), null, null);
		dialog.open();
		
		// Workspace values may have changed in that dialog, and a disabled project block displays
		// them.
		block.refresh();
	}
	
	/**
	 * Basic preference block that supports callback behaviour similar to
	 * page classes.
	 */
	protected class SelfBlock implements IPreferencesBlock {
		private final IBlockContainer container;

		private boolean enabled;
		
		/**
		 * Filled by trackEnablement while selfCreateBlockControl runs; controls are never removed.
		 */
		private List<Control> trackEnablement = Lists.newArrayList();
		
		/**
		 * Initializes me.
		 */
		protected SelfBlock() {
			container = AbstractPreferencePage.this;
			// This calls an overridable hook. Subclass fields are already set here, because blocks
			// are built in createContents, after the page's constructor.
			enabled = selfInitiallyEnabled();
		}
		
		public IProject getProject() {
			return AbstractPreferencePage.this.getProject();
		}
		
		protected final IBlockContainer getBlockContainer() {
			return container;
		}
		
		public void refresh() {
			selfRefresh();
		}
		
		public boolean apply() {
			return basicPerformOK();
		}

		public boolean revert() {
			return basicPerformCancel();
		}
		
		public void revertToDefaults() {
			basicPerformDefaults();
		}
		
		public Control createControl(Composite parent) {
			Control result = selfCreateBlockControl(parent);
			
			boolean enable = isEnabled();
			
			// Controls registered while building get the current enablement here, since setEnabled
			// only touches them on a change.
			for (Control next : trackEnablement) {
				next.setEnabled(enable);
			}
			
			return result;
		}
		
		protected void trackEnablement(Control control) {
			trackEnablement.add(control);
		}

		protected void trackEnablement(Viewer viewer) {
			trackEnablement(viewer.getControl());
		}
		
		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enable) {
			// An unchanged state means the tracked controls are left alone.
			if (enable != enabled) {
				enabled = enable;
			} else {
				return;
			}
			
			// propagate to tracked controls
			for (Control next : trackEnablement) {
				next.setEnabled(enable);
			}
		}
	}
}
