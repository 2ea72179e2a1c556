/*
 * Runs at workbench startup and only references the UIPlugin singleton, discarding the result.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui;

import org.eclipse.ui.IStartup;

public class EarlyStartup implements IStartup
{
    @Override
    public void earlyStartup()
    {
        UIPlugin.getDefault();
    }
}
