package com.alrarix.tools.ide.SystemProfiler.ui.preferences;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.provider.PropertiesProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesUI;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Represents the kernel traces preference page.  It hosts a drop down menu that allows users to select the set of preferences applied to the analysis modules.
 *
 */
public class PropertiesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The combo items and the propertiesCtrls, propertiesUIs and propertiesIds lists run in
	 * parallel. Entry i of each list belongs to combo item i, and all four are appended together
	 * in createPropertiesStack. propertiesClones is looked up by id, not by index.
	 */
	protected Combo propertiesNames;
	protected ArrayList propertiesCtrls;
	protected ArrayList propertiesUIs;
	protected ArrayList propertiesIds;
	protected ArrayList propertiesClones;
	protected Composite stackCtrl = null;
	protected StackLayout stackLayout = null;
	
	
	/**
	 * Builds the Properties page
	 */
	public PropertiesPage() {		
		// The contributed UIs build their controls on these clones. performApply passes the
		// registered properties, not the clone, to okPressed.
		propertiesClones = new ArrayList();		
		propertiesCtrls = new ArrayList();		
		propertiesUIs = new ArrayList();
		propertiesIds = new ArrayList();
	}
	
	/**
	 * Empty function, Eclipse requires this function though.
	 */
	public void init(IWorkbench workbench) {		
	}
	
	/**
	 * Called by UI framework to create controls for preference page.
	 *  @param parent The parent container object.
	 */
	protected Control createContents(Composite parent) {
		Composite composite;
		GridLayout layout;
		composite = new Composite(parent, SWT.NONE);
		
		layout = new GridLayout(1,true);
		layout.marginTop = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
		
		// This must run before createPropertiesStack, because the stack adds its items to the
		// propertiesNames combo created here.
		createPropertiesInfo(composite);
		// If a contributed UI class fails to load, the error is only printed. Entries added before
		// the failure stay in the combo and lists.
		try {
			createPropertiesStack(composite);
		} catch(CoreException e) {
			e.printStackTrace();
		}
		
		// Shows the first stack entry, matching the select(0) done in createPropertiesStack.
		if (!propertiesIds.isEmpty()) {
			updatePropertiesInfo(0);
		}
		
		return composite;
	}
	
	/**
	 * Creates drop down menu for kernel tracing preference page.
	 * 
	 * @param parent Parent container object.
	 */
	protected void createPropertiesInfo(Composite parent) {
		Composite composite;
		GridLayout layout;
		composite = new Composite(parent, SWT.NONE);
		layout = new GridLayout(2,false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		composite.setFont(parent.getFont());
		
		createPropertiesNames(composite);
	}

	/**
	 * Creates the drop down menu to select the set of properties
	 *  @param parent Parent container object
	 */
	protected void createPropertiesNames(Composite parent) {
		Label label;

		label = new Label(parent, SWT.WRAP);
		label.setText("Name:");
		label.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));

		propertiesNames = new Combo(parent, SWT.DEFAULT);
		propertiesNames.setLayoutData(new GridData(SWT.FILL | GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER));
		propertiesNames.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The combo index is used directly as an index into propertiesCtrls. This holds
				// only while items and list entries are added in step.
				updatePropertiesInfo(((Combo)e.widget).getSelectionIndex() );
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Creates region of preference dialog that allows user to set the preferences of different modules
	 *  @param parent Parent container object.
	 */
	protected void createPropertiesStack( Composite parent ) throws CoreException {
		// Each "interface" element contributes one entry and is read through its propertiesId,
		// class, menuPath and name attributes.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint( "com.alrarix.tools.ide.SystemProfiler.ui.PropertiesUI" ); //$NON-NLS-1$
		IConfigurationElement [] cnfElements = extensionPoint.getConfigurationElements();
		SystemProfilerProperties cloneProperties = null;
		SystemProfilerPropertiesUI cloneUI = null;
		String propertiesId = null;
		stackCtrl = new Composite( parent, SWT.NONE );
		stackCtrl.setLayoutData(new GridData(GridData.FILL_BOTH ));
		stackLayout = new StackLayout();
		stackCtrl.setLayout( stackLayout );
		for( int i = 0; i < cnfElements.length; i++) {
			if( cnfElements[i].getName().equals("interface") ) { //$NON-NLS-1$
				propertiesId = cnfElements[i].getAttribute("propertiesId"); //$NON-NLS-1$
				cloneProperties = getPropertiesClone( propertiesId );
				// Elements whose properties clone is null add no combo item and no list entries,
				// so the parallel lists stay aligned.
				if( cloneProperties != null ) {
					cloneUI = (SystemProfilerPropertiesUI) cnfElements[i].createExecutableExtension("class"); //$NON-NLS-1$
					Composite childComp = new Composite( stackCtrl, SWT.NONE );
					GridLayout layout = new GridLayout( 1, false );
					layout.marginRight = 0;
					layout.marginLeft = 0;
					layout.marginHeight = 0;
					layout.marginBottom = 0;
					childComp.setLayout( layout );
					cloneUI.createControls( childComp, cloneProperties, 1 );
					// A menuPath of "Trace" and a name of "Timing" give the item "Trace , Timing".
					propertiesNames.add(cnfElements[i].getAttribute("menuPath") + " , " + cnfElements[i].getAttribute("name"));  //$NON-NLS-1$ //$NON-NLS-2$ 
					propertiesCtrls.add( childComp );
					propertiesUIs.add( cloneUI );
					propertiesIds.add( propertiesId );
				}
			}
		}
		propertiesNames.select( 0 );
	}
	
	/**
	 * Helper function to set the correct "page" of preference page.
	 *  @param index Preference page number.
	 */
	protected void updatePropertiesInfo( int index ) {
		// StackLayout shows only topControl. layout(true) is needed for the switch to become
		// visible.
		stackLayout.topControl = (org.eclipse.swt.widgets.Composite)propertiesCtrls.get( index );
		stackCtrl.layout(true);
	}
	
	/**
	 * Applies the changes to the selected component
	 */
	protected void performApply() {	
		// Only the entry currently selected in the combo is applied.
		int index = propertiesNames.getSelectionIndex();
		if (index < 0) {
			return;
		}
		String propertiesId = (String)propertiesIds.get( index );
		SystemProfilerPropertiesUI cloneUI = (SystemProfilerPropertiesUI) propertiesUIs.get( index );
		cloneUI.okPressed( SystemProfilerProperties.getProperties( propertiesId ) );		
	}
	
	/**
	 * If the default preferences are selected this function is called
	 */
	@Override
	protected void performDefaults() {	
		int index = propertiesNames.getSelectionIndex();
		Control[] ctrls;
		Composite ctrl;
		SystemProfilerProperties clone;
		if (index < 0) {
			return;
		}
		String propertiesId = (String)propertiesIds.get( index );
		// Defaults are restored into the working clone, not into the registered properties.
		clone = getPropertiesClone( propertiesId );
		PropertiesProvider.restoreDefaults( clone ); 
		//NEED TO RECREATE THE CONTROLS
		ctrl = (Composite)propertiesCtrls.get( propertiesNames.getSelectionIndex() );
		// The old children are disposed before createControls rebuilds into the same composite, so
		// old and new controls do not both appear.
		ctrls = ctrl.getChildren();
		for(int i = 0; i < ctrls.length; i++) {
			ctrls[i].dispose();
		}
		((SystemProfilerPropertiesUI)propertiesUIs.get( propertiesNames.getSelectionIndex() ) ).createControls( ctrl, clone, 0 ); 
		ctrl.layout(true);		
	} 
	
	/**
	 * Called when the user presses OK.
	 * Applies the selected set of properties.
	 * 
	 *  @return boolean set to true if saved properly
	 */
	@Override
	public boolean performOk() {
		// The selected entry is applied before the base class completes OK.
		performApply();
		return super.performOk();
	}

	/**
	 * Returns the working copy of the properties with the given id, creating it on first use
	 *  @param propertiesId Id of object whose clone needs to be made
	 */
	protected SystemProfilerProperties getPropertiesClone( String propertiesId ) {
		SystemProfilerProperties clone = null;
		// A linear search by the "id" attribute. One clone per id is reused, so performDefaults
		// resets the same clone the controls were built on.
		for(int i = 0; i < propertiesClones.size(); i++) {
			if( ((SystemProfilerProperties)propertiesClones.get(i)).getAttribute( "id" ).equals( propertiesId ) ) {
				return (SystemProfilerProperties)propertiesClones.get(i);
			}
		}
		clone = (SystemProfilerProperties)SystemProfilerProperties.getProperties( propertiesId ).clone();
		// A null clone is not cached, so the next call for that id tries again.
		if( clone != null )
			propertiesClones.add( clone );
		return clone;
	}
}
