/*
 * Listener registered through ITraceEventProvider.addTraceNotifyListener for change and update
 * callbacks.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

public interface ITraceNotifyListener {

  public abstract void change(ITraceEventProvider eventProvider, boolean everything);
  
  public abstract void update(ITraceEventProvider eventProvider, Object notifier, int state);

}
