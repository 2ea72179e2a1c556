package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;
import com.alrarix.tools.ide.target.qconn.core.QNXDataKeyList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class QconnSyslogProvider extends TargetDataProvider {

  public IStatus refresh(ITargetRefreshRequest targetRequest, IRefreshRequest[] requestsToSend, IProgressMonitor monitor) {
    return null;
  }

  public DataKey[] getKeys() {
    // A new array on each call, holding only the system log key.
    return new DataKey[]{ QNXDataKeyList.systemLogInfo };
  }

  @Override
  public void dispose() {
  }

}
