/*
 * Callback that receives a PaneInfoEvent when pane information changes.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

public interface IPaneInfoListener {
	
    /**
     * Pane info change.
     */
    public void infoChanged(PaneInfoEvent event);
}
