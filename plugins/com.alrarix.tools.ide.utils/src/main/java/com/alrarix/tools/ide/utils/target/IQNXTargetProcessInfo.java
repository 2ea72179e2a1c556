package com.alrarix.tools.ide.utils.target;

import com.alrarix.tools.utils.target.QConnSocket;

/**
 * What a process launched on a target through qconn tells about itself: its launch service, its
 * pid on the target and the socket it runs over.
 */
public interface IQNXTargetProcessInfo {

	public TargetServiceLaunch getTargetLaunch();

	public int getPid();

	public QConnSocket getQConnSocket();
}
