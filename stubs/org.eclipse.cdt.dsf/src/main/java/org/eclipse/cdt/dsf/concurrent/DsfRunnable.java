/*
 * Stand-in for CDT's DsfRunnable (CDT is not served): a task run on a DSF session's executor.
 */
package org.eclipse.cdt.dsf.concurrent;

public abstract class DsfRunnable implements Runnable {
}
