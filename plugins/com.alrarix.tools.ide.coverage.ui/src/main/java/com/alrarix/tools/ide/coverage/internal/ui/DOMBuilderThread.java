/*
 * Builds a DOM Document for a coverage element on its own thread. File elements with source
 * requested get a source document, and other elements get a plain one. Any exception produces an
 * exception document and is logged. Start the thread with start(IProgressMonitor), which stores
 * the monitor that run() uses and then closes.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;

public class DOMBuilderThread extends Thread {

    private final ICoverageElement element;
    private IProgressMonitor monitor;
    private Document document;
    private final boolean withSource;

    public DOMBuilderThread(ICoverageElement element, boolean withSource) {
        this.element = element;
        this.withSource = withSource;
        setName("Coverage DOM Builder");
    }

    public synchronized void start(IProgressMonitor monitor) {
        this.monitor = monitor;
        super.start();
    }

    public synchronized void run() {
        try {
            if (element instanceof ICoverageFile && withSource) {
                document = DOMBuilder.produceFileSourceDOM((ICoverageFile) element, monitor, null, null);
            } else {
                document = DOMBuilder.produceDOM(element, monitor, null, null);
            }
        } catch (Exception e) {
            document = DOMBuilder.produceExceptionDOM(e);
            CoverageUIPlugin.log(e);
        } finally {
            monitor.done();
        }
    }

    public Document getDocument() {
        // Loops until run() has ended, and the synchronized block also waits while run() holds the
        // lock, so a started thread's document is read only after run() assigns it; before start()
        // it is still null.
        while (isAlive()) {
            synchronized (this) {
                Thread.yield();
            }
        }
        return document;
    }

}
