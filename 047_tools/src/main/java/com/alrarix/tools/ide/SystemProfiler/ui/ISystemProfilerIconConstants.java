/*
 * Pairs each image the profiler UI shows with a lookup key: every KEY_ constant is the name an
 * image is registered under, and the constant that follows it is that image's file name.
 * SystemProfilerUIPlugin.initImageRegistry hands these pairs to ImageManager.initialize on an
 * ImageRegistryEx created with the base path "icons/". The remaining string constants are
 * identifiers for the plugin, the search actions and the log view. Changing a key's value changes
 * the name callers must use to fetch the image, while changing a file name changes which file is
 * loaded under that key.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

public interface ISystemProfilerIconConstants
{
	// Bundle Name
	public final static String PLUGIN_ID = "com.alrarix.tools.ide.SystemProflier.ui";

	// Plugin id
	public final static String ID_PLUGIN = "com.alrarix.tools.ide.SystemProflier.ui";

	// Search Actions
	public final static String ID_SEARCH = "com.alrarix.tools.ide.SystemProfiler.ui.search";	

	// Log view
    public static final String ID_TRACE_LOG_VIEW = "com.alrarix.tools.ide.SystemProfiler.ui.views.logview";
	
	// Path to the image directory
	public final static String IMAGE_DIR = "";
	
	// Zoom and event navigation images
	public final static String KEY_ZOOM_IN = "ZOOM_IN";
	/**
	 * File for the zoom-in key; this pair and the three that follow are the first pairs the plugin
	 * registers.
	 */
	public final static String ZOOM_IN = "zoomin.gif";
	public final static String KEY_ZOOM_OUT = "ZOOM_OUT";
	public final static String ZOOM_OUT = "zoomout.gif";
	public final static String KEY_NEXT_EVENT = "NEXT_EVENT";
	public final static String NEXT_EVENT = "nextevent.gif";
	public final static String KEY_PREV_EVENT = "PREV_EVENT";
	public final static String PREV_EVENT = "prevevent.gif";
	
	// Arrow images
	public final static String KEY_ARROW_UP = "ARROW_UP";
	/**
	 * Direction arrow images; the plugin registers all ten of these pairs, from up through page
	 * right, in the order they are declared here.
	 */
	public final static String ARROW_UP = "ArrowUp.gif";
	public final static String KEY_ARROW_DOWN = "ARROW_DOWN";
	public final static String ARROW_DOWN = "ArrowDown.gif";
	public final static String KEY_ARROW_TOP = "ARROW_TOP";
	public final static String ARROW_TOP = "ArrowTop.gif";
	public final static String KEY_ARROW_BOTTOM = "ARROW_BOTTOM";
	public final static String ARROW_BOTTOM = "ArrowBottom.gif";
	public final static String KEY_ARROW_HOME = "ARROW_HOME";
	public final static String ARROW_HOME = "ArrowHome.gif";
	public final static String KEY_ARROW_END = "ARROW_END";
	public final static String ARROW_END = "ArrowEnd.gif";
	public final static String KEY_ARROW_PAGE_UP = "ARROW_PAGE_UP";
	public final static String ARROW_PAGE_UP = "ArrowPageUp.gif";
	public final static String KEY_ARROW_PAGE_DOWN = "ARROW_PAGE_DOWN";
	public final static String ARROW_PAGE_DOWN = "ArrowPageDown.gif";
	public final static String KEY_ARROW_PAGE_LEFT = "ARROW_PAGE_LEFT";
	public final static String ARROW_PAGE_LEFT = "ArrowPageLeft.gif";
	public final static String KEY_ARROW_PAGE_RIGHT = "ARROW_PAGE_RIGHT";
	public final static String ARROW_PAGE_RIGHT = "ArrowPageRight.gif";

	/**
	 * Marker arrows, registered right after the ten direction arrows.
	 */
	public final static String KEY_ARROW_ABOVE = "ARROW_ABOVE";
	public final static String ARROW_ABOVE = "arrow_marker_above.gif";
	public final static String KEY_ARROW_BELOW = "ARROW_BELOW";
	public final static String ARROW_BELOW = "arrow_marker_below.gif";

	/**
	 * Disk read, redraw, IPC and labels images; SHOW_LABELS is registered apart from the other
	 * three, between the bookmark and trash images.
	 */
	public final static String KEY_DISK_READ = "DISK_READ";
	public final static String DISK_READ = "disk_read.gif";	
	public final static String KEY_REDRAW = "REDRAW";
	public final static String REDRAW = "redraw.gif";	
	public final static String KEY_SHOW_IPC = "SHOW_IPC";
	public final static String SHOW_IPC = "showipc.gif";	
	public final static String KEY_SHOW_LABELS = "SHOW_LABELS";
	public final static String SHOW_LABELS = "showlabels.gif";	

    //  Sync image
    public final static String KEY_SYNC_IMAGE = "SYNC_IMAGE";
    public final static String SYNC_IMAGE = "sync.gif";

    //  Search image
    public final static String KEY_SEARCH_IMAGE = "SEARCH_IMAGE";
    public final static String SEARCH_IMAGE = "search.gif";

    //  Log image
    public final static String KEY_LOG_IMAGE = "LOG_IMAGE";
    public final static String LOG_IMAGE = "logview.gif";

    //  System Analysis image
    public final static String KEY_SYSTEM_ANALYSIS = "LOG_IMAGE";
    public final static String SYSTEM_ANALYSIS_IMAGE = "systemanalysis.gif";

    //  Lock image
    public final static String KEY_LOCK_IMAGE = "LOCK_IMAGE";
    /**
     * The lock image and the display toggle image are PNG files, while every other image name in
     * this interface ends in .gif.
     */
    public final static String LOCK_IMAGE = "lock.png";

    //  Display Split image
    public final static String KEY_DISPLAY_SPLIT_IMAGE = "DISPLAY_SPLIT_IMAGE";
    public final static String DISPLAY_SPLIT_IMAGE = "Split.gif";

    //  Display Toggle image
    public final static String KEY_DISPLAY_TOGGLE_IMAGE = "DISPLAY_TOGGLE_IMAGE";
    public final static String DISPLAY_TOGGLE_IMAGE = "display_toggle.png";

    //  Display Close image
    public final static String KEY_DISPLAY_CLOSE_IMAGE = "DISPLAY_CLOSE_IMAGE";
    public final static String DISPLAY_CLOSE_IMAGE = "Close.gif";

    //  Bookmark image
    public final static String KEY_BOOKMARK_IMAGE = "BOOKMARK_IMAGE";
    public final static String BOOKMARK_IMAGE = "bookmark.gif";

    //  Trash image
    public final static String KEY_TRASH_IMAGE = "TRASH_IMAGE";
    public final static String TRASH_IMAGE = "trash.gif";

    //  Custom image
    public final static String KEY_CUSTOM_IMAGE = "CUSTOM_IMAGE";
    public final static String CUSTOM_IMAGE = "custom.gif";

    //  Kernel entry into kernel mode image
    public final static String KEY_KERENTER_IMAGE = "KERENTER_IMAGE";
    /**
     * Kernel-mode entry and exit images; together with the two interrupt pairs below, the plugin
     * registers them after the custom image and before the message, pulse, signal and event
     * images.
     */
    public final static String KERENTER_IMAGE = "kernel-enter.gif";

    //  Kernel exit from kernel mode image
    public final static String KEY_KEREXIT_IMAGE = "KEREXIT_IMAGE";
    public final static String KEREXIT_IMAGE = "kernel-exit.gif";

    //  Interrupt enter into kernel mode image
    public final static String KEY_INTENTER_IMAGE = "INTENTER_IMAGE";
    public final static String INTENTER_IMAGE = "interrupt-enter.gif";

    //  Interrupt exit from kernel mode image
    public final static String KEY_INTEXIT_IMAGE = "INTEXIT_IMAGE";
    public final static String INTEXIT_IMAGE = "interrupt-exit.gif";

    //  Message image
    public final static String KEY_MESSAGE_IMAGE = "MESSAGE_IMAGE";
    public final static String MESSAGE_IMAGE = "message.gif";

    //  Pulse image
    public final static String KEY_PULSE_IMAGE = "PULSE_IMAGE";
    public final static String PULSE_IMAGE = "pulse.gif";

    //  Signal image
    public final static String KEY_SIGNAL_IMAGE = "SIGNAL_IMAGE";
    public final static String SIGNAL_IMAGE = "signal.gif";

    //  Event image
    public final static String KEY_EVENT_IMAGE = "EVENT_IMAGE";
    /**
     * Distinct from the nextevent.gif and prevevent.gif navigation images declared near the top.
     */
    public final static String EVENT_IMAGE = "event.gif";

    //  User interrupt image
    public final static String KEY_USRINT_IMAGE = "USRINT_IMAGE";
    /**
     * The three user interrupt pairs are declared before the process, thread, interrupt and
     * handler images but registered after them.
     */
    public final static String USRINT_IMAGE = "user-int.gif";

    //  User interrupt enter image
    public final static String KEY_USRINTENTER_IMAGE = "USRINTENTER_IMAGE";
    public final static String USRINTENTER_IMAGE = "user-int-enter.gif";

    //  User interrupt exit image
    public final static String KEY_USRINTEXIT_IMAGE = "USRINTEXIT_IMAGE";
    public final static String USRINTEXIT_IMAGE = "user-int-exit.gif";

    //  Process image
    public final static String KEY_PROCESS_IMAGE = "PROCESS_IMAGE";
    /**
     * Process, thread, interrupt and handler images; these names carry no subdirectory, unlike the
     * thread state images that follow.
     */
    public final static String PROCESS_IMAGE = "process.gif";

    //  Thread image
    public final static String KEY_THREAD_IMAGE = "THREAD_IMAGE";
    public final static String THREAD_IMAGE = "thread.gif";

    //  Interrupt image
    public final static String KEY_INTERRUPT_IMAGE = "INTERRUPT_IMAGE";
    public final static String INTERRUPT_IMAGE = "interrupt.gif";

    //  Interrupt handler image
    public final static String KEY_HANDLER_IMAGE = "HANDLER_IMAGE";
    public final static String HANDLER_IMAGE = "handler.gif";

    //  Thread dead image
    public final static String KEY_THDEAD_IMAGE = "THDEAD_IMAGE";
    /**
     * Thread state images sit under a threadstates/ subdirectory that is part of the file name
     * itself, so they share the same base path as every other image.
     */
    public final static String THDEAD_IMAGE = "threadstates/dead.gif";

    //  Thread running image
    public final static String KEY_THRUNNING_IMAGE = "THRUNNING_IMAGE";
    public final static String THRUNNING_IMAGE = "threadstates/running.gif";

    //  Thread ready image
    public final static String KEY_THREADY_IMAGE = "READY_IMAGE";
    /**
     * The ready-state key value is "READY_IMAGE", without the TH prefix its neighbours use, so
     * code fetching this image should go through KEY_THREADY_IMAGE rather than a typed literal.
     */
    public final static String THREADY_IMAGE = "threadstates/ready.gif";

    //  Thread stopped image
    public final static String KEY_THSTOPPED_IMAGE = "THSTOPPED_IMAGE";
    public final static String THSTOPPED_IMAGE = "threadstates/stopped.gif";

    //  Thread send image
    public final static String KEY_THSEND_IMAGE = "THSEND_IMAGE";
    public final static String THSEND_IMAGE = "threadstates/send.gif";

    //  Thread receive image
    public final static String KEY_THRECEIVE_IMAGE = "THRECEIVE_IMAGE";
    public final static String THRECEIVE_IMAGE = "threadstates/receive.gif";

    //  Thread reply image
    public final static String KEY_THREPLY_IMAGE = "THREPLY_IMAGE";
    public final static String THREPLY_IMAGE = "threadstates/reply.gif";

    //  Thread stack image
    public final static String KEY_THSTACK_IMAGE = "THSTACK_IMAGE";
    public final static String THSTACK_IMAGE = "threadstates/stack.gif";

    //  Thread waitthread image
    public final static String KEY_THWAITTHREAD_IMAGE = "THWAITTHREAD_IMAGE";
    public final static String THWAITTHREAD_IMAGE = "threadstates/waitthread.gif";

    //  Thread waitpage image
    public final static String KEY_THWAITPAGE_IMAGE = "THWAITPAGE_IMAGE";
    public final static String THWAITPAGE_IMAGE = "threadstates/waitpage.gif";

    //  Thread sigsuspend image
    public final static String KEY_THSIGSUSPEND_IMAGE = "THSIGSUSPEND_IMAGE";
    public final static String THSIGSUSPEND_IMAGE = "threadstates/sigsuspend.gif";

    //  Thread sigwaitinfo image
    public final static String KEY_THSIGWAITINFO_IMAGE = "THSIGWAITINFO_IMAGE";
    public final static String THSIGWAITINFO_IMAGE = "threadstates/sigwaitinfo.gif";

    //  Thread nanosleep image
    public final static String KEY_THNANOSLEEP_IMAGE = "THNANOSLEEP_IMAGE";
    public final static String THNANOSLEEP_IMAGE = "threadstates/nanosleep.gif";

    //  Thread condvar image
    public final static String KEY_THCONDVAR_IMAGE = "THCONDVAR_IMAGE";
    /**
     * Declared condvar first but registered mutex first; the order has no effect on lookups, which
     * go by key.
     */
    public final static String THCONDVAR_IMAGE = "threadstates/condvar.gif";

    //  Thread mutex image
    public final static String KEY_THMUTEX_IMAGE = "THMUTEX_IMAGE";
    public final static String THMUTEX_IMAGE = "threadstates/mutex.gif";

    //  Thread join image
    public final static String KEY_THJOIN_IMAGE = "THJOIN_IMAGE";
    public final static String THJOIN_IMAGE = "threadstates/join.gif";

    //  Thread interrupt image
    public final static String KEY_THINTR_IMAGE = "THINTR_IMAGE";
    public final static String THINTR_IMAGE = "threadstates/interrupt.gif";

    //  Thread semaphore image
    public final static String KEY_THSEM_IMAGE = "THSEM_IMAGE";
    public final static String THSEM_IMAGE = "threadstates/semaphore.gif";

    //  Thread waitctx image
    public final static String KEY_THWAITCTX_IMAGE = "THWAITCTX_IMAGE";
    public final static String THWAITCTX_IMAGE = "threadstates/waitctx.gif";

    //  Thread netsend image
    public final static String KEY_THNETSEND_IMAGE = "THNETSEND_IMAGE";
    /**
     * Network send and reply states, each with its own key and file, separate from the send and
     * reply states above.
     */
    public final static String THNETSEND_IMAGE = "threadstates/netsend.gif";

    //  Thread netreply image
    public final static String KEY_THNETREPLY_IMAGE = "THNETREPLY_IMAGE";
    /**
     * Last thread state image, and the last pair the plugin registers; any new pair added here
     * also needs its own ImageManager.initialize call in SystemProfilerUIPlugin.initImageRegistry.
     */
    public final static String THNETREPLY_IMAGE = "threadstates/netreply.gif";

}
