package com.alrarix.tools.ide.bbt.internal.ui.workflow.model;

import org.eclipse.ui.IStartup;

/**
 * Starts the DeviceStateManager.
 *
 * We implement IStartup so that we can make sure the global DeviceStateManager
 * is created early. This implementation is very light and only redirects a call
 * to the DeviceStateManager.getInstance().
 * 
 */
public class DeviceStateManagerStarter implements IStartup {

    /* (non-Javadoc)
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
	public void earlyStartup() {
	    // Calling getInstance initializes the singleton holder, which builds the manager and
	    // registers its listeners; the return value is not needed.
	    DeviceStateManager.getInstance();
	}

}
