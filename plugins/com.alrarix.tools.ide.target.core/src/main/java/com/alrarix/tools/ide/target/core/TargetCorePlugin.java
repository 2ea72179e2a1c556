package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.core.model.ITargetEventListener;
import com.alrarix.tools.ide.target.core.model.IUpdateControlManager;
import com.alrarix.tools.ide.target.core.model.TargetEvent;
import com.alrarix.tools.ide.target.internal.core.TargetDebug;
import com.alrarix.tools.ide.target.internal.core.TargetManager;
import com.alrarix.tools.ide.target.internal.core.TargetRegistry;
import com.alrarix.tools.ide.target.internal.core.model.UpdateControlManager;
import com.alrarix.tools.utils.ListenerList;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator. It owns the target registry, the target manager, the update manager and the
 * event dispatch job.
 */
public class TargetCorePlugin extends Plugin {

	/**
	 * Internal error code.
	 */
	public static final int INTERNAL_ERROR = -1;

	/**
	 * The unique identifier constant of this plug-in.
	 */
	private static final String PLUGIN_ID = "com.alrarix.tools.ide.target.core";

	private static final String NATURE_ID = PLUGIN_ID + ".nature.target"; //$NON-NLS-1$
	
	/**
	 * Log error to the output console
	 */
	public static final String LOG_MODE = "log";
	/**
	 * Set in the constructor; getDefault() returns null until the framework creates the plug-in.
	 */
	private static TargetCorePlugin plugin; 
	private UpdateControlManager controlMananger;
	private TargetRegistry fTargetRegistry;
	private TargetManager fTargetManager;
	
	public TargetCorePlugin() {
		super();
		plugin = this;
	}
	
	static public TargetCorePlugin getDefault() {
	
		return plugin;
	}
	public void start(BundleContext context) throws Exception {
		super.start(context);
		TargetDebug.init();
	}

	/**
	 * The shutdown flag is latched here. From then on fireTargetEvents drops events and the
	 * dispatch job declines to run.
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		setShuttingDown(true);
		if(fTargetRegistry != null) {
			fTargetRegistry.dispose();
		}
		if(controlMananger != null) {
			controlMananger.dispose();
		}
	}

	/**
	 * Static and shared by all callers; every access locks on the list itself.
	 */
	private static ArrayList listenerList = new ArrayList();

	public static void addTargetStateListener(ITargetStateListener listener) {
		synchronized (listenerList) {
			// A listener already present is not added twice. trimToSize keeps the capacity equal
			// to the size.
			if(!listenerList.contains(listener)) {
				listenerList.add(listener);
			}
			listenerList.trimToSize();
		}
	}

	public static void removedTargetStateListener(ITargetStateListener listener) {
		synchronized (listenerList) {
			listenerList.remove(listener);
		}

	}

	public static void notifyTargetListeners(Object target, IQConnDescriptor desc, String kind) {
		Object[] buffer;
		synchronized (listenerList) {
			// Copied under the lock and called outside it, so a listener may add or remove
			// listeners during notification without a concurrent modification error.
			buffer = listenerList.toArray();
		}
		for (int i = 0; i < buffer.length; i++) {
			ITargetStateListener l = (ITargetStateListener) buffer[i];
			try {
				l.targetChange(target, desc, kind);
			} catch (RuntimeException e) {
				log(e);
			}
		}

	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static String getPluginID() {
		return PLUGIN_ID;
	}

	/**
	 * Id of the nature that target projects carry.
	 */
	public static String getTargetNature() {
		return NATURE_ID;
	}

	/**
	 * The workspace projects with the target nature; closed projects are left out.
	 */
	public static Object[] getTargetObjects() {
		ArrayList targets = new ArrayList();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int p = 0; p < projects.length; p++) {
			try {
				if (projects[p].hasNature(getTargetNature())) {
					targets.add(projects[p]);
				}
			} catch (CoreException e) {
			}
		}
		return targets.toArray();
	}

