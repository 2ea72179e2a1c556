/*
 * Maps nested subtask progress onto a wrapped monitor that runs on a fixed 100-unit scale. start
 * pushes a root frame. Each startSubTask pushes a frame whose units are a scaled share of its
 * parent's units. worked converts units into float progress, and sync forwards only whole units to
 * the wrapped monitor. start must come first, because the other methods peek the stack.
 */
package com.alrarix.tools.ide.mat.core.importd;

import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;

public class SubTaskedProgressMonitor implements IProgressMonitor {
	
	// One nesting level: where the level ends and how much parent work one of its units is worth
	static class MonFrame {
		float stopAt;
		float workPerUnit;
	}
	
	private static int TOTALWORK = 100;
	private Stack stack = new Stack();
	private IProgressMonitor monitor;
	private float curWorkedFloat = 0;
	private float curWorked = 0;
	public SubTaskedProgressMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}
	
	public void start(String taskName) {
		monitor.beginTask(taskName, TOTALWORK);
		MonFrame monFrame = new MonFrame();
		monFrame.stopAt = TOTALWORK;
		monFrame.workPerUnit = TOTALWORK;
		stack.push(monFrame);
	}
	
	public void startSubTask(String taskName, float items) {
		startSubTask(taskName, items, 1.0f);
	}

	public void startSubTask(String taskName, float items, float parentItemsOccupied) {
		monitor.setTaskName(taskName);
		MonFrame frame = (MonFrame) stack.peek();
		MonFrame monFrame = new MonFrame();
		// Example: at the root with progress 0, startSubTask(a, 4, 1) gives stopAt 100 and 25 per
		// unit. Nested inside it, startSubTask(b, 5, 2) gives stopAt 50 and 10 per unit.
		monFrame.stopAt = curWorkedFloat + frame.workPerUnit * parentItemsOccupied;
		monFrame.workPerUnit = frame.workPerUnit * parentItemsOccupied / items;
		stack.push(monFrame);
	}
	
	public void worked(float units) {
		MonFrame frame = (MonFrame) stack.peek();
		curWorkedFloat += units * frame.workPerUnit;
		sync();
	}
	
	private void sync() {
		// Truncation forwards only whole units, and the fraction stays in curWorkedFloat: at 2.7
		// with 0 sent, 2 is sent and 0.7 waits for later work.
		int diff = (int) (curWorkedFloat - curWorked);
		monitor.worked(diff);
		curWorked += diff;
	}
	
	public void endSubTask() {
		monitor.subTask(""); //$NON-NLS-1$
		MonFrame frame = (MonFrame) stack.pop();
		// Progress jumps to the level's end, so unreported units still count, and it never moves
		// backwards.
		if (frame.stopAt > curWorkedFloat) {
			curWorkedFloat = frame.stopAt;
		}
		sync();
	}

	/**
	 * Each call closes one level, and the wrapped monitor is finished only once the stack is
	 * empty.
	 */
	public void done() {
		if (stack.isEmpty()) {
			monitor.done();
		} else {
			endSubTask();
			if (stack.isEmpty()) {
				monitor.done();
			}
		}
	}

	public float getProgress() {
		return curWorkedFloat;
	}
	
	
	public boolean isCanceled() {
		return monitor.isCanceled();
	}

	/**
	 * Callers that use plain IProgressMonitor calls get a nested level that fills one unit of the
	 * current level.
	 */
	public void beginTask(String name, int totalWork) {
		startSubTask(name, totalWork);
	}

	public void internalWorked(double work) {
		worked((float) work);
	}

	public void setCanceled(boolean value) {
		monitor.setCanceled(value);
	}

	public void setTaskName(String name) {
		monitor.setTaskName(name);
	}

	public void subTask(String name) {
		monitor.subTask(name);
	}

	public void worked(int work) {
		worked((float)work);
	}
}
