/*
 * Repeats one ITargetRefreshRequest at a fixed interval on a java.util.Timer, using one-shot
 * tasks. Each run starts the request and notes the time. When the request reports
 * targetRefreshComplete, the next run is scheduled so that runs start about msecs apart. A run
 * disposes everything once the timer is inactive or the model's connection is no longer in the
 * target registry.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.IRefreshListener;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITimerRefresh;
import com.alrarix.tools.ide.target.internal.core.TargetDebug;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.CoreException;

public class TimerRefresh implements ITimerRefresh, IRefreshListener {

	class TimerRefreshTask extends TimerTask{

		public TimerRefreshTask() {
		}

		@Override
		public void run() {
			if (TargetDebug.debugEnabled()) {
				TargetDebug.debugMsg("TimerRefresh: (run)", TargetDebug.DEBUG_TIMER_REQUESTS);
			}
			boolean connectionPresent = false;
			ITargetConnection[] connections = TargetCorePlugin.getDefault().getTargetRegistry().getTargets();
			for(int i = 0; i<connections.length;i++){
				if(connections[i].equals(getTargetModel().getConnection())){
					connectionPresent = true;
				}
			}
			
			if(!timerActive||!connectionPresent){
				dispose();
			} else {
				try {
					request.start();
					taskStarted();
				} catch (CoreException e) {
					TargetCorePlugin.log(e);
					dispose();
				}
			}
			
		}
		
	}
	private final Timer refreshTimer;
	private final UpdateController controller;
	private final long msecs;
	final ITargetRefreshRequest request;
	protected boolean timerActive = false;
	protected boolean timerStoped = false;
	private long pendingReschduleTime;

	public TimerRefresh(UpdateController controller, ITargetRefreshRequest request, long msecs) {
		this.msecs = msecs;
		this.controller = controller;
		this.request = request;
		this.refreshTimer = new Timer();
		request.addRefreshListener(this);
	}

	public void refreshAborted(IRefreshRequest request) {
	}

	public void refreshed(IRefreshRequest request) {
	}

	public void refreshFailed(IRefreshRequest request, String message) {
	}

	public void targetRefreshComplete(ITargetRefreshRequest refreshRequest) {
		taskComplete();
	}

	synchronized void taskStarted() {
		// Start time that taskComplete() uses to shorten the next delay.
		pendingReschduleTime = System.currentTimeMillis();
	}

	synchronized void taskComplete() {
		long duration = System.currentTimeMillis() - pendingReschduleTime;
		pendingReschduleTime = 0;
		reschedule(duration);

	}

	synchronized void reschedule(long durration) {
		if (timerActive&&!timerStoped) {
			if (TargetDebug.debugEnabled()) {
				TargetDebug.debugMsg("TimerRefresh: (reschedule)", TargetDebug.DEBUG_TIMER_REQUESTS);
			}
			// A new TimerTask is built each time because a TimerTask cannot be scheduled twice.
			TimerRefreshTask timerTask = new TimerRefreshTask();
			long delay = 0;
			// The delay is the interval minus the last refresh's duration, with zero as the floor:
			// with msecs 5000, a 1200 ms refresh gives 3800 ms and a 7000 ms refresh gives 0.
			if (durration > msecs) {
				delay = 0;
			} else {
				delay = msecs - durration;
			}
			refreshTimer.schedule(timerTask, delay);
		}
	}

	public synchronized void dispose() {
		// The Timer is cancelled only while it is still running, but removal from the controller
		// and disposal of the request happen on every call.
		if(timerActive||!timerStoped){
			this.refreshTimer.cancel();
			timerActive = false;
			timerStoped = true;
		}
		controller.removeTimerRefresh(this);
		request.removeRefreshListener(this);
		request.dispose();
		if (TargetDebug.debugEnabled()) {
			TargetDebug.debugMsg("TimerRefresh: (dispose)", TargetDebug.DEBUG_TIMER_REQUESTS);
		}
		
	}

	public long getInterval() {
		return msecs;
	}

	public ITargetModel getTargetModel() {
		return request.getTargetModel();
	}

	public synchronized void start(boolean now) {
		// Runs only once per instance and never after dispose(). With now set, the first run
		// happens on the caller's thread; otherwise it runs on the timer thread with no delay.
		if(!timerActive&&!timerStoped){ 
			if (TargetDebug.debugEnabled()) {
				TargetDebug.debugMsg("TimerRefresh: (schedule)", TargetDebug.DEBUG_TIMER_REQUESTS);
			}
			TimerRefreshTask timerTask = new TimerRefreshTask();
			timerActive=true;
			if (!now) {
				refreshTimer.schedule(timerTask, 0);
			} else {
				timerTask.run();
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(this==obj){
			return true;
		}
		if(!(obj instanceof TimerRefresh)){
			return false;
		}
		TimerRefresh request = (TimerRefresh)obj;
		if(this.request.equals(request.request)&&this.msecs==request.msecs){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int code = 0;
		code = request.hashCode()/2;
		code+=(int)msecs;
		return code;
	}

	@Override
	public ITargetRefreshRequest getRefreshRequest() {
		return request;
	}
}