	/**
	 * The qconn descriptor made by the connection type of the registered target named after the
	 * project; null for other objects, unregistered targets and other connection objects.
	 */
	public static IQConnDescriptor getDescriptorFromObject(Object object) {
		if (!(object instanceof IProject)) {
			return null;
		}
		ITargetConnection connection = getDefault().getTargetRegistry().getConnectionByName(((IProject) object).getName());
		if (connection == null) {
			return null;
		}
		try {
			Object descriptor = connection.getTargetConfiguration().getType().getDelegate().createConnectionObject(connection);
			return (descriptor instanceof IQConnDescriptor) ? (IQConnDescriptor) descriptor : null;
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Qualifier of the target properties kept in the project's target store.
	 */
	public static String getPropertyQualifier() {
		return "com.alrarix.tools.ide.target"; //$NON-NLS-1$
	}

	/**
	 * Created on first call and initialized on that creation only. Later calls return the same
	 * instance.
	 */
	public static synchronized ITargetManager getTargetManager() {
		if(getDefault().fTargetManager == null) {
			getDefault().fTargetManager = new TargetManager();
			getDefault().fTargetManager.initializeTargets();
		}
		return getDefault().fTargetManager;
	}

	public synchronized ITargetRegistry getTargetRegistry() {
		if(fTargetRegistry == null) {
			// Assigned before the targets are created, so the nested getTargetRegistry() call from
			// intializeProjectTargets returns this instance. The lock is reentrant, so that call
			// does not block.
			fTargetRegistry = new TargetRegistry();
			intializeProjectTargets();
		}
		return fTargetRegistry;
	}

	/**
	 * Create and register the targets supplied by the target configuration factories
	 */
	private void intializeProjectTargets() {
		
	    // Each element's class attribute must implement ITargetConfigurationFactory. The cast is
	    // outside what the CoreException handlers catch.
	    IConfigurationElement[] elements = 
	    	Platform.getExtensionRegistry().getConfigurationElementsFor("com.alrarix.tools.ide.target.core.targetConfigurationFactory");

	    for(int i = 0; i < elements.length; i++) {
	    	// A failing factory is logged and the next one is still tried.
	    	try {
	    		/* Create the factory */
				ITargetConfigurationFactory factory = (ITargetConfigurationFactory) elements[i].createExecutableExtension("class");
				ITargetConfiguration configs[] = factory.getTargetConfigurations(new NullProgressMonitor());
				if(configs != null) {
					/* First create the targets in the registry */
					for(int j = 0; j < configs.length; j++) {
						// A failing configuration is logged and the rest of the same factory still
						// get created.
						try {
							ITargetConnectionDelegate delegate = configs[j].getType().getDelegate();
							// A null monitor is passed to the delegate here.
							ITargetConnection target = delegate.createConnection(configs[j], null);
							// Added before connecting, so the registry keeps the target even if
							// connect throws. connect(null, 0) turns on auto-connect and passes
							// timeout 0 to the delegate.
							getTargetRegistry().addTarget(target);
							/* try connecting each one -without blocking - they will connect on their own */
							target.connect(null, 0);
						} catch (CoreException e) {
							log(e);
						}
					}
				}
			} catch (CoreException e) {
				log(e);
			}
	    }
	}
	
	/* Easy access method for target id's */
	public static ISystemData findSystemDataBySourceName(String sourceName) {
		ITargetManager tm = getTargetManager();
		ISystemData[] sds = tm.getTargets();
		for(int i = 0; i < sds.length; ++i) {
			// Every target must have a source with a non-null name, or this throws
			// NullPointerException. The first match wins.
			if(sds[i].getSource().getSourceName().equals(sourceName)) {
				return sds[i];
			}
		}
		return null;
	}
	
	/**
	 * Get the single instance of the update control manager
	 * @return
	 */
	public synchronized IUpdateControlManager getUpdateMananger() {
		if( controlMananger == null) {
			controlMananger = new UpdateControlManager();
		}
		return controlMananger;
	}
	
	/**
	 * The opperation logMessage logs a message to the eclipse log file. If addition to the message the 
	 * the exception e will be also logged. The informaiton will be log at the error level.
	 * @param message the message to be logged
	 * @param e the exception to be logged (can be null)
	 */
	public static void logMessage(String message, Throwable e) {
		// Always logged at ERROR severity with code INTERNAL_ERROR, whatever the message.
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, message, e));
	}

	/**
	 * Log a status to the osgi plugin error log
	 * @param status
	 */
	
	public static void log(IStatus status) {
		// Needs the plug-in to be constructed; before that getDefault() is null and this throws.
		getDefault().getLog().log(status);
	}

