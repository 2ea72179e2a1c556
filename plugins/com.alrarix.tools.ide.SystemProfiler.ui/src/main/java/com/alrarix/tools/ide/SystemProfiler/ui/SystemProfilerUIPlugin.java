package com.alrarix.tools.ide.SystemProfiler.ui;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * UI plug-in for the System Profiler. It holds the shared instance, the optional resource bundle,
 * the headless-editor flag and the registry of icons under "icons/".
 */
public class SystemProfilerUIPlugin extends AbstractUIPlugin {
	//Constants
	public static final String	PLUGIN_ID = "com.alrarix.tools.ide.SystemProfiler.ui"; //$NON-NLS-1$
	
    private static SystemProfilerUIPlugin plugin;

    private ResourceBundle resourceBundle;

    public SystemProfilerUIPlugin() {
    	super();

        // The static accessors below reach this instance through getDefault(), so they only work
        // once the platform has constructed the plug-in; before that getDefault() returns null.
        plugin = this;
        try {
            // A missing bundle is not fatal here; the field is left null and the plug-in still
            // starts.
            resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUiPluginResources"); //$NON-NLS-1$
        } catch (MissingResourceException x) {
            resourceBundle = null;
        }
    }

    /**
     * Returns the shared instance.
     */
    public static SystemProfilerUIPlugin getDefault() {
        return plugin;
    }
    
    /**
     * Used by the system profiler editors. They can be invoked in two different modes.
     * In a "normal" mode, they are visible in the UI, but in headless mode, they are not.
     */
    private boolean				runEditorHeadless = false;
    
    /**
     * The headless flag lives on the shared instance, so every System Profiler editor sees the
     * same mode until it is set again.
     */
    public static boolean		isEditorHeadless() {
    	return getDefault().runEditorHeadless;
    }
    public static void			setEditorHeadless( boolean isHeadless ) {
    	getDefault().runEditorHeadless = isHeadless;
    }
    
    /**
     * Convenience pass-through so callers need not reach ResourcesPlugin themselves.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString(String key) {
        // A missing bundle or key gives the key itself as the display text.
        ResourceBundle bundle = getDefault().getResourceBundle();
        try {
            return (bundle != null) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
    
    private ImageDescriptor create(String path) {
        return ImageDescriptor.createFromURL(makeImageURL(path));
    }

    private void manage(ImageRegistry reg, String name, String path) {
        reg.put(name, create(path));
    }
    
    /**
     * "$nl$" lets FileLocator pick a locale-specific copy of the icon before the default one. For
     * example, "zoomin.gif" is looked up as "$nl$/icons/zoomin.gif". FileLocator.find returns null
     * when no file matches.
     */
    private URL makeImageURL(String iconpath) {
    	String path = "$nl$/icons/" + iconpath; //$NON-NLS-1$
        return FileLocator.find(getBundle(), new Path(path), null);
	}
    
    /**
     * Logs the specified throwable with this plug-in's log.
     * 
     * @param e
     *            throwable to log
     */
    public void log( Throwable e ) {
        // Throwables are always logged at ERROR severity, with ERROR also used as the status code;
        // the throwable's message becomes the status message.
        log( new Status(IStatus.ERROR, getBundle().getSymbolicName(), IStatus.ERROR,
                e.getMessage(), e));
    }

