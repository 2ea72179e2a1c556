/*
 * Builds a panel of event-level property controls above a tab folder, with one tab per event class
 * that has at least one event, each tab holding a ClassPropertiesUI. Because empty classes are
 * skipped, a tab index need not match a class index. CurrentTabIndex follows the user's tab choice
 * and is set back to 0 once all tabs exist.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.RestrictedComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class EventsPropertiesUI {
	private static final int CTRL_WIDTH  = 400;
	private static final int CTRL_HEIGHT = 350;

	protected int CurrentTabIndex = 0;
	public Composite bottom_ctrl = null;
	public TabFolder folder = null;

	public EventsPropertiesUI( Composite parent, SystemProfilerProperties properties, String[] eventsProp, String[] classProp, String[] eventProp){
		Composite BaseCtrl = new RestrictedComposite(parent, SWT.NONE);

		BaseCtrl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.FILL_VERTICAL));
		BaseCtrl.setLayout(new GridLayout(1, false));		
		
		// The top grid is built only when there are properties and names to show.
		if(properties.getProperties() != null && eventsProp != null){
			Composite top_ctrl = new Composite(BaseCtrl, SWT.NONE);
			top_ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
			GridLayout top_layout = new GridLayout();
			top_layout.horizontalSpacing = 14;
			top_layout.numColumns = 4;
			top_ctrl.setLayout(top_layout);
	
			properties.VisiblePropNames = eventsProp;
			properties.createControls(top_ctrl);
		}
		
		bottom_ctrl = new Composite(BaseCtrl, SWT.NONE);
		bottom_ctrl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.FILL_VERTICAL));
		bottom_ctrl.setLayout(new GridLayout(1, false));		
		
		folder = new TabFolder(bottom_ctrl, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.FILL_VERTICAL));
		// The listener reads the folder field, which is assigned on the line above, before any
		// selection can happen.
		folder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CurrentTabIndex = folder.getSelectionIndex();
			}
		});
		
		// The cast requires properties to be an EventPropertiesContainer; it runs in the loop
		// test, so any other type fails even before the first class is checked.
		for(int i = 0; i < ((EventPropertiesContainer)properties).getTotalClasses(); i++){
			if( ((EventPropertiesContainer)properties).getClass(i).getTotalEvents() > 0 ) {
				createTabFolder(folder, ((EventPropertiesContainer)properties).getClass(i), classProp, eventProp);
			}
		}
		
		// Reset after the tabs are added so any value recorded while building is discarded and the
		// first tab counts as current.
		CurrentTabIndex = 0;
			
		BaseCtrl.setSize(BaseCtrl.computeSize(CTRL_WIDTH, CTRL_HEIGHT));
	}
	
	private void createTabFolder( TabFolder folder, EventClassProperties properties, String[] classProp, String[] eventProp ){
		Composite ctrl = new Composite(folder, SWT.NONE);
		ctrl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.FILL_VERTICAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		ctrl.setLayout(layout);
		TabItem item = new TabItem(folder, SWT.NONE);
		// The tab label is the class's Name property cast to String; a value of another type fails
		// the cast.
		String name = (String)properties.getPropertyData("Name");
		item.setText(name);
		item.setControl(ctrl);

		// The instance is not kept; its widgets stay alive as children of ctrl.
		new ClassPropertiesUI(  ctrl, properties, classProp, eventProp );
	}
}
