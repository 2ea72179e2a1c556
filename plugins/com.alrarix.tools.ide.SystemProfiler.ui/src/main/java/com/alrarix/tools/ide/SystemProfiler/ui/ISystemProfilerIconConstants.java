package com.alrarix.tools.ide.SystemProfiler.ui;

/**
 * Each image has a pair of constants: KEY_* is the ImageRegistry key and the unprefixed name is
 * the file path. Some key strings differ from their constant names (KEY_NEXT_SELECTED_EVENT is
 * "NEXT_SEL_EVENT", KEY_THREADY_IMAGE is "READY_IMAGE"), so look images up through the constants,
 * not by retyping names. JFace rejects a key that is put into one ImageRegistry twice.
 */
public interface ISystemProfilerIconConstants {

	/**
	 * Keep this spelling. The preference keys in ISystemProfilerUIPreferenceConstants start with
	 * the same spelling. It is not the namespace the registry reader in
	 * ITraceEventUIManagerRegistry passes, which is spelled like the package.
	 */
	String PLUGIN_ID = "com.alrarix.tools.ide.SystemProflier.ui"; //$NON-NLS-1$

	/**
	 * Alias of PLUGIN_ID: both names resolve to the same string.
	 */
	String ID_PLUGIN				= PLUGIN_ID;
	String ID_SEARCH				= "com.alrarix.tools.ide.SystemProfiler.ui.search"; //$NON-NLS-1$
	/**
	 * View ids are matched against the id declared for the view extension.
	 * SystemProfilerPerspective opens both this view and the filters view by these strings.
	 */
	String ID_TRACE_LOG_VIEW		= "com.alrarix.tools.ide.SystemProfiler.ui.views.logview"; //$NON-NLS-1$
	String ID_FILTERS_VIEW			= "com.alrarix.tools.ide.SystemProfiler.ui.views.filters"; //$NON-NLS-1$

	//IMage filenames
	String IMAGE_DIR = ""; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'zoom in' image filename
	 */
	String KEY_ZOOM_IN = "ZOOM_IN"; //$NON-NLS-1$
	
	/**
	 * The path is IMAGE_DIR plus the file name. Renaming the file changes only this string; the
	 * key above stays the same.
	 */
	String ZOOM_IN = IMAGE_DIR + "zoomin.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'zoom out' image filename
	 */
	String KEY_ZOOM_OUT = "ZOOM_OUT"; //$NON-NLS-1$

	String ZOOM_OUT = IMAGE_DIR + "zoomout.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'next event' image filename
	 */
	String KEY_NEXT_EVENT = "NEXT_EVENT"; //$NON-NLS-1$

	String NEXT_EVENT = IMAGE_DIR + "nextevent.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'previous event' image filename
	 */
	String KEY_PREV_EVENT = "PREV_EVENT"; //$NON-NLS-1$

	String PREV_EVENT = IMAGE_DIR + "prevevent.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'next selected event' image filename
	 */
	String KEY_NEXT_SELECTED_EVENT = "NEXT_SEL_EVENT"; //$NON-NLS-1$

	String NEXT_SELECTED_EVENT = IMAGE_DIR + "nextselectedevent.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'previous selected event' image filename
	 */
	String KEY_PREV_SELECTED_EVENT = "PREV_SEL_EVENT"; //$NON-NLS-1$

	String PREV_SELECTED_EVENT = IMAGE_DIR + "prevselectedevent.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'next event by owner' image filename
	 */
	String KEY_NEXT_EVENT_BY_OWNER = "NEXT_EVENT_BY_OWNER"; //$NON-NLS-1$

	/**
	 * Unlike the entries above, this path adds an icons/ subfolder after IMAGE_DIR, and the
	 * thread-state images further down use threadstates/. Each path carries its own folder, so
	 * moving a file means editing that entry.
	 */
	String NEXT_EVENT_BY_OWNER = IMAGE_DIR + "icons/nexteventbyowner.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'previous event by owner' image filename
	 */
	String KEY_PREV_EVENT_BY_OWNER = "PREV_EVENT_BY_OWNER"; //$NON-NLS-1$

	/**
	 * Pairs with NEXT_EVENT_BY_OWNER and lives in the same icons/ subfolder.
	 */
	String PREV_EVENT_BY_OWNER = IMAGE_DIR + "icons/preveventbyowner.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow up' image filename
	 */
	String KEY_ARROW_UP = "ARROW_UP"; //$NON-NLS-1$

