package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;
import com.alrarix.tools.ide.target.qconn.core.QNXDataKeyList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnSyslogProvider extends TargetDataProvider {

  /**
   * The qconn services the client speaks have no request for the system log, so every request is
   * reported as failed through the listeners and the refresh ends with an OK status, as the other
   * providers end theirs.
   */
  public IStatus refresh(ITargetRefreshRequest targetRequest, IRefreshRequest[] requestsToSend, IProgressMonitor monitor) {
    for(int i=0; i<requestsToSend.length; i++) {
      notifyListeners(requestsToSend[i], "System log not available");
    }
    monitor.done();
    return Status.OK_STATUS;
  }

  public DataKey[] getKeys() {
    // A new array on each call, holding only the system log key.
    return new DataKey[]{ QNXDataKeyList.systemLogInfo };
  }

  @Override
  public void dispose() {
  }

}
