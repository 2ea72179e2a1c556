package com.alrarix.tools.ide.SystemProfiler.ui.panes;

/**
 * The flags are distinct powers of two, from 1 up to 256 for STATE_ICONS, so several can be ORed
 * into the mask passed to statesChanged.
 */
public interface IElementsStatesListener {
	
    /**
     * Element expand/collapse state change
     */
    public final static int EXPAND = 1;
    /**
     * Element selection state change
     */
    public final static int SELECTION = EXPAND << 1;
    /**
     * Filtering state change
     */
    public final static int FILTER = SELECTION << 1;
    /**
     * Event labels state change
     */
    public final static int EVENT_LABELS = FILTER << 1;
    /**
     * IPC lines state change
     */
    public final static int IPC_LINES = EVENT_LABELS << 1;

    /**
     * IPC labels state change
     */
    public final static int IPC_LABELS = IPC_LINES << 1;

    /**
     * Priority labels state change
     */
    public final static int PRIORITY_LABELS = IPC_LABELS << 1;

    /**
     * State label state change
     */
    public final static int STATE_LABELS = PRIORITY_LABELS << 1;

    /**
     * State icons change
     */
    public final static int STATE_ICONS = STATE_LABELS << 1;


    /**
     * Called when element states change; <code>what</code> is a mask of the flags above.
     */
    public void statesChanged(final int what);
}