	/** Arrow Up image */
	String ARROW_UP = IMAGE_DIR + "ArrowUp.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow down' image filename
	 */
	String KEY_ARROW_DOWN = "ARROW_DOWN"; //$NON-NLS-1$

	/** Arrow Down image */
	String ARROW_DOWN = IMAGE_DIR + "ArrowDown.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow top' image filename
	 */
	String KEY_ARROW_TOP = "ARROW_TOP"; //$NON-NLS-1$

	/** Arrow top image */
	String ARROW_TOP = IMAGE_DIR + "ArrowTop.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow bottom' image filename
	 */
	String KEY_ARROW_BOTTOM = "ARROW_BOTTOM"; //$NON-NLS-1$

	/** Arrow bottom image */
	String ARROW_BOTTOM = IMAGE_DIR + "ArrowBottom.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow home' image filename
	 */
	String KEY_ARROW_HOME = "ARROW_HOME"; //$NON-NLS-1$

	/** Arrow home image */
	String ARROW_HOME = IMAGE_DIR + "ArrowHome.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow end' image filename
	 */
	String KEY_ARROW_END = "ARROW_END"; //$NON-NLS-1$

	/** Arrow end image */
	String ARROW_END = IMAGE_DIR + "ArrowEnd.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow page up' image filename
	 */
	String KEY_ARROW_PAGE_UP = "ARROW_PAGE_UP"; //$NON-NLS-1$

	/** Arrow PageUp image */
	String ARROW_PAGE_UP = IMAGE_DIR + "ArrowPageUp.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow page down' image filename
	 */
	String KEY_ARROW_PAGE_DOWN = "ARROW_PAGE_DOWN"; //$NON-NLS-1$

	/** Arrow PageDown image */
	String ARROW_PAGE_DOWN = IMAGE_DIR + "ArrowPageDown.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow page left' image filename
	 */
	String KEY_ARROW_PAGE_LEFT = "ARROW_PAGE_LEFT"; //$NON-NLS-1$

	/** Arrow PageLeft image */
	String ARROW_PAGE_LEFT = IMAGE_DIR + "ArrowPageLeft.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow page right' image filename
	 */
	String KEY_ARROW_PAGE_RIGHT = "ARROW_PAGE_RIGHT"; //$NON-NLS-1$

	/** Arrow PageRight image */
	String ARROW_PAGE_RIGHT = IMAGE_DIR + "ArrowPageRight.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow above' image filename
	 */
	String KEY_ARROW_ABOVE = "ARROW_ABOVE"; //$NON-NLS-1$

	/** Arrow above event image */
	String ARROW_ABOVE = IMAGE_DIR + "arrow_marker_above.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'arrow below' image filename
	 */
	String KEY_ARROW_BELOW = "ARROW_BELOW"; //$NON-NLS-1$

	/** Arrow below event image */
	String ARROW_BELOW = IMAGE_DIR + "arrow_marker_below.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'remove' image filename
	 */
	String KEY_REMOVE = "REMOVE"; //$NON-NLS-1$

	/** Remove event image */
	String REMOVE = IMAGE_DIR + "remove.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'remove all' image filename
	 */
	String KEY_REMOVE_ALL = "REMOVE_ALL"; //$NON-NLS-1$

	/** Remove all image */
	String REMOVE_ALL = IMAGE_DIR + "removeall.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'disk read' image filename
	 */
	String KEY_DISK_READ = "DISK_READ"; //$NON-NLS-1$

	/** Disk Read image */
	String DISK_READ = IMAGE_DIR + "disk_read.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'redraw' image filename
	 */
	String KEY_REDRAW = "REDRAW"; //$NON-NLS-1$

	/** redraw image */
	String REDRAW = IMAGE_DIR + "redraw.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'show ipc' image filename
	 */
	String KEY_SHOW_IPC = "SHOW_IPC"; //$NON-NLS-1$

	/** show IPC image */
	String SHOW_IPC = IMAGE_DIR + "showipc.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'show labels' image filename
	 */
	String KEY_SHOW_LABELS = "SHOW_LABELS"; //$NON-NLS-1$

	/** show labels image */
	String SHOW_LABELS = IMAGE_DIR + "showlabels.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'sync' image filename
	 */
	String KEY_SYNC_IMAGE = "SYNC_IMAGE"; //$NON-NLS-1$

	/** image for sync */
	String SYNC_IMAGE = IMAGE_DIR + "sync.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'highlight filtered events' image filename
	 */
	String KEY_HIGHTLIGHT_FILTERED_EVENTS_IMAGE = "HIGHLIGHT_FILTERED_EVENTS_IMAGE"; //$NON-NLS-1$

