/*
 * Sends a report through a bug-report adapter and then tells registered listeners that it was
 * sent. The one shared instance holds a copy-on-write listener list, so listeners can be added or
 * removed while a send is notifying them. The two-argument send takes the registry's active
 * adapter descriptor and hands off to the three-argument one.
 */
package com.alrarix.tools.ide.bugreport.util;

import com.alrarix.tools.ide.bugreport.Report;
import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.internal.BugReportModelPlugin;
import com.alrarix.tools.ide.bugreport.internal.adapters.BugReportAdapterRegistry;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class BugReportSender {
    public static interface Listener {
        void reportSent(IBugReportAdapter.Descriptor adapterDescriptor, Report report);
    }

    public static final BugReportSender INSTANCE = new BugReportSender();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private BugReportSender() {
        // Singleton, so cannot be instantiated directly
    }

    public void send(IBugReportAdapter.Descriptor descriptor, Report report, IProgressMonitor monitor) throws IOException {
        IBugReportAdapter adapter = descriptor.getAdapter();
        adapter.send(report, monitor);
        // An IOException thrown by adapter.send propagates before this point, and a cancelled
        // monitor returns here, so listeners hear only of sends that finished.
        if (monitor.isCanceled()) {
            return;
        }
        for (Listener listener : listeners) {
            // Each listener's exception is logged and swallowed, so one failing listener cannot
            // stop the others.
            try {
                listener.reportSent(descriptor, report);
            } catch (Exception e) {
                BugReportModelPlugin.log(e);
            }
        }
    }

    public void send(Report report, IProgressMonitor monitor) throws IOException {
        IBugReportAdapter.Descriptor descriptor = BugReportAdapterRegistry.getInstance().getActiveAdapterDescriptor();
        send(descriptor, report, monitor);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

}
