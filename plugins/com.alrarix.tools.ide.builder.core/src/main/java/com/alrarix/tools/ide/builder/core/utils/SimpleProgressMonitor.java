package com.alrarix.tools.ide.builder.core.utils;

/**
 * Builder progress monitor for the command line: task names go to standard output, build errors
 * are collected.
 */
public class SimpleProgressMonitor extends AbstractProgressMonitor {
	private boolean canceled;

	public void beginTask(String name, int totalWork) { System.out.println(name); }
	public void done() { }
	public void internalWorked(double work) { }
	public boolean isCanceled() { return canceled; }
	public void setCanceled(boolean value) { canceled = value; }
	public void setTaskName(String name) { System.out.println(name); }
	public void subTask(String name) { }
	public void worked(int work) { }
}