	/** image for highlight filtered events */
	String HIGHTLIGHT_FILTERED_EVENTS_IMAGE = IMAGE_DIR + "highlight_events.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'find' image filename
	 */
	String KEY_FIND_IMAGE = "FIND_IMAGE"; //$NON-NLS-1$

	/** image for find */
	String FIND_IMAGE = IMAGE_DIR + "find.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'search' image filename
	 */
	String KEY_SEARCH_IMAGE = "SEARCH_IMAGE"; //$NON-NLS-1$

	/** image for search */
	String SEARCH_IMAGE = IMAGE_DIR + "search.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'log view' image filename
	 */
	String KEY_LOG_IMAGE = "LOG_IMAGE"; //$NON-NLS-1$

	/** Log view image */
	String LOG_IMAGE = IMAGE_DIR + "logview.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'system analysis' image filename
	 */
	String KEY_SYSTEM_ANALYSIS = "LOG_IMAGE"; //$NON-NLS-1$

	/** System analysis image */
	String SYSTEM_ANALYSIS_IMAGE = IMAGE_DIR + "systemanalysis.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'lock' image filename
	 */
	String KEY_LOCK_IMAGE = "LOCK_IMAGE"; //$NON-NLS-1$

	/** Lock image */
	String LOCK_IMAGE = IMAGE_DIR + "lock.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'filter' image filename
	 */
	String KEY_FILTER_IMAGE = "FILTER_IMAGE"; //$NON-NLS-1$

	/** Filter image */
	String FILTER_IMAGE = IMAGE_DIR + "filter.gif"; //$NON-NLS-1$
	
	/** Key to store item in {@link ImageRegistry} 
	 * - 'display split' image filename
	 */
	String KEY_DISPLAY_SPLIT_IMAGE = "DISPLAY_SPLIT_IMAGE"; //$NON-NLS-1$

	/** Display split image */
	String DISPLAY_SPLIT_IMAGE = IMAGE_DIR + "Split.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'display toggle' image filename
	 */
	String KEY_DISPLAY_TOGGLE_IMAGE = "DISPLAY_TOGGLE_IMAGE"; //$NON-NLS-1$

	/** Display toggle image */
	String DISPLAY_TOGGLE_IMAGE = IMAGE_DIR + "display_toggle.png"; //$NON-NLS-1$
	
	/** Key to store item in {@link ImageRegistry} 
	 * - 'close' image filename
	 */
	String KEY_DISPLAY_CLOSE_IMAGE = "DISPLAY_CLOSE_IMAGE"; //$NON-NLS-1$

	/** Close image */
	String DISPLAY_CLOSE_IMAGE = IMAGE_DIR + "Close.gif"; //$NON-NLS-1$
	
	/** Key to store item in {@link ImageRegistry} 
	 * - 'bookmark' image filename
	 */
	String KEY_BOOKMARK_IMAGE = "BOOKMARK_IMAGE"; //$NON-NLS-1$

	/** Bookmark image */
	String BOOKMARK_IMAGE = IMAGE_DIR + "bookmark.gif"; //$NON-NLS-1$
	
	/** Key to store item in {@link ImageRegistry} 
	 * - 'trash' image filename
	 */
	String KEY_TRASH_IMAGE = "TRASH_IMAGE"; //$NON-NLS-1$

	/** Trash image */
	String TRASH_IMAGE = IMAGE_DIR + "trash.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'custom' image filename
	 */
	String KEY_CUSTOM_IMAGE = "CUSTOM_IMAGE"; //$NON-NLS-1$

	/** Custom image */
	String CUSTOM_IMAGE = IMAGE_DIR + "custom.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'kernel enter' image filename
	 */
	String KEY_KERENTER_IMAGE = "KERENTER_IMAGE"; //$NON-NLS-1$

	/** KernelEnter image */
	String KERENTER_IMAGE = IMAGE_DIR + "kernel-enter.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'kernel exit' image filename
	 */
	String KEY_KEREXIT_IMAGE = "KEREXIT_IMAGE"; //$NON-NLS-1$

	/** KernelExit image */
	String KEREXIT_IMAGE = IMAGE_DIR + "kernel-exit.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'interrupt enter' image filename
	 */
	String KEY_INTENTER_IMAGE = "INTENTER_IMAGE"; //$NON-NLS-1$