	/**
	 * Logs a CoreException from the Target Core plugin.
	 * @param e
	 */
	public static void log(CoreException e) {
		// The exception's status becomes a child, and MultiStatus takes the highest child
		// severity, so an INFO exception is logged as INFO.
		MultiStatus status = new MultiStatus(getUniqueIdentifier(), INTERNAL_ERROR, "Error logged from Target Core: ", e);
		status.add(e.getStatus());
		log(status);
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, "Error logged from Target Core: ", e));
	}

	ListenerList fEventListeners;
	List fEventQueue = new ArrayList();
	
	/**
	 * A flag which indicates that the plug-in is shutting down. This flag is latched
	 * (once set it will never be reset).
	 */
	private boolean fShuttingDown= false;

	/**
	 * One job per plug-in. Eclipse never runs a single Job instance twice at once, so dispatches
	 * never overlap.
	 */
	private EventDispatchJob fEventDispatchJob= new EventDispatchJob();

	/**
	 * Synchronized for the lazy creation of the list.
	 */
	public synchronized void addTargetEventListener(ITargetEventListener listener) {
		if (fEventListeners == null)
			fEventListeners = new ListenerList(20);
		fEventListeners.add(listener);
	}
	
	public void fireTargetEvents(TargetEvent[] events) {
		// Events are dropped, not held, while shutting down or before any listener has ever been
		// added.
		if (isShuttingDown() || events == null || fEventListeners == null)
			return;
		
		synchronized(fEventQueue) {
			fEventQueue.addAll(Arrays.asList(events));
		}
		// Dispatch runs 100 ms later. Events queued before it starts are delivered in the same
		// run, because run() drains the whole queue.
		fEventDispatchJob.schedule(100);
	}
	
	public void removeTargetEventListener(ITargetEventListener listener) {
		if (fEventListeners != null)
			fEventListeners.remove(listener);
	}
	
	/**
	 * @return whether this plug-in is in the process of being shut down.
	 */
	boolean isShuttingDown() {
		return fShuttingDown;
	}

	
	private void setShuttingDown(boolean fShuttingDown) {
		this.fShuttingDown = fShuttingDown;
	}

	class EventDispatchJob extends Job {
		EventNotifier notifier;
		
		public EventDispatchJob() {
			super("Target Event Notifier");
			notifier= new EventNotifier();
			// A system job is hidden from the progress UI. INTERACTIVE priority lets it run ahead
			// of longer background jobs.
			setPriority(Job.INTERACTIVE);
			setSystem(true);
		}
		
		/*
		 * @see Job#run(IProgressMonitor)
		 */
		protected IStatus run(IProgressMonitor monitor) {
			TargetEvent[] events = null;
			// Quick test outside the lock. The copy and clear happen together under the lock, so
			// no event is lost or delivered twice. An event added after the test triggers its own
			// schedule.
			if(!fEventQueue.isEmpty()) {
				synchronized(fEventQueue) {
					events = (TargetEvent[]) fEventQueue.toArray(new TargetEvent[fEventQueue.size()]);
					fEventQueue.clear();
				}
				if(events != null) {
					notifier.dispatch(events);
				}
			}
			return Status.OK_STATUS;
		}
		
		/*
		 * @see org.eclipse.core.runtime.jobs.Job#shouldRun()
		 */
		public boolean shouldRun() {
			// Rechecked when the job is about to run, so a job scheduled before shutdown does
			// nothing afterwards and leaves the queue as is.
			return shouldSchedule();
		}
			
		/*
		 * @see org.eclipse.core.runtime.jobs.Job#shouldSchedule()
		 */
		public boolean shouldSchedule() {
			return !isShuttingDown() && fEventListeners != null;
		}

	}
	
	/**
	 * One notifier is reused for each dispatch through its two fields. That holds only because the
	 * single dispatch job never runs concurrently with itself.
	 */
	class EventNotifier implements ISafeRunnable {
		private TargetEvent[] fEvents;
		private ITargetEventListener fListener;
		
		public void handleException(Throwable exception) {
			// A failing listener is logged, and the remaining listeners still receive the same
			// events.
			log(new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, "An exception occurred while dispatching target events", exception));
		}
		
		public void run() throws Exception {
			fListener.handleTargetEvents(fEvents);
		}
		
		public void dispatch(TargetEvent[] events) {
			fEvents = events;
			// Listener array snapshot taken once per batch, so a listener removed during dispatch
			// still gets this batch.
			Object[] listeners = fEventListeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				fListener = (ITargetEventListener)listeners[i];
				SafeRunner.run(this);
			}
			// Cleared so the notifier holds no events or listener between batches.
			fEvents = null;
			fListener = null;
		}
	}
	
	
}