    /**
     * Logs the specified message with this plug-in's log.
     * 
     * @param message
     */
    public void log(String message) {
        // Plain messages are logged at ERROR severity too, with no exception attached.
        log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), IStatus.ERROR,
                message, null));
    }

    /**
     * Logs the specified status with this plug-in's log.
     * 
     * @param status
     *            status to log
     */
    public void log(IStatus status) {
        getLog().log(status);
    }

    /**
     * AbstractUIPlugin calls this lazily, on the first getImageRegistry() call. The names given
     * here are the keys other classes use to fetch images, so renaming a key breaks every lookup
     * by the old name. Paths are relative to the plug-in's "icons/" folder.
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        // system profiler
        manage(reg,"ZOOM_IN","zoomin.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ZOOM_OUT","zoomout.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"NEXT_EVENT","nextevent.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"PREV_EVENT","prevevent.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"NEXT_SEL_EVENT","nextselectedevent.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"PREV_SEL_EVENT","prevselectedevent.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"NEXT_EVENT_BY_OWNER","icons/nexteventbyowner.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"PREV_EVENT_BY_OWNER","icons/preveventbyowner.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        
        manage(reg,"ARROW_UP","ArrowUp.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_DOWN","ArrowDown.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_TOP","ArrowTop.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_BOTTOM","ArrowBottom.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_HOME","ArrowHome.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_END","ArrowEnd.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_PAGE_UP","ArrowPageUp.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_PAGE_DOWN","ArrowPageDown.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_PAGE_LEFT","ArrowPageLeft.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_PAGE_RIGHT","ArrowPageRight.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        		
        manage(reg,"ARROW_ABOVE","arrow_marker_above.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"ARROW_BELOW","arrow_marker_below.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"REMOVE","remove.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"REMOVE_ALL","removeall.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"DISK_READ","disk_read.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"REDRAW","redraw.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"SHOW_IPC","showipc.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        	
        manage(reg,"SYNC_IMAGE", "sync.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"HIGHLIGHT_FILTERED_EVENTS_IMAGE", "highlight_events.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"FIND_IMAGE", "find.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"SEARCH_IMAGE", "search.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"LOG_IMAGE", "systemanalysis.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"LOCK_IMAGE", "lock.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"FILTER_IMAGE", "filter.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    	manage(reg,"DISPLAY_SPLIT_IMAGE", "Split.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    	manage(reg,"DISPLAY_TOGGLE_IMAGE", "display_toggle.png"); //$NON-NLS-1$ //$NON-NLS-2$
    	manage(reg,"DISPLAY_CLOSE_IMAGE", "Close.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    	manage(reg,"BOOKMARK_IMAGE", "bookmark.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    	manage(reg,"SHOW_LABELS", "showlabels.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	//user labels display
        manage(reg,"TRASH_IMAGE","trash.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"CUSTOM_IMAGE","custom.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    	
        //for the foreground images  of events
        manage(reg,"KERENTER_IMAGE","kernel-enter.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"KEREXIT_IMAGE","kernel-exit.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"INTENTER_IMAGE","interrupt-enter.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"INTEXIT_IMAGE","interrupt-exit.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"MESSAGE_IMAGE","message.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"PULSE_IMAGE","pulse.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"SIGNAL_IMAGE","signal.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"EVENT_IMAGE","event.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"PROCESS_IMAGE","process.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THREAD_IMAGE","thread.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"INTERRUPT_IMAGE","interrupt.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"HANDLER_IMAGE","handler.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"USRINT_IMAGE","user-int.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"USRINTENTER_IMAGE","user-int-enter.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"USRINTEXIT_IMAGE","user-int-exit.gif"); //$NON-NLS-1$ //$NON-NLS-2$


        // thread states
        manage(reg,"THDEAD_IMAGE", "threadstates/dead.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THRUNNING_IMAGE", "threadstates/running.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"READY_IMAGE", "threadstates/ready.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THSTOPPED_IMAGE", "threadstates/stopped.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THSEND_IMAGE", "threadstates/send.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THRECEIVE_IMAGE", "threadstates/receive.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THREPLY_IMAGE", "threadstates/reply.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THSTACK_IMAGE", "threadstates/stack.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THWAITTHREAD_IMAGE", "threadstates/waitthread.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THWAITPAGE_IMAGE","threadstates/waitpage.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THSIGSUSPEND_IMAGE","threadstates/sigsuspend.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THSIGWAITINFO_IMAGE","threadstates/sigwaitinfo.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THNANOSLEEP_IMAGE","threadstates/nanosleep.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THMUTEX_IMAGE","threadstates/mutex.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THCONDVAR_IMAGE","threadstates/condvar.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THJOIN_IMAGE","threadstates/join.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THINTR_IMAGE","threadstates/interrupt.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THSEM_IMAGE","threadstates/semaphore.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THWAITCTX_IMAGE","threadstates/waitctx.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THNETSEND_IMAGE", "threadstates/netsend.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        manage(reg,"THNETREPLY_IMAGE", "threadstates/netreply.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        
    }
    
}