	/** InterruptEnter image */
	String INTENTER_IMAGE = IMAGE_DIR + "interrupt-enter.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'interrupt exit' image filename
	 */
	String KEY_INTEXIT_IMAGE = "INTEXIT_IMAGE"; //$NON-NLS-1$

	/** InterruptExit image */
	String INTEXIT_IMAGE = IMAGE_DIR + "interrupt-exit.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'message' image filename
	 */
	String KEY_MESSAGE_IMAGE = "MESSAGE_IMAGE"; //$NON-NLS-1$

	/** Message image */
	String MESSAGE_IMAGE = IMAGE_DIR + "message.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'pulse' image filename
	 */
	String KEY_PULSE_IMAGE = "PULSE_IMAGE"; //$NON-NLS-1$

	/** Pulse image */
	String PULSE_IMAGE = IMAGE_DIR + "pulse.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'signal' image filename
	 */
	String KEY_SIGNAL_IMAGE = "SIGNAL_IMAGE"; //$NON-NLS-1$

	/** Signal image */
	String SIGNAL_IMAGE = IMAGE_DIR + "signal.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'event' image filename
	 */
	String KEY_EVENT_IMAGE = "EVENT_IMAGE"; //$NON-NLS-1$

	/** Event image */
	String EVENT_IMAGE = IMAGE_DIR + "event.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'user interrupt' image filename
	 */
	String KEY_USRINT_IMAGE = "USRINT_IMAGE"; //$NON-NLS-1$

	/** UserInterrupt image */
	String USRINT_IMAGE = IMAGE_DIR + "user-int.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'user interrupt enter' image filename
	 */
	String KEY_USRINTENTER_IMAGE = "USRINTENTER_IMAGE"; //$NON-NLS-1$

	/** UserInterruptEnter image */
	String USRINTENTER_IMAGE = IMAGE_DIR + "user-int-enter.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'user interrupt exit' image filename
	 */
	String KEY_USRINTEXIT_IMAGE = "USRINTEXIT_IMAGE"; //$NON-NLS-1$

	/** UserInterruptExit image */
	String USRINTEXIT_IMAGE = IMAGE_DIR + "user-int-exit.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'process' image filename
	 */
	String KEY_PROCESS_IMAGE = "PROCESS_IMAGE"; //$NON-NLS-1$

	/** Process image */
	String PROCESS_IMAGE = IMAGE_DIR + "process.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'thread' image filename
	 */
	String KEY_THREAD_IMAGE = "THREAD_IMAGE"; //$NON-NLS-1$

	/** Thread image */
	String THREAD_IMAGE = IMAGE_DIR + "thread.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'interrupt' image filename
	 */
	String KEY_INTERRUPT_IMAGE = "INTERRUPT_IMAGE"; //$NON-NLS-1$

	/** Interrupt image */
	String INTERRUPT_IMAGE = IMAGE_DIR + "interrupt.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'handler' image filename
	 */
	String KEY_HANDLER_IMAGE = "HANDLER_IMAGE"; //$NON-NLS-1$

	/** Handler image */
	String HANDLER_IMAGE = IMAGE_DIR + "handler.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'dead' image filename
	 */
	String KEY_THDEAD_IMAGE = "THDEAD_IMAGE"; //$NON-NLS-1$

	/** ThreadDead image */
	String THDEAD_IMAGE = IMAGE_DIR + "threadstates/dead.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'running' image filename
	 */
	String KEY_THRUNNING_IMAGE = "THRUNNING_IMAGE"; //$NON-NLS-1$

	/** ThreadRunning image */
	String THRUNNING_IMAGE = IMAGE_DIR + "threadstates/running.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'ready' image filename
	 */
	String KEY_THREADY_IMAGE = "READY_IMAGE"; //$NON-NLS-1$

	/** ThreadReady image */
	String THREADY_IMAGE = IMAGE_DIR + "threadstates/ready.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'thread stopped' image filename
	 */
	String KEY_THSTOPPED_IMAGE = "THSTOPPED_IMAGE"; //$NON-NLS-1$

	/** ThreadStopped image */
	String THSTOPPED_IMAGE = IMAGE_DIR + "threadstates/stopped.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'send' image filename
	 */
	String KEY_THSEND_IMAGE = "THSEND_IMAGE"; //$NON-NLS-1$

	/** ThreadSend image */
	String THSEND_IMAGE = IMAGE_DIR + "threadstates/send.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'receive' image filename
	 */
	String KEY_THRECEIVE_IMAGE = "THRECEIVE_IMAGE"; //$NON-NLS-1$

