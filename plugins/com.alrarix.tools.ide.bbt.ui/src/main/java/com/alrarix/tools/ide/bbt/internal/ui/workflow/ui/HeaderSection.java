/*
 * Shows the header of the device status panel: the project API version, the connection state and
 * type, and the device runtime version, laid out as three columns of icon, title and value.
 * createContents builds the widgets and then calls onStateChange once to fill them. onStateChange
 * reads the shared device state and picks the connection icon, the device icon and a text colour
 * key. It checks whether the active launch configuration's mode has errors, then checks the
 * connection state.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.PropertyState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources.Images;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HeaderSection extends StatusSection {
	
	protected Label hostIcon;
	protected Label hostTitleLbl;
	protected Label hostVersionLbl;
	protected Label connectionIcon;
	protected Label connectionTypeLbl;
	protected Label deviceIcon;
	protected Label deviceTitleLbl;
	protected Label deviceVersionLbl;
	
	public HeaderSection(Composite parent, IDeviceState devicePropertiesState) {
	  super(parent, devicePropertiesState, 1, 0);
	}	

	/**
	 * The outline colour is set equal to the background colour.
	 */
	protected void createContents() {
	  bgColor      = colors.get(1);
	  outlineColor = bgColor;
	  setBackground(bgColor);
	
	  // Five-column grid: a row of icons, a row of titles and a row of versions
	  Composite centeringComp = new Composite(this, SWT.NONE);
	  centeringComp.setBackground(bgColor);
	  // Cells fill row by row in five columns. Row 1 holds the host icon, a 3-row spacer in column
	  // 2, the connection icon, a 3-row spacer in column 4 and the device icon. Row 2 then has
	  // only columns 1, 3 and 5 free, for the three titles. Row 3 holds the host version, a
	  // 5-pixel spacer in column 3, and the device version.
	  GridLayout gl = new GridLayout(5, false);
	  gl.horizontalSpacing = 0;
	  gl.verticalSpacing   = 0;
	  gl.marginHeight      = 0;
	  gl.marginWidth       = 0;	
	  centeringComp.setLayout(gl);
	  // The grid is centred horizontally and grabs the spare width, so the whole header sits in
	  // the middle of the section.
	  centeringComp.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false));
	
	  // Host icon
	  hostIcon = new Label(centeringComp, SWT.NONE);
	  hostIcon.setImage(Images.get(2000));
	  hostIcon.setBackground(bgColor);
	  hostIcon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
	
	  // Set up horizontal spacer component
	  spannerComp(centeringComp, 1, 3, 10);
	  
	  // Connection icon
	  connectionIcon = new Label(centeringComp, SWT.NONE);
	  connectionIcon.setImage(Images.get(3002));
	  connectionIcon.setBackground(bgColor);
	  // The connection icon is bottom-aligned in its cell, while the host and device icons are
	  // vertically centred.
	  connectionIcon.setLayoutData(new GridData(SWT.CENTER, SWT.END, false, false));
	  
	  spannerComp(centeringComp, 1, 3, 10);
	  
	  deviceIcon = new Label(centeringComp, SWT.NONE); 
	  deviceIcon.setImage(Images.get(2006));
	  deviceIcon.setBackground(bgColor);
	  deviceIcon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
	
	  // Titles
	  hostTitleLbl = new Label(centeringComp, SWT.NONE);
	  hostTitleLbl.setBackground(bgColor);
	  hostTitleLbl.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false, false));
	  hostTitleLbl.setFont(fonts.get(1003));
	  hostTitleLbl.setText("Project API level");
	
	  connectionTypeLbl = new Label(centeringComp, SWT.NONE);
	  connectionTypeLbl.setBackground(bgColor);
	  connectionTypeLbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
	  // Blank text reserves width until onStateChange sets the connection type name.
	  connectionTypeLbl.setText("              ");
	
	  deviceTitleLbl = new Label(centeringComp, SWT.NONE);
	  deviceTitleLbl.setBackground(bgColor);
	  deviceTitleLbl.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false, false));
	  deviceTitleLbl.setFont(fonts.get(1003));
	  deviceTitleLbl.setText("Runtime version");
	
	  // Versions
	  hostVersionLbl = new Label(centeringComp, SWT.NONE);
	  hostVersionLbl.setBackground(bgColor);
	  hostVersionLbl.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false, false));
    hostVersionLbl.setText("              ");  // Set string so that we're assured enough space
	
	  spannerComp(centeringComp, 1, 1, 5);
	  
	  deviceVersionLbl = new Label(centeringComp, SWT.NONE);
	  deviceVersionLbl.setBackground(bgColor);
	  deviceVersionLbl.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false, false));
    deviceVersionLbl.setText("              "); // Set string so that we're assured enough space
    
    // Fills the labels right after they are built; this method does not read the delta argument.
    onStateChange(32);
	}
	
	@Override
	protected DeviceStatusType getStatusType() {
	  return DeviceStatusType.HEADER;
	}
	
  @Override
  protected void onStateChange(int delta) {                 
    PropertyState propertyState = deviceState.getConnectionState();
    BBTUIPlugin.trace("HeaderSection, onStateChange:"+propertyState);
    String hostApiVersion = deviceState.getProjectApiVersionString();
    // An empty version string is shown as "?".
    hostVersionLbl.setText(hostApiVersion.isEmpty() ? "?" : hostApiVersion);
    String deviceVersion = deviceState.getDeviceRuntimeVersionDisplayString();
    deviceVersionLbl.setText(deviceVersion.isEmpty() ? "?" : deviceVersion);
    // Colour key 2 is the default. Key 1002 is used when the connection state is unknown or
    // updating, or when the device is not connected and the launch check below fails. Only the
    // connection type label and the device title and version labels take this colour.
    int textColor = 2;
    if (propertyState.isUnknown() || propertyState.isUpdating()) {
      connectionIcon.setImage(Images.get(3000));
      textColor = 1002;
    } else {
      // No errors for the active launch mode: connection-up icon
      // Otherwise the icon depends on whether the device is connected
      ILaunchConfigurationDescriptor launchConfig = LaunchToolBarManager.getInstance().getActiveLaunchConfiguration();
      // A null active launch configuration skips the error check. Example: a configuration whose
      // active mode has no errors gives image 3001 even if the device is not connected.
      if ((launchConfig != null) && !deviceState.hasErrors(launchConfig.getActiveLaunchMode())) {
        connectionIcon.setImage(Images.get(3001));
      } else if (propertyState.isNotConnected()) {
        connectionIcon.setImage(Images.get(3002));
        textColor = 1002;
      } else {
        connectionIcon.setImage(Images.get(3003));
      }
    }
    
    connectionTypeLbl.setForeground(colors.get(textColor));
    deviceTitleLbl.setForeground(colors.get(textColor));
    deviceVersionLbl.setForeground(colors.get(textColor));
    IDeviceState.ConnectionType connectionType = deviceState.getConnectionType();
    // The development-device image variants are used only when the device is both internal and a
    // development device.
    boolean showDevDevice = (deviceState.isInternal() && deviceState.isDevelopmentDevice());
    switch (connectionType) {
    case USB      : 
    case WIFI  : {
      deviceIcon.setImage(Images.get(showDevDevice ? 2008 : 2006));
      connectionTypeLbl.setText(connectionType.toString());
      break;
    }
    case SIMULATOR : {
      deviceIcon.setImage(Images.get(showDevDevice ? 2004 : 2002));
      connectionTypeLbl.setText(connectionType.toString());
      break;
    }
    // Any other connection type clears the type text and forces the device version back to "?",
    // overriding the value set above.
    default : {
      deviceIcon.setImage(Images.get(2007));
      connectionTypeLbl.setText("");
      deviceVersionLbl.setText("?");
      break;
    }
    }
    // Labels may have changed text length, so the section is laid out again, down to nested
    // children.
    layout(true, true);              
  }

	// Add an invisible filler composite of the given span and size
	void spannerComp(Composite compParent, int horizontalSpan, int verticalSpan, int sizeHint) {
	  Composite filler = new Composite(compParent, SWT.NONE);
	  GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false, horizontalSpan, verticalSpan);
	  gd.heightHint = sizeHint;
	  gd.widthHint  = sizeHint;
	  filler.setLayoutData(gd);
	  filler.setVisible(false);
	}
}
