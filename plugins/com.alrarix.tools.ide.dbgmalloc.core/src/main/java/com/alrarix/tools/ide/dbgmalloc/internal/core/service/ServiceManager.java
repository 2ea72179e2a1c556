/*
 * Creates and tracks memory-analysis collection sessions. Each one is built by the first
 * registered provider and paired with a model session, an EventManager and a debug target that is
 * added to the session's launch. All three are torn down when a model delta of kind 2 names the
 * session or when its launch is removed. Service events drive it at run time: state changes become
 * platform debug events on the paired target, and memory-event batches go to the session's
 * EventManager and may cause a terminate, or a suspend plus a debugger-launch request. startup
 * must run before any of this, because it registers this instance with the model manager, the
 * debug plugin, the launch manager and its own service-event list. Three maps keyed by sessions
 * are shared between these paths, and each is guarded by its own lock.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.AnalysisModelException;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeListener;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementDelta;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.service.AnalysisServiceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.service.AnalysisServiceException;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugLaunchListener;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugTarget;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisServiceEventSetListener;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisServiceManager;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisServiceProvider;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.EventManager;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.ModelManager;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.debug.core.model.ICDebugTarget;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IDebugTarget;

public class ServiceManager implements IAnalysisServiceManager, IAnalysisElementChangeListener, IAnalysisServiceEventSetListener, IDebugEventSetListener, ILaunchListener, ILaunchConfigurationListener
{
  // singleton to start, resume, and maintain data collection services
  private static ServiceManager  fgInstance      = null;

  // list of service providers for the analysis framework
  private ArrayList              fServiceProviders;

  // list of listeners for generic service events
  private ArrayList              fServiceListeners;

  // list of listeners for debugger attach events
  private ArrayList              fDebuggerListeners;

  // map from IAnalysisSession to IAnalysisCollectionSession
  private Map                    fSessionMap;

  // map from IAnalysisCollectionSession to IAnalysisDebugTarget
  private Map                    fTargetMap;

  // map from IAnalysisCollectionSession to EventManager
  private Map                    fEventMgrMap;

  /**
   * Private, so the only instance comes from getDefault; all six collections start empty.
   */
  private ServiceManager()
  {
    fServiceProviders = new ArrayList();
    fSessionMap = new HashMap();
    fTargetMap = new HashMap();
    fEventMgrMap = new HashMap();
    fServiceListeners = new ArrayList();
    fDebuggerListeners = new ArrayList();
  }

  /**
   * Builds the instance on the first call and returns that same object on every later call.
   */
  public static ServiceManager getDefault()
  {
    if (fgInstance == null)
    {
      fgInstance = new ServiceManager();

    }
    return fgInstance;
  }

  /**
   * Adding itself as a service-event listener is what makes fireServiceEventSet batches reach
   * handleServiceEvents below; without it, state changes and memory events would not be handled.
   */
  public void startup()
  {
    MemoryAnalysisCorePlugin.getModelManager().addAnalysisChangeListener(this);
    DebugPlugin.getDefault().addDebugEventListener(this);
    DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
    DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(this);
    addServiceEventListener(this);
  }

  /**
   * Unregisters in the reverse order of startup, then empties the provider and listener lists and
   * the session map, each under its own lock.
   */
  public void shutdown()
  {
    removeServiceEventListener(this);
    DebugPlugin.getDefault().getLaunchManager().removeLaunchConfigurationListener(this);
    DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
    DebugPlugin.getDefault().removeDebugEventListener(this);
    MemoryAnalysisCorePlugin.getModelManager().removeAnalysisChangeListener(this);
    synchronized (fServiceProviders)
    {
      fServiceProviders.clear();
    }
    synchronized (fServiceListeners)
    {
      fServiceListeners.clear();

    }
    synchronized (fDebuggerListeners)
    {
      fDebuggerListeners.clear();
    }
    fSessionMap.clear();
  }

  /**
   * Duplicates, judged by equals, are ignored, and order of addition matters because
   * getDefaultServiceProvider picks index 0.
   */
  public void addServiceProvider(IAnalysisServiceProvider provider)
  {
    synchronized (fServiceProviders)
    {
      if (!fServiceProviders.contains(provider))
      {
        fServiceProviders.add(provider);
      }
    }
  }

  public void removeServiceProvider(IAnalysisServiceProvider provider)
  {
    synchronized (fServiceProviders)
    {
      fServiceProviders.remove(provider);
    }
  }

  /**
   * Returns the earliest-added provider still registered, or null when the list is empty; the
   * callers in this class turn null into an AnalysisServiceException.
   */
  public IAnalysisServiceProvider getDefaultServiceProvider()
  {
    synchronized (fServiceProviders)
    {
      if (!fServiceProviders.isEmpty())
      {
        return (IAnalysisServiceProvider) fServiceProviders.get(0);
      }
    }
    return null;
  }

  public void updateLaunchConfiguration(ILaunchConfigurationWorkingCopy launchConfig) throws CoreException
  {
    IAnalysisServiceProvider provider = getDefaultServiceProvider();
    if (provider == null)
    {
      throw new AnalysisServiceException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), IStatus.ERROR, "could not find default service provider", null));
    }
    // The options are read from the same working copy the provider then writes into, so the
    // provider sees the configuration's current values.
    IAnalysisCollectionOptions options = createCollectionOptions(launchConfig);
    provider.updateLaunchConfiguration(options, launchConfig);
  }

  public IAnalysisCollectionOptions createCollectionOptions(ILaunchConfiguration config) throws CoreException
  {
    return new AnalysisCollectionOptions(config);
  }

  /**
   * Linear scan of all mapped collection sessions; the first whose launch equals the argument
   * wins, and null means no session belongs to that launch.
   */
  public IAnalysisCollectionSession getCollectionSession(ILaunch launch)
  {
    synchronized (fSessionMap)
    {
      Iterator it = fSessionMap.values().iterator();
      while (it.hasNext())
      {
        IAnalysisCollectionSession collectionSession = (IAnalysisCollectionSession) it.next();
        if (collectionSession.getLaunch().equals(launch))
        {
          return collectionSession;
        }
      }
    }
    return null;
  }

  /**
   * config is the receiver of equals, so sessions whose options hold a null configuration never
   * match; returns null when none match.
   */
  public IAnalysisCollectionSession getCollectionSession(ILaunchConfiguration config)
  {
    synchronized (fSessionMap)
    {
      Iterator it = fSessionMap.values().iterator();
      while (it.hasNext())
      {
        IAnalysisCollectionSession collectionSession = (IAnalysisCollectionSession) it.next();
        ILaunchConfiguration sessionCfg = collectionSession.getOptions().getLaunchConfiguration();
        if (config.equals(sessionCfg))
        {
          return collectionSession;
        }
      }
    }
    return null;
  }

  /**
   * The one timestamp is used both for the label text and as the model session's time value, so
   * they agree. The model session is created before the provider call because the provider
   * receives it. The maps are filled only after the provider returns, so if the provider throws,
   * nothing is mapped and no debug target is made.
   */
  public IAnalysisCollectionSession createCollectionSession(String name, IAnalysisCollectionOptions options, ILaunch launch, IQConnDescriptor qcd, int pid) throws CoreException
  {
    IAnalysisServiceProvider provider = getDefaultServiceProvider();
    if (provider == null)
    {
      throw new AnalysisServiceException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), IStatus.ERROR, "could not find default service provider", null));
    }
    long timeStamp = System.currentTimeMillis();
    String timeString = DateFormat.getInstance().format(new Date(timeStamp));
    // The display label joins the given name with the timestamp formatted in the default locale's
    // date-time style.
    String label = Messages.getFormattedString("ServiceManager.serviceName", new Object[] { name, timeString });

    IAnalysisSession session = ModelManager.getDefault().createSession(null, name, timeStamp, 0L, options.getProject(), options.getProgramPath(), null, null);

    IAnalysisCollectionSession collectionSession = provider.createCollectionSession(label, options, launch, qcd, pid, session);
    synchronized (fSessionMap)
    {
      // Keyed by the model session so that model deltas, isActive and
      // getCollectionSession(IAnalysisSession) can find the collection session.
      fSessionMap.put(session, collectionSession);
    }
    synchronized (fEventMgrMap)
    {
      // One EventManager per collection session; handleMemoryEvents looks it up here for every
      // incoming batch.
      fEventMgrMap.put(collectionSession, new EventManager(session));
    }

    // The target is made last, once both maps hold the session; handleStateChange drops state
    // changes for sessions that have no target in fTargetMap.
    createDebugTarget(label, collectionSession);

    return collectionSession;
  }

  /**
   * Same sequence as the launch-based overload, except that the provider builds the collection
   * session from an existing process.
   */
  public IAnalysisCollectionSession createCollectionSession(String name, IAnalysisCollectionOptions options, IQNXProcess process) throws CoreException
  {
    IAnalysisServiceProvider provider = getDefaultServiceProvider();
    if (provider == null)
    {
      throw new AnalysisServiceException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), IStatus.ERROR, "could not find default service provider", null));
    }
    long timeStamp = System.currentTimeMillis();
    String timeString = DateFormat.getInstance().format(new Date(timeStamp));
    String label = Messages.getFormattedString("ServiceManager.serviceName", new Object[] { name, timeString });

    IAnalysisSession session = ModelManager.getDefault().createSession(null, name, timeStamp, 0L, options.getProject(), options.getProgramPath(), null, null);

    IAnalysisCollectionSession collectionSession = provider.createCollectionSession(label, options, process, session);
    synchronized (fSessionMap)
    {
      fSessionMap.put(session, collectionSession);
    }
    synchronized (fEventMgrMap)
    {
      fEventMgrMap.put(collectionSession, new EventManager(session));
    }

    createDebugTarget(label, collectionSession);

    return collectionSession;
  }

  /**
   * The target goes into fTargetMap before it is added to the launch, so handleStateChange and
   * attachDebugger can find it by collection session. launchRemoved later finds the session back
   * through this target on the launch.
   */
  private IAnalysisDebugTarget createDebugTarget(String name, IAnalysisCollectionSession collectionSession)
  {
    IAnalysisDebugTarget target = new AnalysisDebugTarget(name, collectionSession);
    synchronized (fTargetMap)
    {
      fTargetMap.put(collectionSession, target);
    }
    target.getLaunch().addDebugTarget(target);

    return target;
  }

  /**
   * Undoes createCollectionSession: it removes the target from its launch, disposes the
   * EventManager, drops the session mapping and finally disposes the collection session. Each lock
   * is held only for its map removal, so the removeDebugTarget and dispose calls run without
   * holding any lock. A missing map entry just skips that cleanup step, but
   * collectionSession.dispose runs on every call.
   */
  private void disposeCollectionSession(IAnalysisCollectionSession collectionSession)
  {
    IAnalysisDebugTarget target;
    synchronized (fTargetMap)
    {
      target = (IAnalysisDebugTarget) fTargetMap.remove(collectionSession);
    }
    if (target != null)
    {
      target.getLaunch().removeDebugTarget(target);
    }

    EventManager mgr;
    synchronized (fEventMgrMap)
    {
      mgr = (EventManager) fEventMgrMap.remove(collectionSession);
    }
    if (mgr != null)
    {
      mgr.dispose();
    }

    IAnalysisSession session = collectionSession.getSession();
    synchronized (fSessionMap)
    {
      fSessionMap.remove(session);
    }
    collectionSession.dispose();
  }

  public IAnalysisCollectionSession getCollectionSession(IAnalysisSession session)
  {
    synchronized (fSessionMap)
    {
      return (IAnalysisCollectionSession) fSessionMap.get(session);
    }
  }

  /**
   * A session counts as active only if it is mapped and its collection session is not terminated;
   * unknown sessions give false.
   */
  public boolean isActive(IAnalysisSession session)
  {
    IAnalysisCollectionSession collectionSession;
    synchronized (fSessionMap)
    {
      collectionSession = (IAnalysisCollectionSession) fSessionMap.get(session);
    }
    if (collectionSession != null)
    {
      return !collectionSession.isTerminated();
    }
    return false;
  }

  public void addServiceEventListener(IAnalysisServiceEventSetListener listener)
  {
    synchronized (fServiceListeners)
    {
      if (!fServiceListeners.contains(listener))
      {
        fServiceListeners.add(listener);
      }
    }
  }

  public void removeServiceEventListener(IAnalysisServiceEventSetListener listener)
  {
    synchronized (fServiceListeners)
    {
      fServiceListeners.remove(listener);
    }
  }

  /**
   * One notifier serves every listener of a single dispatch: the current listener is put into
   * fListener before Platform.run, and run reads it back. getNotifier makes a fresh notifier per
   * fire, so concurrent fires do not share these fields.
   */
  class ServiceEventNotifier implements ISafeRunnable
  {
    IAnalysisServiceEventSetListener fListener;
    AnalysisServiceEvent[]           fEvents;

    /**
     * Called by Platform.run when a listener throws; the error is logged and dispatch moves on to
     * the next listener.
     */
    public void handleException(Throwable e)
    {
      Util.log(e);
    }

    public void run() throws Exception
    {
      fListener.handleServiceEvents(fEvents);
    }

    /**
     * The listener list is copied under the lock, so listeners may add or remove listeners during
     * their callbacks without touching the array being walked. The fields are cleared afterwards
     * so the notifier keeps no references to the events or listeners.
     */
    public void dispatch(AnalysisServiceEvent[] events)
    {
      fEvents = events;
      IAnalysisServiceEventSetListener[] listeners;
      synchronized (fServiceListeners)
      {
        listeners = (IAnalysisServiceEventSetListener[]) fServiceListeners.toArray(new IAnalysisServiceEventSetListener[fServiceListeners.size()]);
      }
      for (int i = 0; i < listeners.length; i++)
      {
        fListener = listeners[i];

        Platform.run(this);
      }
      fListener = null;
      fEvents = null;
    }
  }

  private ServiceEventNotifier getNotifier()
  {
    return new ServiceEventNotifier();
  }

  public void fireServiceEventSet(AnalysisServiceEvent[] events)
  {
    ServiceEventNotifier notifier = getNotifier();
    notifier.dispatch(events);
  }

  public void addDebugLaunchListener(IAnalysisDebugLaunchListener listener)
  {
    synchronized (fDebuggerListeners)
    {
      if (!fDebuggerListeners.contains(listener))
      {
        fDebuggerListeners.add(listener);
      }
    }
  }

  public void removeDebugLaunchListener(IAnalysisDebugLaunchListener listener)
  {
    synchronized (fDebuggerListeners)
    {
      fDebuggerListeners.remove(listener);
    }
  }

  /**
   * Same snapshot-and-safe-run pattern as ServiceEventNotifier. The anonymous runnable captures
   * the final parameters, so each listener gets the same session, process and launch.
   */
  private void notifyDebugLaunchListeners(final IAnalysisSession session, final IQNXProcess process, final ILaunch launch)
  {
    IAnalysisDebugLaunchListener[] listeners;
    synchronized (fDebuggerListeners)
    {
      listeners = (IAnalysisDebugLaunchListener[]) fDebuggerListeners.toArray(new IAnalysisDebugLaunchListener[fDebuggerListeners.size()]);
    }
    for (int i = 0; i < listeners.length; i++)
    {
      final IAnalysisDebugLaunchListener listener = listeners[i];
      Platform.run(new ISafeRunnable()
      {
        public void run() throws Exception
        {
          listener.launchDebugger(session, process, launch);
        }

        public void handleException(Throwable e)
        {
          Util.log(e);
        }
      });
    }
  }

  /**
   * Model change callback: a model exception raised while walking the delta is logged and printed,
   * not passed to the model manager.
   */
  public void elementChanged(IAnalysisElementChangeEvent event)
  {
    try
    {
      processDelta(event.getDelta());
    }
    catch (AnalysisModelException e)
    {
      Util.log(e);
      e.printStackTrace();
    }
  }

  /**
   * Walks the delta tree depth first. At the first session element that has a collection session
   * it hands off and does not descend further. A session element with no mapping, like any other
   * element, just has its affected children examined.
   */
  private void processDelta(IAnalysisElementDelta delta) throws AnalysisModelException
  {
    IAnalysisElement element = delta.getElement();
    if (element instanceof IAnalysisSession)
    {
      IAnalysisSession session = (IAnalysisSession) element;
      IAnalysisCollectionSession collectionSession;
      synchronized (fSessionMap)
      {
        collectionSession = (IAnalysisCollectionSession) fSessionMap.get(session);
      }
      if (collectionSession != null)
      {
        processSessionEvent(session, collectionSession, delta);
        return;
      }
    }
    IAnalysisElementDelta[] affectedChildren = delta.getAffectedChildren();
    for (int i = 0; i < affectedChildren.length; i++)
    {
      processDelta(affectedChildren[i]);
    }
  }

  /**
   * Only kind 2 has an effect, disposing the collection session and its target and event manager;
   * kind 1 and every other kind are ignored.
   */
  private void processSessionEvent(IAnalysisSession session, IAnalysisCollectionSession collectionSession, IAnalysisElementDelta delta)
  {
    int kind = delta.getKind();
    switch (kind)
    {
    case 1:
      // ignore this event
      break;
    case 2:
      disposeCollectionSession(collectionSession);
      break;
    }
  }

  /**
   * Only events whose source is a debug target are considered. A target is tied to a collection
   * session by matching its launch against the launches of the mapped sessions.
   */
  public void handleDebugEvents(DebugEvent[] events)
  {
    for (int i = 0; i < events.length; i++)
    {
      DebugEvent event = events[i];
      Object src = event.getSource();
      if (src instanceof IDebugTarget)
      {
        IDebugTarget target = (IDebugTarget) src;
        if (src instanceof IAnalysisDebugTarget)
        {
          return;
        }
        IAnalysisCollectionSession collectionSession = getCollectionSession(target.getLaunch());
        if (collectionSession != null)
        {
          handleDebugTargetEvent(target, collectionSession, event);
        }
      }
    }
  }

  private void handleDebugTargetEvent(IDebugTarget target, IAnalysisCollectionSession collectionSession, DebugEvent event)
  {
    switch (event.getKind())
    {
    case DebugEvent.SUSPEND:
      break;
    case DebugEvent.RESUME:
      break;
    case DebugEvent.TERMINATE:
      break;
    case DebugEvent.CHANGE:
      break;
    }
  }

  public void launchAdded(ILaunch launch)
  {
  }

  /**
   * For each analysis target still on the removed launch, the collection session is taken from the
   * target itself and fully disposed, which also drops it from all three maps.
   */
  public void launchRemoved(ILaunch launch)
  {
    IDebugTarget[] targets = launch.getDebugTargets();
    for (int i = 0; i < targets.length; i++)
    {
      if (targets[i] instanceof IAnalysisDebugTarget)
      {
        IAnalysisDebugTarget analysisTarget = (IAnalysisDebugTarget) targets[i];
        IAnalysisCollectionSession collectionSession = analysisTarget.getCollectionSession();
        disposeCollectionSession(collectionSession);
      }
    }
  }

  public void launchChanged(ILaunch launch)
  {
  }

  public void launchConfigurationAdded(ILaunchConfiguration configuration)
  {
  }

  public void launchConfigurationRemoved(ILaunchConfiguration configuration)
  {
  }

  public void launchConfigurationChanged(ILaunchConfiguration configuration)
  {
  }

  /**
   * Wraps a single event into a one-element set for the debug plugin's listeners, which include
   * this class's handleDebugEvents.
   */
  private void fireDebugEvent(DebugEvent event)
  {
    DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { event });
  }

  public void asyncExec(Runnable r)
  {
    DebugPlugin.getDefault().asyncExec(r);
  }

  /**
   * Wrapping in Platform.run routes any exception from r to r.handleException instead of into the
   * debug plugin's async runner.
   */
  public void asyncExec(final ISafeRunnable r)
  {
    DebugPlugin.getDefault().asyncExec(new Runnable()
    {
      public void run()
      {
        Platform.run(r);
      }
    });
  }

  /**
   * Events whose type is neither STATE_CHANGED nor NEW_EVENTS are skipped without any effect.
   */
  public void handleServiceEvents(AnalysisServiceEvent[] events)
  {
    for (int i = 0; i < events.length; i++)
    {
      AnalysisServiceEvent event = events[i];

      IAnalysisCollectionSession collectionSession = event.getCollectionSession();
      // type 1: collection state change, type 2: memory events
      if (event.getType() == AnalysisServiceEvent.STATE_CHANGED)
      {
        handleStateChange(collectionSession, event.getState());
      }
      else if (event.getType() == AnalysisServiceEvent.NEW_EVENTS)
      {
        handleMemoryEvents(collectionSession, event.getMemoryEvents());
      }
    }
  }

  /**
   * Maps collection states onto platform debug events for the session's debug target. Attached and
   * resumed both give RESUME, suspended gives SUSPEND, and terminated and disconnected both give
   * TERMINATE, all with detail STATE. With no target registered, nothing is fired and the model is
   * not told.
   */
  private void handleStateChange(IAnalysisCollectionSession collectionSession, int state)
  {
    IAnalysisDebugTarget target;
    synchronized (fTargetMap)
    {
      target = (IAnalysisDebugTarget) fTargetMap.get(collectionSession);
    }
    if (target == null)
    {
      return;
    }

    switch (state)
    {
    case IAnalysisCollectionSession.STATE_ATTACHED:
      fireDebugEvent(new DebugEvent(target, DebugEvent.RESUME, DebugEvent.STATE));
      break;
    case IAnalysisCollectionSession.STATE_SUSPENDED:
      fireDebugEvent(new DebugEvent(target, DebugEvent.SUSPEND, DebugEvent.STATE));
      break;
    case IAnalysisCollectionSession.STATE_RESUMED:
      fireDebugEvent(new DebugEvent(target, DebugEvent.RESUME, DebugEvent.STATE));
      break;
    case IAnalysisCollectionSession.STATE_TERMINATED:
      fireDebugEvent(new DebugEvent(target, DebugEvent.TERMINATE, DebugEvent.STATE));
      break;
    case IAnalysisCollectionSession.STATE_DISCONNECTED:
      fireDebugEvent(new DebugEvent(target, DebugEvent.TERMINATE, DebugEvent.STATE));
      break;
    // An unrecognised state returns before the model notification below, so model listeners only
    // hear about the five states above.
    default:
      return;
    }

    // Runs after the debug event, so model listeners are told about the state change only once
    // debug listeners have been told.
    ModelManager.getDefault().fireSessionStateChangedEvent(collectionSession.getSession());
  }

  /**
   * Every batch goes to the session's EventManager first, whatever the error action, so the
   * recorded events do not depend on it.
   */
  private void handleMemoryEvents(IAnalysisCollectionSession collectionSession, IMemoryEvent[] events)
  {
    EventManager mgr;
    synchronized (fEventMgrMap)
    {
      mgr = (EventManager) fEventMgrMap.get(collectionSession);
    }
    if (mgr != null)
    {
      mgr.acceptEvents(events);
    }

    // Error action 0 turns off all reaction to errors.
    int errorAction = collectionSession.getOptions().getErrorAction();
    if (errorAction == 0)
    {
      return;
    }
    // act on the first error event whose severity is not 2
    for (int j = 0; j < events.length; j++)
    {
      IMemoryEvent event = events[j];
      if (event instanceof IMemoryErrorEvent)
      {
        IMemoryErrorEvent errorEvent = (IMemoryErrorEvent) event;
        int eventSeverity = errorEvent.getSeverity();
        if (eventSeverity == 2)
        {
          continue;
        }
        handleErrorEvent(collectionSession, errorAction, errorEvent);
        break;
      }
    } // end - for all events
  }

  /**
   * Action 1 terminates collection. Action 2 suspends and then attaches a debugger; if the suspend
   * throws, the exception is logged and the attach still runs. Any other action does nothing.
   */
  private void handleErrorEvent(IAnalysisCollectionSession collectionSession, int action, IMemoryErrorEvent event)
  {
    switch (action)
    {
    case 1:
      try
      {
        collectionSession.terminate();
      }
      catch (AnalysisServiceException e)
      {
        Util.log(e);
      }
      break;
    case 2:
      try
      {
        collectionSession.suspend();
      }
      catch (AnalysisServiceException e1)
      {
        Util.log(e1);
      }
      attachDebugger(collectionSession);
      break;
    }
  }

  /**
   * No-op when the session has no debug target. Listeners are asked to launch a debugger only when
   * DebugLauncher finds none already attached, so a second error does not start a second debugger.
   */
  private void attachDebugger(IAnalysisCollectionSession collectionSession)
  {
    IAnalysisDebugTarget target;
    synchronized (fTargetMap)
    {
      target = (IAnalysisDebugTarget) fTargetMap.get(collectionSession);
    }
    if (target == null)
    {
      return;
    }
    ICDebugTarget debugger = DebugLauncher.getAttachedDebugger(target);
    if (debugger == null)
    {
      notifyDebugLaunchListeners(collectionSession.getSession(), collectionSession.getProcess(), collectionSession.getLaunch());
    }
  }

  private void resumeProcess(IAnalysisCollectionSession collectionSession)
  {
    try
    {
      DebugLauncher.resumeProcess(collectionSession);
    }
    catch (IOException e)
    {
      Util.log(e);
    }
  }
}
