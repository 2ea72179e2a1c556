/*
 * Contract for build progress: starting a named task with total work, reporting work done,
 * cancellation, and gathering build errors that can be counted, listed and checked for errors or
 * warnings.
 */
package com.alrarix.tools.ide.builder.core;

public interface IBuilderProgressMonitor {
    public static int UNKNOWN = -1;
	public void beginTask(String name, int totalWork);
	public void done();
	public void internalWorked(double work);
	public boolean isCanceled();
	public void setCanceled(boolean value);
	public void setTaskName(String name);
	public void subTask(String name);
	public void worked(int work);
    public void addBuildError(IBuilderBuildError be);
    public IBuilderBuildError[] getBuildErrors();
    public int getNumberOfBuildErrors();
    public boolean hasErrors();
    public boolean hasWarnings();
}
