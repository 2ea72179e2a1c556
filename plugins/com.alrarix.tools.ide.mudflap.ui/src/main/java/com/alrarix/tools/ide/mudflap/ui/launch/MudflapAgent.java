/*
 * Acts as a minimal debug target for a Mudflap run: it has no threads, no process and no memory,
 * and appears only so the run has an entry in the debug model. The constructor fires CREATE and
 * registers for debug events. start opens the launch's console capture file and streams its text
 * into a MudflapParser that feeds a MudlfapAggregator. When the launch's process terminates,
 * doHandleDebugEvent calls terminate. terminate drains the reader, flushes the parser, prints the
 * aggregate and fires TERMINATE.
 */
package com.alrarix.tools.ide.mudflap.ui.launch;

import com.alrarix.tools.ide.mudflap.core.parser.MudflapParser;
import com.alrarix.tools.ide.mudflap.core.parser.MudlfapAggregator;
import com.alrarix.tools.ide.mudflap.core.parser.OutputStreamMonitor;
import com.alrarix.tools.ide.mudflap.ui.Activator;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.RuntimeProcess;

public class MudflapAgent extends PlatformObject implements IDebugTarget,
        IDebugEventSetListener
{

    private final String fName;
    private ILaunch fLaunch;
    /**
     * Set only after the capture file monitor starts successfully; it drives canDisconnect and
     * isStarting.
     */
    private boolean bStarted = false;
    /**
     * Set only by terminate; canTerminate returns its negation.
     */
    private boolean terminated = false;
    private FileInputStream fFileInoutStream;
    private MudlfapAggregator mudlfapAggregator;
    private OutputStreamMonitor streamMonitor;
    private MudflapParser parser;

    /**
     * Registering as a listener delivers debug events from every launch, so doHandleDebugEvent
     * filters them down to this agent's launch.
     */
    public MudflapAgent(ILaunch launch, String name,
            Map profilerOptions)
    {
        this(name, profilerOptions);
        this.fLaunch = launch;
        this.fireEvent(new DebugEvent(this, DebugEvent.CREATE));
        DebugPlugin manager = DebugPlugin.getDefault();
        manager.addDebugEventListener(this);
    }

    /**
     * The options map is accepted but not stored.
     */
    private MudflapAgent(String name, Map options)
    {
        this.fName = name;

    }

    public void breakpointAdded(IBreakpoint breakpoint)
    {
    }

    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
    {
    }

    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
    {
    }

    public boolean canDisconnect()
    {
        return bStarted;
    }

    public boolean canResume()
    {
        return false;
    }

    public boolean canSuspend()
    {
        return false;
    }

    public boolean canTerminate()
    {
        return !isTerminated();
    }

    public void disconnect()
    {
    }

    public void fireEvent(DebugEvent event)
    {
        DebugPlugin manager = DebugPlugin.getDefault();
        // DebugPlugin.getDefault can be null when the debug plugin is not active, and the event is
        // then dropped.
        if (manager != null) manager
                .fireDebugEventSet(new DebugEvent[]
                { event });
    }

    @Override
    public Object getAdapter(Class adapter)
    {
        // Requests for IDebugTarget return this object; every other type falls through to
        // PlatformObject's adapter manager lookup.
        if (adapter.equals(IDebugTarget.class)) return this;
        return super.getAdapter(adapter);
    }

    public IDebugTarget getDebugTarget()
    {
        return this;
    }

    public ILaunch getLaunch()
    {
        return fLaunch;
    }

    public IMemoryBlock getMemoryBlock(long startAddress, long length)
    {
        return null;
    }

    public String getModelIdentifier()
    {
        return "com.alrarix.tools.ide.mudflap.ui"; //$NON-NLS-1$
    }

    public String getName()
    {
        return fName;
    }

    public IProcess getProcess()
    {
        return null;
    }

    public IThread[] getThreads()
    {
        // An empty array rather than null lets callers iterate without a null check.
        return new IThread[0];
    }

    public void handleDebugEvents(DebugEvent[] events)
    {
        for (int i = 0; i < events.length; i++)
        {
            DebugEvent debugEvent = events[i];
            doHandleDebugEvent(debugEvent);
        }
    }

    public boolean hasThreads()
    {
        return false;
    }

    public boolean isDisconnected()
    {
        return false;
    }

    public boolean isStarting()
    {
        return !bStarted;
    }

    public boolean isSuspended()
    {
        return false;
    }

    public boolean isTerminated()
    {
        return terminated;
    }

    public void resume()
    {
    }

    /**
     * Without a console capture file configured, the agent terminates immediately and bStarted
     * stays false. Variable references in the path are expanded first, and an undefined variable
     * makes performStringSubstitution throw a CoreException out of start.
     */
    public void start(IProgressMonitor monitor) throws CoreException
    {
        int units = 100;
        monitor.beginTask("Initializing target", 2 * units);
        String file = fLaunch.getLaunchConfiguration().getAttribute(
                "org.eclipse.debug.ui.ATTR_CAPTURE_IN_FILE", (String) null); //$NON-NLS-1$
        if (file != null)
        {
            IStringVariableManager stringVariableManager = VariablesPlugin
                    .getDefault().getStringVariableManager();
            file = stringVariableManager.performStringSubstitution(file);
            try
            {
                // A missing or unreadable file raises an IOException, which is rewrapped below as
                // a CoreException.
                this.fFileInoutStream = new FileInputStream(file);
                mudlfapAggregator = new MudlfapAggregator();
                streamMonitor = new OutputStreamMonitor(fFileInoutStream,
                        null);
                parser = new MudflapParser(mudlfapAggregator, null);
                // Each chunk of text the monitor reads goes straight to the parser, so parsing
                // proceeds while the program is still writing.
                streamMonitor.addListener(new IStreamListener()
                {

                    public void streamAppended(String text,
                            IStreamMonitor monitor2)
                    {
                        parser.parseBuffer(text);

                    }
                });
                streamMonitor.setBuffered(false);
                // Starts with reading until EOF switched off; terminate switches it on before
                // waiting for the reader thread.
                streamMonitor.setReadUntilEof(false);
                streamMonitor.startMonitoring();
            } catch (IOException e)
            {
                throw new CoreException(new Status(IStatus.ERROR,
                        "com.alrarix.tools.ide.mudflap.ui", "Cannot open result file", e)); //$NON-NLS-1$
            }
            bStarted = true;
            monitor.done();
        } else
        {
            terminate();
        }

    }

    public boolean supportsBreakpoint(IBreakpoint breakpoint)
    {
        return false;
    }

    public boolean supportsStorageRetrieval()
    {
        return false;
    }

    public void suspend()
    {
    }

    /**
     * The listener is removed first, so no further events reach this agent while it shuts down.
     */
    public void terminate() throws DebugException
    {
        DebugPlugin manager = DebugPlugin.getDefault();
        manager.removeDebugEventListener(this);
        // Nothing was opened when no capture file is configured
        if (streamMonitor != null)
        {
            streamMonitor.setReadUntilEof(true);
            try
            {
                // Waits at most five seconds for the reader to finish; an interrupt is ignored and
                // the monitor is killed either way.
                streamMonitor.getThread().join(5000);
            } catch (InterruptedException e)
            {
            }
            streamMonitor.kill();
            // A closing newline goes to the parser after the reader has stopped, so no more text
            // can arrive behind it, and only then is the aggregate printed.
            parser.parseBuffer("\n"); //$NON-NLS-1$
            mudlfapAggregator.print();
        }
        // The agent is marked terminated and TERMINATE fires even when nothing was opened, as when
        // start found no capture file.
        terminated = true;
        fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
    }

    /**
     * Event processing.
     */
    protected void doHandleDebugEvent(DebugEvent event)
    {

        try
        {
            switch (event.getKind())
            {
                case DebugEvent.TERMINATE:
                    {
                        Object source = event.getSource();
                        // Only process terminations count. This agent's own TERMINATE event has
                        // the agent as its source, so it never matches here.
                        if (source instanceof RuntimeProcess)
                        {
                            ILaunch thisLaunch = ((RuntimeProcess) source)
                                    .getLaunch();
                            // Identity comparison: if the ending process belongs to this launch,
                            // the agent terminates itself, and the break skips the PID check.
                            if (fLaunch == thisLaunch)
                            {
                                terminate();
                                break;
                            }
                            // For a different launch, if both launches are IQDELaunch and target
                            // the same process ID, this launch is terminated as a whole. For
                            // example, another launch on PID 1234 ending ends a launch whose
                            // target is also PID 1234.
                            if (fLaunch instanceof IQDELaunch &&
                                    thisLaunch instanceof IQDELaunch)
                            {
                                int pid = ((IQDELaunch) fLaunch)
                                        .getTargetProcessId();
                                int thisPid = ((IQDELaunch) thisLaunch)
                                        .getTargetProcessId();
                                if (pid == thisPid)
                                {
                                    fLaunch.terminate();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (DebugException e)
        {
            Activator.getDefault().log(e);
        } catch (CoreException e)
        {
            Activator.getDefault().log(e);
        }
    }
}
