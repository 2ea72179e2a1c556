/*
 * Shows a small callout under the active launch toolbar control that describes the first device
 * error for a launch mode. It offers a link that opens the device properties dialog. show first
 * builds the message and returns false without showing anything when there is nothing to report.
 * The callout then calls createContents to build the labels from the message and action text that
 * show stored in fields. Enter or a click on the action label hides the callout and opens the
 * dialog; Escape only hides it.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.debug.ui.internal.LaunchToolBar;
import com.alrarix.tools.utils.ui.Callout;
import com.alrarix.tools.utils.ui.core.StatusInfo;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public final class NotificationPopUp {
  /**
   * Set by show and read later by createContents and its listeners, so show must run before the
   * callout builds its control.
   */
  private IDeviceState deviceState;
  private String message = "";
  private String actionText = "";  
  private Callout<String, Composite> callout;
  /**
   * Width hint for the wrapping message label, so long messages break into lines at 250 pixels.
   */
  private static final int WIDTH = 250;
  
  private Composite createContents(Composite parent) {
    Display display = Display.getDefault();
    Color bgColor = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
    Color fgColor = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
    
    // Assemble pop up
    Composite contentPanel = new Composite(parent, SWT.NONE);
    GridLayout gl = new GridLayout(1, false);
    contentPanel.setLayout(gl);
    contentPanel.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        // Key code 13 is carriage return and 27 is Escape.
        if ((e.keyCode == 13) || (e.keyCode == 16777296)) {
          // Enter or numerical enter depress - Bring up dlg.
          hide();
          // The callout is hidden first, then a new dialog is opened on the same device state.
          new DevicePropertiesDialog(deviceState).open();       
        } else if (e.keyCode == 27) {
          // Escape key depress
          hide();
        }        
      }      
    });

    // Message
    GridData gd = new GridData();
    gd.widthHint = WIDTH;
    Label messageLbl = new Label(contentPanel, SWT.WRAP);
    messageLbl.setText(message);
    messageLbl.setBackground(bgColor);
    messageLbl.setForeground(fgColor);
    messageLbl.setLayoutData(gd);

    Label actionLbl = new Label(contentPanel, SWT.NONE);
    actionLbl.setText(actionText);
    actionLbl.setBackground(bgColor);
    actionLbl.setForeground(display.getSystemColor(SWT.COLOR_LINK_FOREGROUND));
    // The action link is right-aligned below the message.
    actionLbl.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
    actionLbl.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        hide();
        new DevicePropertiesDialog(deviceState).open();       
      }
    });
    actionLbl.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
    // The panel takes focus so that its key listener receives Enter and Escape.
    contentPanel.setFocus();
    return contentPanel;
  }
  
  /**
   * Only the first error in the list is reported. Two cases replace the default action text.
   * Example: errors [PASSWORD, API_LEVEL] give the password message with "Update Password". An
   * empty list, or a type with no case here, which is logged, leaves the message empty.
   */
  private void setMessage(ILaunchMode launchMode) {
    message    = "";
    actionText = "Edit device properties";
    List<DeviceStatusType> errors = deviceState.getErrorList(launchMode);
    if (!errors.isEmpty()) {
      switch (errors.get(0)) {
      case CONNECTION      : {
        message = "The device is not connected.";
        break;
      }
      case PASSWORD        : {
        message = "The device password is incorrect.";
        actionText = "Update Password";
        break;
      }
      case API_LEVEL       : {
        message = "The launch configuration's API level is incompatible with the device runtime version.";
        actionText = "Fix API level";
        break;
      }
      case DEBUG_TOKEN     : {
        message = "A debug token is required to load code on this device.";
        break;
      }
      case DEBUG_SYMBOLS   : {
        message = "Debug symbols are needed to debug code on this device.";        
        break;
      }
      default              : {
        BBTUIPlugin.log(new StatusInfo(IStatus.ERROR, "Unexpected PropertyGroup error"));
        break;
      }
      }
    }
  }
  
  /**
   * Each successful call stores a new Callout in the field, and that field is the one hide and
   * isActive act on.
   */
  public boolean show(IDeviceState dState, ILaunchMode launchMode) {
    deviceState = dState;
    setMessage(launchMode);
    if (message.isEmpty()) {
      return false;
    }
    callout = new Callout<String, Composite>() {
      @Override
      protected Composite createControl(Composite parent, String data) {
        return NotificationPopUp.this.createContents(parent);
      }
    };
    callout.setHideOnLostFocus(true);
    callout.setHideDelay(3500);
    callout.setTarget(LaunchToolBar.getInstance().getActiveTargetControl());
    callout.setHook(Callout.Position.BOTTOM_CENTER, Callout.Position.TOP_CENTER, new Point(-5, 0));
    callout.show();
    return true;    
  }
  
  /**
   * Does nothing before the first successful show.
   */
  public void hide() {
    if (callout != null) {
      callout.hide();
    }
  }
  
  public boolean isActive() {
    if ((callout != null) && callout.isActive()) {
      return true;
    }
    return false;
  }
}