	/** ThreadReceive image */
	String THRECEIVE_IMAGE = IMAGE_DIR + "threadstates/receive.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'reply' image filename
	 */
	String KEY_THREPLY_IMAGE = "THREPLY_IMAGE"; //$NON-NLS-1$

	/** ThreadReply image */
	String THREPLY_IMAGE = IMAGE_DIR + "threadstates/reply.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'stack' image filename
	 */
	String KEY_THSTACK_IMAGE = "THSTACK_IMAGE"; //$NON-NLS-1$

	/** ThreadStack image */
	String THSTACK_IMAGE = IMAGE_DIR + "threadstates/stack.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'waitthread' image filename
	 */
	String KEY_THWAITTHREAD_IMAGE = "THWAITTHREAD_IMAGE"; //$NON-NLS-1$

	/** ThreadWaitThread image */
	String THWAITTHREAD_IMAGE = IMAGE_DIR + "threadstates/waitthread.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'waitpage' image filename
	 */
	String KEY_THWAITPAGE_IMAGE = "THWAITPAGE_IMAGE"; //$NON-NLS-1$

	/** ThreadWaitPage image */
	String THWAITPAGE_IMAGE = IMAGE_DIR + "threadstates/waitpage.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'sigsuspend' image filename
	 */
	String KEY_THSIGSUSPEND_IMAGE = "THSIGSUSPEND_IMAGE"; //$NON-NLS-1$

	/** ThreadSigSuspend image */
	String THSIGSUSPEND_IMAGE = IMAGE_DIR + "threadstates/sigsuspend.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'sigwaitinfo' image filename
	 */
	String KEY_THSIGWAITINFO_IMAGE = "THSIGWAITINFO_IMAGE"; //$NON-NLS-1$

	/** ThreadSigWaitInfo image */
	String THSIGWAITINFO_IMAGE = IMAGE_DIR + "threadstates/sigwaitinfo.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'nanosleep' image filename
	 */
	String KEY_THNANOSLEEP_IMAGE = "THNANOSLEEP_IMAGE"; //$NON-NLS-1$

	/** ThreadNanoSleep image */
	String THNANOSLEEP_IMAGE = IMAGE_DIR + "threadstates/nanosleep.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'condvar' image filename
	 */
	String KEY_THCONDVAR_IMAGE = "THCONDVAR_IMAGE"; //$NON-NLS-1$

	/** ThreadCondVar image */
	String THCONDVAR_IMAGE = IMAGE_DIR + "threadstates/condvar.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'mutex' image filename
	 */
	String KEY_THMUTEX_IMAGE = "THMUTEX_IMAGE"; //$NON-NLS-1$

	/** ThreadMutex image */
	String THMUTEX_IMAGE = IMAGE_DIR + "threadstates/mutex.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'join' image filename
	 */
	String KEY_THJOIN_IMAGE = "THJOIN_IMAGE"; //$NON-NLS-1$

	/** ThreadJoin image */
	String THJOIN_IMAGE = IMAGE_DIR + "threadstates/join.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'intr' image filename
	 */
	String KEY_THINTR_IMAGE = "THINTR_IMAGE"; //$NON-NLS-1$

	/** ThreadIntr image */
	String THINTR_IMAGE = IMAGE_DIR + "threadstates/interrupt.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'semaphore' image filename
	 */
	String KEY_THSEM_IMAGE = "THSEM_IMAGE"; //$NON-NLS-1$

	/** ThreadSem image */
	String THSEM_IMAGE = IMAGE_DIR + "threadstates/semaphore.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'waitctx' image filename
	 */
	String KEY_THWAITCTX_IMAGE = "THWAITCTX_IMAGE"; //$NON-NLS-1$

	/** ThreadWaitCtx image */
	String THWAITCTX_IMAGE = IMAGE_DIR + "threadstates/waitctx.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'netsend' image filename
	 */
	String KEY_THNETSEND_IMAGE = "THNETSEND_IMAGE"; //$NON-NLS-1$

	/** ThreadNetSend image */
	String THNETSEND_IMAGE = IMAGE_DIR + "threadstates/netsend.gif"; //$NON-NLS-1$

	/** Key to store item in {@link ImageRegistry} 
	 * - 'netreply' image filename
	 */
	String KEY_THNETREPLY_IMAGE = "THNETREPLY_IMAGE"; //$NON-NLS-1$

	/** ThreadNetReply image */
	String THNETREPLY_IMAGE = IMAGE_DIR + "threadstates/netreply.gif"; //$NON-NLS-1$
}
