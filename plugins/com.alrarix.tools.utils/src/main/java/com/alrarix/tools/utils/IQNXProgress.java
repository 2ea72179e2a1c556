/*
 * Progress callbacks to begin a counted task, report worked steps, cancel and finish.
 */
package com.alrarix.tools.utils;

public interface IQNXProgress {
	public static final int UNKNOWN = -1;
	public void beginTask (String task, int steps);
	public boolean isCanceled();
	public void setCanceled();
	public void worked(int steps);
	public void done();
}
