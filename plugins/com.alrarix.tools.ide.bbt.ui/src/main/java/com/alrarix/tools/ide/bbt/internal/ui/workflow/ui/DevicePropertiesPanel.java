/*
 * Builds a panel of device status sections and keeps them in step with one device state object.
 * The constructor creates one section per requested status type, in the order the types are given.
 * It then registers the panel as a listener on the state. On each change it queues work on the UI
 * thread that refreshes every live section and resizes the owning dialog's shell. The dispose
 * listener unregisters the panel when the panel is disposed.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources.Colors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DevicePropertiesPanel extends Composite 
    implements IDeviceState.IDeviceStateListener {
  
  protected static final int MARGINS = 15;
  protected static final int SPACING = 15;
    
  protected Colors colors = new Colors(this); 
  
  protected final Composite parent;
  protected final DevicePropertiesDialog dialog;
  protected final List<StatusSection> sections; 
  
  protected Point     dlgLocationState;

  
  /**
   * Sections follow the order of statusTypes, so a repeated type gives a repeated section and an
   * empty array leaves the panel with none. A type with no case in the switch adds nothing,
   * because there is no default.
   */
  public DevicePropertiesPanel(Composite parent, int style, final IDeviceState deviceState, DevicePropertiesDialog dialog, DeviceStatusType... statusTypes) {
    super(parent, style);
    this.parent = parent;
    this.dialog = dialog;
    setBackground(colors.get(1));
    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // This one-column GridLayout, with 15-pixel margins and spacing, replaces the layout set a few
    // lines above.
    GridLayout gl = new GridLayout();
    gl.marginHeight = SPACING;
    gl.marginWidth  = SPACING;
    gl.verticalSpacing = SPACING;
    gl.horizontalSpacing = SPACING;
    setLayout(gl);
        
    // Create the required sections
    sections = new ArrayList<StatusSection>();
    for (int i = 0; i < statusTypes.length; i++) { 
      switch (statusTypes[i]) {
      case HEADER      : {
        sections.add(new HeaderSection(this, deviceState));
        break;
      }
      case CONNECTION  : {
        sections.add(new ConnectionSection(this, deviceState));
        break;
      }
      case PASSWORD    : {
        sections.add(new PasswordSection(this, deviceState));
        break;
      }
      case API_LEVEL   : {
        sections.add(new ApiLevelSection(this, deviceState));
        break;
      }
      case DEBUG_TOKEN : {
        sections.add(new DebugTokenSection(this, deviceState));
        break;
      }
      case DEBUG_SYMBOLS : {
        sections.add(new DebugSymbolsSection(this, deviceState));
        break;
      }
      }
    }
    // The listener is added only once the sections list is filled, and the dispose listener
    // removes it, so the state object stops calling a disposed panel.
    deviceState.addListener(this);            
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        deviceState.removeListener(DevicePropertiesPanel.this);
      }
    });
  }
  
  
  /**
   * Sections are asked in list order, and disposed ones are skipped. The first section that
   * accepts focus ends the search; with no sections, or none accepting, the result is false.
   */
  public boolean offerFocus() {
    for (StatusSection section : sections) { 
      if (!section.isDisposed()) {
        if (section.takeFocus()) {
          return true;
        }
      }
    }
    return false;
  }
  
  
  /**
   * Sizes the dialog shell to its preferred size (-1 is SWT.DEFAULT for both hints) and lays out
   * all descendants, so sections whose content grew or shrank are shown in full. Nothing happens
   * while the dialog has no shell.
   */
  protected void doLayout() {
    Shell dlgShell = dialog.getShell();
    if (dlgShell != null) {
      dialog.getShell().setSize(dialog.getShell().computeSize(-1, -1, true));
      dialog.getShell().layout(true, true);
    }
  }            
  
  
	/**
	 * The callback may come from any thread, so the work is posted with asyncExec to the default
	 * display. Sections disposed before it runs are skipped, and the delta is passed through
	 * unchanged.
	 */
	public void deviceStateChanged(IDeviceState deviceState, final int delta) {
	  Display.getDefault().asyncExec(new Runnable() {
	    public void run() {
	      for (StatusSection section : sections) {
	        if (!section.isDisposed()) {
	          section.onStateChange(delta);
	        }
	      }
	      doLayout();
	    }
	  });	  
	}
	
  /**
   * Pending changes are ignored; the panel reacts only to completed changes.
   */
  public void deviceStateChangePending(IDeviceState deviceState) {
  }
  
  public void cancelDialog() {
    dialog.cancelDialog();
  }
}
